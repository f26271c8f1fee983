/*
 * Exercises AEFragmentUtils on one small fragment read from a stream, a file path and a background
 * load. The first test loads the fragment three ways: plainly, with two text end times that
 * stretch the layers, and from a file with a minimum duration. The second test writes a valid and
 * an invalid file and loads both through the listener API. It pumps the main looper until both
 * callbacks arrive, then checks which inputs throw at once instead of reaching the listener.
 */
package com.alvaza.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AECustomTextInfo;
import com.alvaza.models.AEFragmentInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Loading an AE fragment: a composition (10 fps, frames 0..50) with two replaceable texts, image
 * layers and an image asset, as its layers' time ranges; texts re-time the layers after them.
 */
@RunWith(RobolectricTestRunner.class)
public class AEFragmentUtilsTest {
    /** Text 1 from frame 0 to 30, moving in until 10; text 2 from 20 to 50, moving until 25; a background. */
    static final String FRAGMENT = "{\"ver\":2,\"w\":100,\"h\":100,\"fr\":10,\"ip\":0,\"op\":50,"
            + "\"assets\":[{\"id\":\"text_0\",\"w\":80,\"h\":20,\"u\":\"images/\",\"p\":\"t0.png\"},"
            + "{\"id\":\"text_1\",\"w\":80,\"h\":20,\"u\":\"images/\",\"p\":\"t1.png\"},"
            + "{\"id\":\"comp_0\",\"layers\":[{\"ty\":2,\"nm\":\"background\",\"ind\":1,\"refId\":\"bg\",\"ip\":0,\"op\":50}]}],"
            + "\"layers\":["
            + "{\"ty\":2,\"nm\":\"ReplaceableText1\",\"ind\":1,\"refId\":\"text_0\",\"ip\":0,\"op\":30,"
            + "\"ks\":{\"p\":{\"k\":[{\"t\":0,\"s\":[0,0]},{\"t\":10,\"s\":[10,0]}]}}},"
            + "{\"ty\":2,\"nm\":\"ReplaceableText2\",\"ind\":2,\"refId\":\"text_1\",\"ip\":20,\"op\":50,"
            + "\"ks\":{\"p\":{\"k\":[{\"t\":20,\"s\":[0,0]},{\"t\":25,\"s\":[10,0]}]}}},"
            + "{\"ty\":0,\"nm\":\"pre\",\"ind\":3,\"refId\":\"comp_0\",\"st\":10,\"ip\":10,\"op\":50}]}";

    /**
     * Finds a layer by its asset id, so the asserts do not depend on layer order, and returns null
     * when no layer matches.
     */
    private static AEFragmentInfo.LayerInfo layer(AEFragmentInfo info, String refId) {
        for (AEFragmentInfo.LayerInfo layer : info.getLayers()) {
            if (layer.getRefId().equals(refId)) {
                return layer;
            }
        }
        return null;
    }

