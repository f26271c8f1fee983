/*
 * Checks static helpers of VirtualVideo, BaseVirtual and EnhanceVideoEditor on fake clips whose
 * size and length come only from registered metadata. It then builds three scenes joined by two
 * transitions. It checks the transition classes, the halved duration, the total length and engine
 * membership. A transition and a media are written to a Parcel and read back, to check that timing
 * fields, the native shader type and the speed curve survive.
 */
package com.alvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.Parcel;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.TransitionVisual;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.transition.TBlinkBlack;
import com.alvaza.internal.editor.transition.TCustomShader;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.SpeedCurvePoint;
import com.alvaza.models.Transition;
import com.alvaza.models.TransitionType;
import com.alvaza.models.VideoConfig;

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
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/**
 * The SDK's media utilities (media info, output size, aspect ratio) and scene transitions built
 * with the timeline.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaUtilsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each test initializes the helper here, and tearDown sets its static flag back to false.
        CoreHelper.initialize(app, new File(app.getFilesDir(), "sdk").getPath(), "app-id", "app-key", false);
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(CoreHelper.class, "initialized", false);
    }

    /** A 2 s video as the device's media reader sees it. */
    private String clip(String name, int width, int height) throws Exception {
        File file = new File(app.getFilesDir(), name);
        Files.write(file.toPath(), new byte[300000]);
        DataSource source = DataSource.toDataSource(file.getPath());
        // Concatenating with the empty string turns the ints into the strings the metadata holds.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + width);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + height);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        return file.getPath();
    }

    private static Scene scene(String path) throws Exception {
        Scene scene = VirtualVideo.createScene();
        // The media object addMedia returns is dropped. Tests reach it later through getAllMedia.
        scene.addMedia(path);
        return scene;
    }

    @Test
    public void mediaInfoSizesAndRatios() throws Exception {
        VideoConfig config = new VideoConfig();
        // The clip's 2000 ms comes back as 2, within 0.01.
        assertEquals(2, VirtualVideo.getMediaInfo(clip("a.mp4", 1280, 720), config), 0.01);
        // A path with no file on disk gives a negative result.
        assertTrue(VirtualVideo.getMediaInfo(new File(app.getFilesDir(), "none.mp4").getPath(), null) < 0);

        // the output size follows the scenes' 16:9 at the longer side asked for
        BaseVirtual.Size size = new BaseVirtual.Size(0, 0);
        // Asks for width 960 with height left at 0. A 16:9 scene fixes the height at 960 / (16/9)
        // = 540.
        size.set(960, 0);
        // Returns the ratio and also writes the computed size into the passed object.
        assertEquals(16 / 9f, BaseVirtual.getMediaObjectOutSize(List.of(scene(clip("a.mp4", 1280, 720))), 0, size), 0.001);
        assertEquals(List.of(960, 540), List.of(size.getWidth(), size.getHeight()));

        // one orientation keeps its ratio, mixed ones give a square, none gives 16:9
        EnhanceVideoEditor.FrameSize frame = new EnhanceVideoEditor.FrameSize();
        M landscape = EnhanceVideoEditor.createMediaItem(clip("l.mp4", 1280, 720));
        M portrait = EnhanceVideoEditor.createMediaItem(clip("p.mp4", 720, 1280));
        assertEquals(16 / 9f, EnhanceVideoEditor.computeAspectRatio(List.of(landscape), 0, frame), 0.001);
        // One landscape and one portrait clip give ratio 1, and the frame is filled as a square.
        assertEquals(1, EnhanceVideoEditor.computeAspectRatio(List.of(landscape, portrait), 0, frame), 0.001);
        assertEquals(frame.width, frame.height);
        // An empty list still yields 16:9.
        assertEquals(16 / 9f, EnhanceVideoEditor.computeAspectRatio(List.of(), 0, frame), 0.001);
    }

    @Test
    public void transitionsJoinTheScenesAndSurviveAParcel() throws Exception {
        Scene first = scene(clip("a.mp4", 1280, 720));
        // A 0.5 s blink. The built visual reports 250 ms, half of it.
        first.setTransition(new Transition(TransitionType.TRANSITION_BLINK_BLACK, -1, 0.5f));
        // a video background with sound, its mix left shared
        String sound = clip("bg.mp4", 1280, 720);
        // Registers an audio track for the background clip. After the build,
        // isIndependentMixFactor is checked to be false.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(sound), MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        MediaObject background = new MediaObject(sound);
        first.getExtScene().setBackground(background);
        Scene second = scene(clip("b.mp4", 1280, 720));
        // TRANSITION_NULL with 7 yields a TCustomShader rather than a built-in transition class.
        second.setTransition(new Transition(TransitionType.TRANSITION_NULL, 7, 0.5f));
        VirtualVideo video = new VirtualVideo();
        video.addScene(first).addScene(second).addScene(scene(clip("c.mp4", 1280, 720)));
        VirtualVideoView view = new VirtualVideoView(app, null);
        video.build(view);
        // Runs the main looper for 100 ms of virtual time, so work queued there during the build
        // finishes first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // a built-in blink, and a custom shader for a filter id; each scene's side gets half
        TransitionVisual blink = first.getExtScene().getTransition();
        TransitionVisual shader = second.getExtScene().getTransition();
        assertTrue(blink instanceof TBlinkBlack);
        assertTrue(shader instanceof TCustomShader);
        assertEquals(250, blink.getDuration());
        List<?> engine = ReflectionHelpers.getField(view.getInternalView().getEditor(), "mediaList");
        assertTrue(engine.containsAll(List.of(blink, shader)));
        // blinks do not overlap the scenes
        assertEquals(6, video.getDuration(), 0.01);
        assertFalse(background.isIndependentMixFactor());

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(blink, 0);
        // Rewinds to the start so readParcelable reads what was just written.
        parcel.setDataPosition(0);
        TransitionVisual copy = parcel.readParcelable(TBlinkBlack.class.getClassLoader());
        parcel.recycle();
        assertTrue(copy instanceof TBlinkBlack);
        // Duration, clip start, clip end and sort weight are compared as one list, so a mismatch
        // shows all four values.
        assertEquals(List.of(blink.getDuration(), blink.getClipStart(), blink.getClipEnd(), blink.getSortWeight()),
                List.of(copy.getDuration(), copy.getClipStart(), copy.getClipEnd(), copy.getSortWeight()));
        // the copy hands the engine the same shader type again
        ReflectionHelpers.callInstanceMethod(copy, "pushFirstParam");
        // Checks for a non-zero value first, so the equality below cannot pass on two zeros.
        assertNotEquals(0L, shaderType(blink));
        assertEquals(shaderType(blink), shaderType(copy));

        // a media keeps its speed curve
        MediaObject media = first.getAllMedia().get(0);
        // A point at time factor 0.5 with speed 2, which must come back unchanged after the parcel
        // round trip.
        media.getSpeedCurvePoints().add(new SpeedCurvePoint(0.5f, 2));
        parcel = Parcel.obtain();
        media.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // Read with the class's CREATOR directly, because the media was written with
        // writeToParcel, not writeParcelable.
        MediaObject back = MediaObject.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(List.of(0.5f, 2f), List.of(back.getSpeedCurvePoints().get(0).timeFactor, back.getSpeedCurvePoints().get(0).speed));
        assertEquals(media.getMediaPath(), back.getMediaPath());
    }

    private static long shaderType(TransitionVisual transition) {
        // Reads slot 4 of the transition's native state through the private native_getLong.
        return ReflectionHelpers.callInstanceMethod(transition, "native_getLong", ReflectionHelpers.ClassParameter.from(int.class, 4));
    }
}
