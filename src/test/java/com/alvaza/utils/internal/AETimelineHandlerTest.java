/*
 * Exercises AETimelineHandler with a three-layer fragment: a video slot, a picture slot and a
 * background. In the first test, applyTimelines turns the fragment into engine groups and player
 * resources. The test then checks which layers drawFrame paints as pixels and which it hands over
 * as groups. The second test zips the fragment as a version-2 theme, registers it through
 * CoreHelper and loads it back with loadAEFragment. Native graphics mode makes bitmaps hold real
 * pixels that the asserts can read.
 */
package com.alvaza.utils.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.alvaza.CoreHelper;
import com.alvaza.graphics.BitmapEx;
import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.MVInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.internal.AEFragmentInfoImpl;
import com.alvaza.models.internal.FragmentTimeLine;
import com.alvaza.models.internal.LayerInfoImpl;
import com.alvaza.models.theme.ThemeInfo2;
import com.alvaza.utils.AEFragmentUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import sdk.anim.core.resource.ResourceResult;
import lottie.player.resource.result.impl.FileResourceResult;
import lottie.player.resource.result.impl.GroupResourceResult;

/**
 * An AE fragment (10 fps, 4 s, 100x100) on the timeline: a replaceable video layer (0..2 s), a
 * replaceable picture layer (2..4 s) and a background from the fragment's images folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AETimelineHandlerTest {
    /**
     * 40 frames at 10 fps gives 4 s. The picture asset is 50x50, so its slot covers a quarter of
     * the 100x100 frame.
     */
    private static final String FRAGMENT = "{\"ver\":2,\"nm\":\"AE theme\",\"w\":100,\"h\":100,\"fr\":10,\"ip\":0,\"op\":40,"
            + "\"assets\":[{\"id\":\"image_0\",\"w\":100,\"h\":100,\"u\":\"images/\",\"p\":\"img_0.png\"},"
            + "{\"id\":\"image_1\",\"w\":50,\"h\":50,\"u\":\"images/\",\"p\":\"img_1.png\"},"
            + "{\"id\":\"image_2\",\"w\":100,\"h\":100,\"u\":\"images/\",\"p\":\"img_2.png\"}],"
            + "\"layers\":["
            + "{\"ty\":2,\"nm\":\"replaceable_video\",\"ind\":1,\"refId\":\"image_0\",\"ip\":0,\"op\":20},"
            + "{\"ty\":2,\"nm\":\"replaceable_pic\",\"ind\":2,\"refId\":\"image_1\",\"ip\":20,\"op\":40},"
            + "{\"ty\":2,\"nm\":\"background\",\"ind\":3,\"refId\":\"image_2\",\"ip\":0,\"op\":40}],"
            + "\"rdsetting\":{\"fr\":10}}";

    private Application app;
    private File dir;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // This folder serves as the fragment's images folder. Only the background's img_2.png is
        // written into it.
        dir = new File(app.getFilesDir(), "theme");
        // CoreHelper must be initialized before registerMV, getCurrentMV and the handler calls.
        CoreHelper.initialize(app, new File(app.getFilesDir(), "sdk").getPath(), "app-id", "app-key", false);
    }

    @After
    public void tearDown() {
        // Clears the static flag through reflection so the next test's initialize runs again
        // instead of finding it already set.
        ReflectionHelpers.setStaticField(CoreHelper.class, "initialized", false);
    }

    /**
     * Writes a single-colour PNG of the given size, creating parent folders first. PNG is
     * lossless, so the colour reads back exactly.
     */
    private static File png(File file, int width, int height, int color) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A 1280x720 video of 2 s, as the device's media reader sees it. */
    private String video() throws Exception {
        File file = new File(app.getFilesDir(), "clip.mp4");
        // The bytes are all zero. Only the metadata registered below for this path gives the
        // shadow retriever a size and duration.
        Files.write(file.toPath(), new byte[300000]);
        DataSource source = DataSource.toDataSource(file.getPath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        // The duration is in milliseconds, so 2000 matches the video slot's 2 s (frames 0..20).
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        return file.getPath();
    }

    private static int pixel(BitmapEx bitmap, int x, int y) {
        // BitmapEx wraps an Android Bitmap, reached here through reflection to read single pixels.
        Bitmap b = ReflectionHelpers.callInstanceMethod(bitmap, "getBitmap");
        return b.getPixel(x, y);
    }

    /**
     * Casts to LayerInfoImpl so the test can set media on a layer, and fails loudly, naming the
     * id, when no layer matches.
     */
    private static LayerInfoImpl layer(AEFragmentInfo info, String refId) {
        for (AEFragmentInfo.LayerInfo layer : info.getLayers()) {
            if (layer.getRefId().equals(refId)) {
                return (LayerInfoImpl) layer;
            }
        }
        throw new AssertionError(refId);
    }

    @Test
    public void putsAFragmentOnTheTimelineWithAGroupPerRenderedLayerAndItsPicturesFetched() throws Exception {
        AEFragmentInfoImpl info = (AEFragmentInfoImpl) AEFragmentUtils.loadSync(
                new ByteArrayInputStream(FRAGMENT.getBytes(StandardCharsets.UTF_8)));
        // The background asset resolves as images folder + "images/" + "img_2.png".
        info.setImagesFolder(dir.getPath());
        png(new File(dir, "images/img_2.png"), 100, 100, Color.BLUE);
        layer(info, "image_0").setMediaObject(new MediaObject(video()));
        // The picture is 200x100 while its slot is 50x50, so the drawn result depends on the slot,
        // not on the file's size.
        layer(info, "image_1").setPath(png(new File(app.getFilesDir(), "pic.png"), 200, 100, Color.GREEN).getPath());
        // at 1 s of the host timeline
        FragmentTimeLine timeLine = new FragmentTimeLine(info, 1, 0, 0, false);

        // Each timeline passed in gets its groups, primary tracks and player filled in place, and
        // the asserts below read them back.
        new AETimelineHandler().applyTimelines(app, Collections.singletonList(timeLine), 720, false, null);

        // the video needs the engine: one group, tagged with its asset, at 1..3 s of the host
        assertEquals(1, timeLine.getGroups().size());
        MGroup group = timeLine.getGroups().get(0);
        assertEquals("image_0", group.getTag());
        // Timeline times are in milliseconds: the 1 s host offset plus frames 0..20 at 10 fps
        // gives 1000..3000.
        assertEquals(1000, group.getTimelineStart());
        assertEquals(3000, group.getTimelineEnd());
        assertEquals(1, group.getChildCount());
        assertEquals(2, timeLine.getPrimaryTracks().size());

        // Resources are looked up by asset id: the video as the engine group built above, the
        // picture as a decoded bitmap file.
        ResourceResult<?> video = timeLine.getPlayer().getResource("image_0");
        assertTrue(video instanceof GroupResourceResult);
        assertSame(group, video.getContent());
        ResourceResult<?> picture = timeLine.getPlayer().getResource("image_1");
        assertTrue(picture instanceof FileResourceResult);
        assertEquals(Color.GREEN, pixel((BitmapEx) picture.getContent(), 10, 10));
        assertSame(layer(info, "image_1"), picture.getLayerInfo());
        // Releasing the picture resource recycles its bitmap, which the next assert observes.
        picture.release();
        assertTrue(((BitmapEx) picture.getContent()).isRecycled());

        // at 3 s of the fragment: the picture (its 50x50 slot) over the background
        BitmapEx frame = BitmapEx.createBitmap(100, 100, BitmapEx.Config.ARGB_8888);
        List<MGroup> drawnGroups = new ArrayList<>();
        // Records groups instead of drawing them, so the test can see when drawFrame hands the
        // video to the engine.
        Canvas canvas = new Canvas(frame) {
            @Override
            public void drawMGroupLayer(MGroup g, int width, int height, Paint paint) {
                drawnGroups.add(g);
            }
        };
        // The progress is a fraction of the 4 s fragment, so 0.75 is 3 s: frame 30, where the
        // video (0..20) has ended.
        timeLine.drawFrame(canvas, 0.75f);
        // Pixel (25,25) lies inside the picture's 50x50 slot, while (75,75) lies outside it and
        // shows the blue background.
        assertEquals(Color.GREEN, pixel(frame, 25, 25));
        assertEquals(Color.BLUE, pixel(frame, 75, 75));
        assertTrue(drawnGroups.isEmpty());
        // at 1 s: the video's group is drawn by the engine, over the background
        timeLine.drawFrame(canvas, 0.25f);
        // Progress 0.25 is 1 s, inside the video's 0..2 s, so its one group is passed to
        // drawMGroupLayer.
        assertEquals(Collections.singletonList(group), drawnGroups);
    }

    @Test
    public void aVersion2ThemeLoadsItsTemplateAsTheFragment() throws Exception {
        File zip = new File(app.getFilesDir(), "theme.zip");
        File picture = png(new File(app.getFilesDir(), "img.png"), 10, 10, Color.RED);
        // A version-2 theme keeps its template at ae/config.json, with pictures under ae/images
        // matching the assets' u and p fields.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("ae/config.json"));
            out.write(FRAGMENT.getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("ae/images/img_1.png"));
            out.write(Files.readAllBytes(picture.toPath()));
        }
        // Registering returns an id by which the parsed theme is fetched back.
        MVInfo mv = CoreHelper.registerMV(zip.getPath());
        ThemeInfo2 theme = CoreHelper.getCurrentMV(mv.getId());
        // The theme's name comes from the template's nm field.
        assertEquals("AE theme", theme.getName());
        // each replaceable layer's default picture, where the theme has one
        assertEquals(2, theme.getTags().size());
        // The second tag is image_1's default picture, resolved to the unzipped file.
        assertTrue(theme.getTags().get(1).endsWith("ae/images/img_1.png"));

        AtomicReference<AEFragmentInfoImpl> loaded = new AtomicReference<>();
        // A one-element array lets the lambda set a flag that the polling loop reads.
        boolean[] called = new boolean[1];
        // The call returns false and delivers the loaded fragment to the callback afterwards, so
        // the test polls for it.
        assertFalse(new AETimelineHandler().loadAEFragment(app, mv.getId(), null, info -> {
            loaded.set(info);
            called[0] = true;
        }));
        // Same wait as above: up to 5 s, idling the main looper each round so the posted callback
        // can run.
        for (int i = 0; i < 250 && !called[0]; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(loaded.get());
        // 4 s is the template's 40 frames at 10 fps, so the fragment is loaded without any
        // retiming.
        assertEquals(4f, loaded.get().getDuration(), 1e-4f);
        assertEquals(3, loaded.get().getLayers().size());
    }
}