    @Test
    public void loadsAFragmentAndRetimesItsLayersToTheTexts() throws Exception {
        AEFragmentInfo plain = AEFragmentUtils.loadSync(new ByteArrayInputStream(FRAGMENT.getBytes(StandardCharsets.UTF_8)));
        // Duration is the out frame over the frame rate: 50 / 10 = 5 s.
        assertEquals(5f, plain.getDuration(), 1e-4f);
        // The pre-composition's inner background layer is counted among the three, in place of the
        // pre-composition layer itself.
        assertEquals(3, plain.getLayers().size());
        AEFragmentInfo.LayerInfo text2 = layer(plain, "text_1");
        // Text 2 runs from frame 20 to 50 at 10 fps, so from 2 s to 5 s.
        assertEquals(2f, text2.getStartTime(), 1e-4f);
        assertEquals(5f, text2.getEndTime(), 1e-4f);
        // Layers whose name marks them as replaceable text are EDIT; the background further down
        // is NONE_EDIT.
        assertEquals(AEFragmentInfo.LayerType.EDIT, text2.getLayerType());
        // the pre-composition's layer starts with it, at frame 10, and is not replaceable
        assertEquals(1f, layer(plain, "bg").getStartTime(), 1e-4f);
        assertEquals(AEFragmentInfo.LayerType.NONE_EDIT, layer(plain, "bg").getLayerType());

        // text 1 to end at 3 s moves what follows its start by 11 frames; text 2 (its focus from
        // its first move's end, 25 + 11) to end at 8 s by 20 more; the fragment lasts 8 s
        List<AECustomTextInfo> texts = Arrays.asList(new AECustomTextInfo(3), new AECustomTextInfo(8));
        // The trailing 0 is the minimum duration, which is below the stretched 8 s and so changes
        // nothing.
        AEFragmentInfo timed = AEFragmentUtils.loadSync(new ByteArrayInputStream(FRAGMENT.getBytes(StandardCharsets.UTF_8)), texts, 0);
        assertEquals(8f, timed.getDuration(), 1e-4f);
        assertEquals(0f, layer(timed, "text_0").getStartTime(), 1e-4f);
        // Text 1 ends at frame 30, pushed by both shifts: 30 + 11 + 20 = 61 frames, so 6.1 s.
        assertEquals(6.1f, layer(timed, "text_0").getEndTime(), 1e-4f);
        // Text 2 starts after text 1's start, so only the first shift moves it: 20 + 11 = 31
        // frames, so 3.1 s.
        assertEquals(3.1f, layer(timed, "text_1").getStartTime(), 1e-4f);
        assertEquals(8f, layer(timed, "text_1").getEndTime(), 1e-4f);

        // a minimum duration only lengthens the fragment
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "fragment.json");
        Files.write(file.toPath(), FRAGMENT.getBytes(StandardCharsets.UTF_8));
        // An empty text list leaves the natural 5 s, and the 7 s minimum raises it to 7.
        assertEquals(7f, AEFragmentUtils.loadSync(file.getPath(), new ArrayList<>(), 7).getDuration(), 1e-4f);
    }

    @Test
    public void loadsAFileInTheBackgroundAndReportsAnInvalidOneToTheListener() throws Exception {
        // Both files go in the app's files directory, which Robolectric provides per test.
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File good = new File(dir, "good.json");
        Files.write(good.toPath(), FRAGMENT.getBytes(StandardCharsets.UTF_8));
        File bad = new File(dir, "bad.json");
        // This JSON has a layer list but none of the composition fields, so loading it counts as
        // invalid.
        Files.write(bad.toPath(), "{\"layers\":[]}".getBytes(StandardCharsets.UTF_8));
        List<Object> results = new ArrayList<>();
        AEFragmentUtils.AEFragmentListener listener = new AEFragmentUtils.AEFragmentListener() {
            @Override
            public void onLoadComplete(AEFragmentInfo aeFragmentInfo) {
                results.add(aeFragmentInfo);
            }

            @Override
            public void onLoadFailed(int code, String error) {
                results.add(code + " " + error);
            }
        };
        // The overload that takes a context and the one without it both report through the same
        // listener.
        AEFragmentUtils.load(RuntimeEnvironment.getApplication(), good.getPath(), listener);
        AEFragmentUtils.load(bad.getPath(), listener);
        // Waits up to 250 × 20 ms = 5 s, idling the main looper each round so callbacks posted to
        // it run.
        for (int i = 0; i < 250 && results.size() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, results.size());
        // The two loads run in the background, so the callbacks may arrive in either order.
        AEFragmentInfo loaded = results.get(0) instanceof AEFragmentInfo ? (AEFragmentInfo) results.get(0) : (AEFragmentInfo) results.get(1);
        assertEquals(5f, loaded.getDuration(), 1e-4f);
        // An invalid fragment reaches onLoadFailed with code -9 and this message.
        assertEquals("-9 Invalid AE fragment.", results.get(0) instanceof String ? results.get(0) : results.get(1));

        // A missing file throws straight from load instead of being reported to the listener.
        assertThrows(InvalidArgumentException.class, () -> AEFragmentUtils.load(new File(dir, "none.json").getPath(), listener));
        // The synchronous path throws for the invalid fragment that the async path reported as -9.
        assertThrows(InvalidArgumentException.class, () -> AEFragmentUtils.loadSync(bad.getPath()));
        assertNull(layer(loaded, "missing"));
    }
}
