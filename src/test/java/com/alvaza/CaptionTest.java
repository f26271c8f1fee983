/*
 * Builds a one-scene preview from a fake 2 s, 1280×720 clip and checks captions through the
 * visuals bound to them. Picture captions, caption objects that group several of them, and
 * template captions each go through add, build, update and delete. After each step the test reads
 * back the millisecond ranges of the bound visuals. Caption timelines are set in seconds, so 0.5 s
 * is expected back as 500 ms.
 */
package com.alvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.alvaza.internal.editor.modal.M;
import com.alvaza.models.Scene;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionItem;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.CaptionObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Captions on a built preview: picture captions (lite), caption objects made of them and template
 * captions are added, updated and deleted, and their visuals follow the timeline.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptionTest {
    private Application app;
    private VirtualVideo video;
    private VirtualVideoView view;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        CoreHelper.initialize(app, new File(app.getFilesDir(), "sdk").getPath(), "app-id", "app-key", false);
        File clip = new File(app.getFilesDir(), "clip.mp4");
        // The file holds only zero bytes. The metadata registered below is what makes
        // Robolectric's media reader report a 1280×720 clip of 2000 ms.
        Files.write(clip.toPath(), new byte[300000]);
        DataSource source = DataSource.toDataSource(clip.getPath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        video = new VirtualVideo();
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(clip.getPath());
        video.addScene(scene);
        view = new VirtualVideoView(app, null);
    }

    @After
    public void tearDown() {
        // Sets CoreHelper's static initialized field back to false through reflection, so that
        // state does not carry into the next test's setUp.
        ReflectionHelpers.setStaticField(CoreHelper.class, "initialized", false);
    }

    /**
     * Writes a real 64×32 PNG so the caption has a decodable picture. It then gives the caption a
     * fixed show rectangle and the requested window in seconds.
     */
    private CaptionLiteObject sticker(String name, float start, float end) throws Exception {
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CaptionLiteObject lite = new CaptionLiteObject(app, file.getPath());
        lite.setShowRectF(new RectF(0.1f, 0.1f, 0.5f, 0.3f));
        lite.setTimelineRange(start, end);
        return lite;
    }

    /** The timeline ranges (ms) of the visuals bound to a caption. */
    private static List<List<Integer>> ranges(Object bound) {
        // Flattens whatever getBindInternalObject returns. Map values are walked recursively, and
        // each list element is cast to M for its start and end. A null or any other type yields an
        // empty list.
        List<List<Integer>> ranges = new ArrayList<>();
        if (bound instanceof Map) {
            for (Object seos : ((Map<?, ?>) bound).values()) {
                ranges.addAll(ranges(seos));
            }
        } else if (bound instanceof List) {
            for (Object seo : (List<?>) bound) {
                ranges.add(List.of(((M) seo).getTimelineStart(), ((M) seo).getTimelineEnd()));
            }
        }
        return ranges;
    }

    private void build() throws Exception {
        video.build(view);
        // Advances the paused main looper by 100 ms of virtual time, so tasks queued there during
        // the build run before the assertions read results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void captionLitesFollowTheTimeline() throws Exception {
        CaptionLiteObject lite = sticker("a.png", 0.5f, 1.5f);
        video.addSubtitle(lite);
        build();
        // A window of 0.5 s to 1.5 s becomes one visual spanning 500–1500 ms.
        assertEquals(List.of(List.of(500, 1500)), ranges(lite.getBindInternalObject()));

        lite.setTimelineRange(1, 2);
        // Updating after the build moves the bound visual to 1000–2000 ms without another build.
        video.updateSubtitleObject(lite);
        assertEquals(List.of(List.of(1000, 2000)), ranges(lite.getBindInternalObject()));

        video.deleteSubtitleObject(lite);
        assertNull(lite.getBindInternalObject());
    }

    @Test
    public void aCaptionLiteDeletedBeforeTheBuildIsNotShown() throws Exception {
        CaptionLiteObject lite = sticker("a.png", 0.5f, 1.5f);
        video.addSubtitle(lite);
        // The caption is deleted before the build, so the build must leave it unbound.
        video.deleteSubtitleObject(lite);
        build();
        assertNull(lite.getBindInternalObject());
    }

    @Test
    public void captionObjectsShowTheirParts() throws Exception {
        CaptionObject caption = new CaptionObject();
        caption.getList().add(sticker("a.png", 0, 1));
        // This second part overlaps the first from 0.5 s to 1 s.
        caption.getList().add(sticker("b.png", 0.5f, 2));
        video.addCaption(caption);
        build();
        List<List<Integer>> shown = ranges(caption.getBindInternalObject());
        // Sorted by start time, because the bound visuals may come from a map with no fixed order.
        shown.sort((a, b) -> a.get(0) - b.get(0));
        assertEquals(List.of(List.of(0, 1000), List.of(500, 2000)), shown);

        caption.getList().remove(0);
        // Removing the first part and updating leaves only the second part's 500–2000 ms visual.
        video.updateCaption(view, caption);
        assertEquals(List.of(List.of(500, 2000)), ranges(caption.getBindInternalObject()));

        video.deleteCaption(view, caption);
        assertNull(caption.getBindInternalObject());
    }

    @Test
    public void templateCaptionsFollowTheTimeline() throws Exception {
        // The build runs first, so this caption is attached to a preview that is already built.
        build();
        CaptionExtObject caption = new CaptionExtObject();
        CaptionItem item = new CaptionItem();
        item.setTextContent("Hello");
        caption.addLabel(item);
        caption.setTimeline(0.5f, 1.5f);
        caption.setVirtualVideo(video, view);
        caption.refresh(true, false);
        assertEquals(List.of(List.of(500, 1500)), ranges(caption.getLabelObjectList(false)));
        // One template caption gives exactly one entry in the video's captionSeos.
        assertEquals(1, video.captionSeos.size());

        caption.setTimeline(1, 2);
        // Still one entry after retiming, so the second refresh replaced its visuals rather than
        // adding more.
        caption.refresh(false, false);
        assertEquals(List.of(List.of(1000, 2000)), ranges(caption.getLabelObjectList(false)));
        assertEquals(1, video.captionSeos.size());

        video.deleteSubtitleObject(caption);
        // Deleting through the subtitle call also empties captionSeos.
        assertTrue(video.captionSeos.isEmpty());
    }
}
