/*
 * Builds a fake 2 s clip into a preview. It checks which visuals reach the engine, and with which
 * timeline range and effect, by reading the editor's private media list. Filters set through
 * changeFilter are read back from a visual's native state. Effects, dewatermark areas, particles
 * and the trailer are added, updated and deleted, and each step is checked as presence or absence
 * in that list.
 */
package com.alvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.BlendVisualM;
import com.alvaza.internal.editor.modal.CustomDrawM;
import com.alvaza.models.internal.ExtMosaic;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.ParticleEffect;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.CustomDrawObject;
import com.alvaza.models.DewatermarkObject;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectType;
import com.alvaza.models.Particle;
import com.alvaza.models.Scene;
import com.alvaza.models.Trailer;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.caption.CaptionLiteObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Filters, effects and overlays on a built preview, seen in what the engine is given: filters on
 * the video and the custom draw layer, timed effects, mosaic/blur/watermark removal, particles
 * and the trailer.
 */
@RunWith(RobolectricTestRunner.class)
public class EffectsTest {
    private Application app;
    private VirtualVideo video;
    private VirtualVideoView view;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        CoreHelper.initialize(app, new File(app.getFilesDir(), "sdk").getPath(), "app-id", "app-key", false);
        File clip = new File(app.getFilesDir(), "clip.mp4");
        // Zero bytes on disk. The registered metadata makes the reader see a 1280×720 clip of 2000
        // ms.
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
        // Resets CoreHelper's static initialized field so each test's setUp initializes it again.
        ReflectionHelpers.setStaticField(CoreHelper.class, "initialized", false);
    }

    /**
     * Writes a 64×32 PNG to app storage, used as the dewatermark area and the trailer picture.
     */
    private String picture(String name) throws Exception {
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private void build() throws Exception {
        video.build(view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** What the engine was given: its media list. */
    private List<?> engine() {
        // Reads the private mediaList field of the editor behind the view. The tests check
        // membership in that list instead of calling engine methods.
        return ReflectionHelpers.getField(view.getInternalView().getEditor(), "mediaList");
    }

    private static List<Integer> range(Object media) {
        return List.of(((M) media).getTimelineStart(), ((M) media).getTimelineEnd());
    }

    /** The effect a visual shows (its active effect slot). */
    private static long effect(Object visual) {
        // Calls the private native_getLong with index 4. The tests compare the result with the id
        // passed to changeFilter.
        return ReflectionHelpers.callInstanceMethod(visual, "native_getLong", ClassParameter.from(int.class, 4));
    }

    @Test
    public void filtersReachTheVideoAndTheCustomDrawLayer() throws Exception {
        // The filter is set before the build, so the build itself must apply filter 3.
        video.changeFilter(3);
        // Spans 0 s to 1 s, which the layer must report as 0–1000 ms.
        CustomDrawObject draw = new CustomDrawObject(0, 1);
        video.addCustomDraw(draw);
        build();
        VisualM scene = video.videoVisuals.get(0);
        assertEquals(3, effect(scene));
        // the custom draw layer spans the custom draws and carries the filter
        M layer = null;
        // Keeps the last CustomDrawM found. If none is found, layer stays null and range(layer)
        // below throws.
        for (Object media : engine()) {
            if (media instanceof CustomDrawM) {
                layer = (M) media;
            }
        }
        assertEquals(List.of(0, 1000), range(layer));
        assertEquals(3, effect(layer));

        // Changing the filter after the build reaches both existing visuals without another build.
        video.changeFilter(5);
        assertEquals(5, effect(scene));
        assertEquals(5, effect(layer));
        assertTrue(engine().contains(scene));
    }

    @Test
    public void aMediaWithATimedFilterBuilds() throws Exception {
        // A fresh video replaces the fixture's, so its scene carries only the timed filter.
        video = new VirtualVideo();
        Scene scene = VirtualVideo.createScene();
        // addMedia returns the media, and its effect list gets filter 3 limited to the first
        // second.
        scene.addMedia(new File(app.getFilesDir(), "clip.mp4").getPath()).getEffectInfos()
                .add(new EffectInfo(new VisualFilterConfig(3)).setTimelineRange(0, 1));
        video.addScene(scene);
        build();
        // Passes when the build completes and the scene visual reaches the engine.
        assertTrue(engine().contains(video.videoVisuals.get(0)));
    }

    @Test
    public void effectsJoinTheTimelineAndLeaveOnClear() throws Exception {
        video.addEffect(EffectType.TREMBLE, 0.5f, 1.5f);
        video.addEffect(EffectType.SLOW, 0, 1);
        // SLOW is cleared before the build, so TREMBLE is the only effect left in outEffects.
        video.clearEffect(EffectType.SLOW);
        build();
        assertEquals(1, video.outEffects.size());
        AnimationEffects tremble = video.outEffects.get(0);
        assertEquals(List.of(500, 1500), range(tremble));
        assertTrue(engine().contains(tremble));

        // Clearing all effects after the build empties outEffects.
        video.clearEffects(view, true);
        assertTrue(video.outEffects.isEmpty());
    }

    @Test
    public void dewatermarksParticlesAndTrailerJoinThePreview() throws Exception {
        CaptionLiteObject area = new CaptionLiteObject(app, picture("area.png"));
        area.setShowRectF(new RectF(0, 0, 0.5f, 0.5f));
        // The last two arguments are the time window. The blur below shows this: its 0.5 to 1.5
        // comes back as 500–1500 ms.
        DewatermarkObject mosaic = new DewatermarkObject(DewatermarkObject.Type.mosaic, area, null, 0.5f, 0, 1);
        video.addDewatermark(mosaic);
        video.setTrailer(new Trailer(picture("end.png"), 1, 0.5f));
        build();
        // A mosaic binds an ExtMosaic. The blur below binds one too, and its blend visual is read
        // from it.
        assertTrue(mosaic.getBindInternalObject() instanceof ExtMosaic);
        // the trailer: its picture over the last second, faded in over the 1.5 s before the end
        List<List<Integer>> ranges = new ArrayList<>();
        for (Object media : engine()) {
            ranges.add(range(media));
        }
        // Both ranges end at 0 and start at -1000 and -1500, so they count back from the end of
        // the video. The range list is printed if the check fails.
        assertTrue(ranges.toString(), ranges.containsAll(List.of(List.of(-1500, 0), List.of(-1000, 0))));

        DewatermarkObject blur = new DewatermarkObject(DewatermarkObject.Type.blur, area, null, 0.5f, 0.5f, 1.5f);
        // The blur was never added, yet updating it binds it and puts its blend visual into the
        // engine.
        video.updateDewatermark(view, blur);
        BlendVisualM blurred = ((ExtMosaic) blur.getBindInternalObject()).getBlendVisual();
        assertEquals(List.of(500, 1500), range(blurred));
        assertTrue(engine().contains(blurred));
        DewatermarkObject watermark = new DewatermarkObject(DewatermarkObject.Type.watermark, null,
                new RectF(0.8f, 0.8f, 1, 1), 0.5f, 0, 1);
        video.updateDewatermark(view, watermark);
        // Unlike the mosaic and blur, the watermark's bound object is itself an M with a timeline
        // range.
        assertEquals(List.of(0, 1000), range(watermark.getBindInternalObject()));
        assertTrue(engine().contains(watermark.getBindInternalObject()));
        video.deleteDewatermark(view, watermark);
        video.deleteDewatermark(view, blur);
        assertNull(watermark.getBindInternalObject());
        assertNull(blur.getBindInternalObject());
        // Deleting the blur removes its blend visual from the engine, not only the binding on the
        // object.
        assertFalse(engine().contains(blurred));

        Particle particle = new Particle(new ParticleEffect.ParticleConfig(), new PointF(0.5f, 0.5f));
        // updateParticle adds the particle's effect to the engine, and deleteParticle removes it
        // again.
        video.updateParticle(particle);
        assertTrue(engine().contains(particle.getEffect()));
        video.deleteParticle(particle);
        assertFalse(engine().contains(particle.getEffect()));
    }
}
