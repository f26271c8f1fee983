/*
 * Drives RecorderConfig2, the recorder singleton, on Robolectric's camera shadows with a back
 * camera (index 0, orientation 90) and a front camera (index 1, orientation 270). There is no GL
 * thread, so the tests do its work themselves: preview() attaches a CameraPreviewView, feeds it
 * surface callbacks, draws frames through its SurfaceRenderer and idles both the view's handler
 * looper and the main looper. cameraFrames then pushes one preview frame per 100 ms of shadow
 * time, so recorded time and effect windows advance in predictable steps. Callback events and
 * progress positions are collected into lists that the assertions compare in order. tearDown
 * releases the recorder and clears the static state that it and CoreHelper keep.
 */
package com.alvaza.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.graphics.PointF;
import android.widget.FrameLayout;

import com.alvaza.CoreHelper;
import com.alvaza.Music;
import com.alvaza.internal.editor.SurfaceRenderer;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.utils.AEFragmentUtils;
import com.alvaza.models.Particle;
import com.alvaza.internal.editor.modal.ParticleEffect;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.recorder.api.ICameraZoomHandler;
import com.alvaza.recorder.api.IRecorderCallBackShot;
import com.alvaza.recorder.api.RecorderAEFragmentCtrl;
import com.alvaza.recorder.api.RecorderConfig;
import com.alvaza.recorder.api.RecorderFilterEffectCtrl;
import com.alvaza.recorder.api.RecorderMediaObjectCtrl;
import com.alvaza.recorder.api.RecorderParticleEffectCtrl;
import com.alvaza.recorder.api.RecorderCore;
import com.alvaza.recorder.modal.PreviewFrame;
import com.alvaza.utils.internal.ExportState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The recorder's jobs on Robolectric's camera and the recorder engine's stand-in (alvaza.engine).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecorderTest {
    private Application app;
    private File dir;
    /**
     * Each callback appends its name and result code, so the assertions check both the order and
     * the codes.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Positions from onGetRecordStatus, used to measure how much recorded time passes per frame.
     */
    private final List<Integer> progress = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        dir = new File(app.getFilesDir(), "recorder");
        // The back camera is added first, so it gets id 0; the front one gets id 1.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
    }

    @After
    public void tearDown() {
        // The recorder is released before the instance is cleared, so the next getInstance builds
        // a fresh one.
        RecorderConfig2.getInstance().release();
        // the recorder keeps its state in statics, which outlive a test in Robolectric's sandbox
        ReflectionHelpers.setStaticField(RecorderConfig2.class, "instance", null);
        // ExportState.finished is static as well, so it is reset here.
        ExportState.finished = false;
        ReflectionHelpers.setStaticField(CoreHelper.class, "initialized", false);
        // Removes the cameras added in setUp, so the next test adds them to an empty list.
        ShadowCamera.clearCameraInfo();
    }

    private final IRecorderCallBackShot callback = new IRecorderCallBackShot() {
        @Override
        public void onScreenShot(int result, String msg) {
            events.add("shot " + result);
        }

        @Override
        public void onPrepared(int result, String msg) {
            events.add("prepared " + result);
        }

        @Override
        public void onCamera(int result, String msg) {
            events.add("camera " + result);
        }

        @Override
        public void onPermissionFailed(int result, String msg) {
            events.add("permission " + result);
        }

        @Override
        public void onRecordBegin(int result, String msg) {
            events.add("begin " + result);
        }

        @Override
        public void onRecordEnd(int result, String msg) {
            events.add("end " + result);
        }

        @Override
        public void onRecordFailed(int result, String msg) {
            events.add("failed " + result);
        }

        @Override
        public void onGetRecordStatus(int position, int value, int extra) {
            // Only the position is kept; value and extra are not recorded.
            progress.add(position);
        }
    };

    private static void idle(long ms) {
        // idleFor advances the main looper's clock as well as running tasks, so delayed posts
        // within that time fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Initialises the recorder and shows the camera preview in a view, as a surface of 720x1280 appears. */
    private CameraPreviewView preview() throws Exception {
        return preview(null);
    }

    private CameraPreviewView preview(RecorderConfig config) throws Exception {
        // the core initialises the recorder along with the editor, whose renderer the preview uses
        CoreHelper.initialize(app, dir.getPath(), "app-id", "app-key", false);
        RecorderConfig2.getInstance().applyConfig(config);
        // Permission is granted before attachView; without it attachView reports -101 and adds no
        // view, as the permission test shows.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        FrameLayout parent = new FrameLayout(app);
        RecorderConfig2.getInstance().attachView(parent, callback);
        // attachView adds the preview as the parent's first child.
        CameraPreviewView view = (CameraPreviewView) parent.getChildAt(0);
        view.surfaceCreated(view.getHolder());
        // 720x1280 is the surface size that later frames and the focus test work with.
        view.surfaceChanged(view.getHolder(), 0, 720, 1280);
        idle(10);
        // no GL thread here: two frames make the viewport, which readies the preview
        drawFrame(view);
        drawFrame(view);
        settle(view);
        return view;
    }

    /** What the view's GL thread does for each frame. */
    private static void drawFrame(CameraPreviewView view) {
        // The renderer is reached by reflection so the test can call onDrawFrame itself, passing
        // no GL object.
        SurfaceRenderer renderer = ReflectionHelpers.getField(view, "renderer");
        renderer.onDrawFrame(null);
    }

    /** The camera hands the preview frames for the given time, one each 100 ms. */
    private static void cameraFrames(CameraPreviewView view, int ms) {
        for (int t = 0; t < ms; t += 100) {
            // Each call delivers one frame of 16 zero bytes through the shadow camera's preview
            // callback.
            shadowOf(view.getCamera()).invokePreviewCallback(new byte[16]);
            // The work the frame queued runs before the clock moves on by 100 ms.
            settle(view);
            idle(100);
        }
    }

    /** Runs what the preview's own thread has queued, then the main looper. */
    private static void settle(CameraPreviewView view) {
        // Idles the looper behind the view's handler, so work posted there finishes before the
        // main looper runs.
        shadowOf(((android.os.Handler) ReflectionHelpers.getField(view, "handler")).getLooper()).idle();
        idle(10);
    }

    private static android.graphics.Bitmap decode(File file) throws Exception {
        byte[] bytes = java.nio.file.Files.readAllBytes(file.toPath());
        // Returns null if the bytes are not a decodable image, which makes the size checks fail.
        return android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Test
    public void initializeMakesTheFoldersAndAnswersByKey() {
        // An empty key is refused, yet the temp folder is already created.
        assertFalse(RecorderCore.initialize(app, "", "app-secret", "app-name", dir.getPath(), false));
        assertTrue(new File(dir, "temp").isDirectory());
        // A non-empty key succeeds and all five folders exist afterwards.
        assertTrue(RecorderCore.initialize(app, "app-key", "app-secret", "app-name", dir.getPath(), false));
        for (String name : new String[]{"log", "temp", "asset", "mv", "ae"}) {
            assertTrue(name, new File(dir, name).isDirectory());
        }
        // ExportState reports initialised after a successful RecorderCore.initialize.
        assertTrue(ExportState.isInitialized());
    }

    @Test
    public void aRefusedCameraPermissionAnswersMinus101() {
        RecorderCore.initialize(app, "app-key", "app-secret", "app-name", dir.getPath(), false);
        // The permission is denied before attachView, so attachView's check fails straight away.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        FrameLayout parent = new FrameLayout(app);
        RecorderConfig2.getInstance().attachView(parent, callback);
        // Only the permission event arrives, with -101, and no preview view is added.
        assertEquals(List.of("permission -101"), events);
        assertEquals(0, parent.getChildCount());
    }

    @Test
    public void theCameraOpensAndTheLicenceIsRefused() throws Exception {
        CameraPreviewView view = preview();
        // prepared reports -401, and the camera opens with result 1.
        assertEquals(List.of("prepared -401", "camera 1"), events);
        assertTrue(view.getCamera() != null);
    }

    @Test
    public void cameraControls() throws Exception {
        CameraPreviewView view = preview();
        RecorderConfig2 recorder = RecorderConfig2.getInstance();
        Camera back = view.getCamera();
        Camera.Parameters params = back.getParameters();
        // These capabilities are set on the shadow parameters so the flash, focus and exposure
        // calls have something to act on.
        shadowOf(params).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        shadowOf(params).setMaxNumFocusAreas(1);
        params.set("min-exposure-compensation", -4);
        params.set("max-exposure-compensation", 4);
        // setParameters writes them back, so the recorder reads the same values.
        back.setParameters(params);

        // flash (the recorder calls it setMirror)
        assertTrue(recorder.setMirror(true));
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, back.getParameters().getFlashMode());
        assertTrue(recorder.isFlashOn());

        // exposure, kept in the camera's range
        assertEquals(-4, recorder.getMinExposure());
        assertEquals(4, recorder.getMaxExposure());
        // 9 is above the maximum of 4, so it is clamped to 4 and the call still returns true.
        assertTrue(recorder.setExposureCompensation2(9));
        assertEquals(4, back.getParameters().getExposureCompensation());

        // focus on a point of the 720x1280 view: the landscape frame turns it a quarter
        view.layout(0, 0, 720, 1280);
        List<Boolean> focused = new ArrayList<>();
        // (360, 320) is halfway across and a quarter of the way down the 720x1280 view. On the
        // camera's -1000..1000 scale that is 0 across and -500 down; turned a quarter, the centre
        // lands at (-500, 0), and a 200-wide square around it gives the rect below.
        recorder.focus(360, 320, focused::add);
        assertEquals(new android.graphics.Rect(-600, -100, -400, 100), back.getParameters().getFocusAreas().get(0).rect);
        // Fires the shadow's autofocus callback with success; the recorder passes true on to the
        // listener.
        shadowOf(back).invokeAutoFocusCallback(true, back);
        assertEquals(List.of(true), focused);

        // switch camera (named isSourceActive): the front one opens and the zoom handler gets it
        List<Object> zoom = new ArrayList<>();
        recorder.setZoomHandler(new ICameraZoomHandler() {
            @Override
            public void setMainCamera(Camera camera) {
                zoom.add(camera);
            }

            @Override
            public void initializeZoom() {
                zoom.add("initialized");
            }

            @Override
            public int getZoomValue() {
                return 0;
            }
        });
        assertTrue(recorder.isSourceActive());
        // Runs the camera reopen queued on the view's thread before the checks.
        settle(view);
        assertTrue(view.isFrontCamera());
        // The back camera is released once the front one opens.
        assertTrue(shadowOf(back).isReleased());
        // The zoom handler gets the new camera and then initializeZoom, in that order.
        assertEquals(List.of(view.getCamera(), "initialized"), zoom);
        // The switch adds a second "camera 1" but no second prepared event.
        assertEquals(List.of("prepared -401", "camera 1", "camera 1"), events);
    }

    @Test
    public void simulatedRecordingReportsBeginProgressAndEnd() throws Exception {
        CameraPreviewView view = preview(new RecorderConfig().setEnableSimulateRecord(true));
        RecorderConfig2 recorder = RecorderConfig2.getInstance();
        // The last argument is 2, the speed the progress check below relies on.
        recorder.startRecord(new File(dir, "take.mp4").getPath(), null, 2);
        assertTrue(RecorderCore.isRecording());
        // 2500 ms gives 25 frames.
        cameraFrames(view, 2500);
        // canStopRecording returns true, and isRecording turns false once the looper runs.
        assertTrue(recorder.canStopRecording());
        idle(10);
        assertFalse(RecorderCore.isRecording());
        // begin and end each report 1.
        assertEquals(List.of("prepared -401", "camera 1", "begin 1", "end 1"), events);
        // at speed 2 the recorded time runs at half the clock (110 ms a frame here)
        assertTrue(progress.size() > 2);
        assertEquals(55, progress.get(1) - progress.get(0));
    }

    @Test
    public void aShotIsFlippedCroppedScaledAndSaved() throws Exception {
        CameraPreviewView view = preview();
        File file = new File(dir, "shot.jpg");
        assertTrue(RecorderConfig2.getInstance().shoot(false, file.getPath(), 90, 90, 90));
        // A second shoot while the first is still pending returns false.
        assertFalse(RecorderConfig2.getInstance().shoot(false, file.getPath(), 90, 90, 90));
        // The shot is taken from a drawn frame, so one frame is drawn after the request.
        drawFrame(view);
        // Sleeps and idles for up to about 2 s until the shot event arrives.
        for (int i = 0; i < 100 && !events.contains("shot 1"); i++) {
            Thread.sleep(20);
            idle(10);
        }
        assertTrue(events.toString(), events.contains("shot 1"));
        android.graphics.Bitmap saved = decode(file);
        // The saved picture is 90x90, as requested.
        assertEquals(90, saved.getWidth());
        assertEquals(90, saved.getHeight());
        // the read-back comes bottom row first: the saved picture is upright, white above black
        assertTrue(android.graphics.Color.green(saved.getPixel(45, 5)) > 200);
        assertTrue(android.graphics.Color.green(saved.getPixel(45, 85)) < 50);
    }

    @Test
    public void filtersGoInBeautyFirstOrder() throws Exception {
        CameraPreviewView view = preview();
        RecorderConfig2 recorder = RecorderConfig2.getInstance();
        VisualFilterConfig lookup = new VisualFilterConfig(7);
        // The main filter, id 7.
        recorder.setVisualFilterConfig(lookup);
        recorder.setEnableBeautify2(true);
        recorder.setVisualFilterConfigs(new ArrayList<>(List.of(new VisualFilterConfig(8), new VisualFilterConfig(9))));
        recorder.setFaceAdjustment(new VisualFilterConfig.FaceAdjustment());
        recorder.setZoomLevel(1.7f);
        settle(view);
        // face and skin first, then the filter and the extras: the list each change sends whole
        List<VisualFilterConfig> filters = ReflectionHelpers.getField(view.getPreviewUtil().getVideoLayer(), "filters");
        List<Integer> ids = new ArrayList<>();
        for (VisualFilterConfig filter : filters) {
            ids.add(filter.getId());
        }
        assertEquals(List.of(new VisualFilterConfig.FaceAdjustment().getId(), new VisualFilterConfig.SkinBeauty().getId(), 7, 8, 9), ids);
        // the strength is kept in 0..1
        assertEquals(1f, recorder.getZoomLevel(), 0);

        recorder.setEnableBeautify2(false);
        recorder.setFaceAdjustment(null);
        // filters is the same list object read above. With beauty and face adjustment off, the
        // main filter is first again.
        assertEquals(List.of(lookup), filters.subList(0, 1));

        // the list the recorder holds, handed to it again, stays whole
        List<VisualFilterConfig> extras = new ArrayList<>(List.of(new VisualFilterConfig(8)));
        recorder.setVisualFilterConfigs(extras);
        recorder.setVisualFilterConfigs(extras);
        assertEquals(1, extras.size());
    }

    @Test
    public void pathsGetIdsFrom111() throws Exception {
        // Path ids need no preview, so this test never attaches a view.
        RecorderConfig2 recorder = RecorderConfig2.getInstance();
        File first = new File(app.getFilesDir(), "a.png");
        java.nio.file.Files.write(first.toPath(), new byte[10]);
        File empty = new File(app.getFilesDir(), "empty.png");
        java.nio.file.Files.write(empty.toPath(), new byte[0]);
        assertEquals("111", recorder.resolvePath(app, first.getPath()));
        // The same path asked for again returns the same id.
        assertEquals("111", recorder.resolvePath(app, first.getPath()));
        // Asset paths are accepted and take the next id, 112.
        assertEquals("112", recorder.resolvePath(app, "asset://province.json"));
        // Empty files and missing files both get null.
        assertEquals(null, recorder.resolvePath(app, empty.getPath()));
        assertEquals(null, recorder.resolvePath(app, new File(dir, "missing.png").getPath()));

        assertTrue(recorder.removePath("111"));
        assertFalse(recorder.removePath("111"));
        // a path added after a removal does not take the id of one still held
        assertEquals("113", recorder.resolvePath(app, first.getPath()));
        // After clearCaches, numbering starts again at 111, and the asset form with three slashes
        // resolves too.
        assertTrue(recorder.clearCaches());
        assertEquals("111", recorder.resolvePath(app, "asset:///province.json"));
    }

    @Test
    public void encryptedVideoCallsReachTheEngine() throws Exception {
        RecorderConfig2 recorder = RecorderConfig2.getInstance();
        File video = new File(app.getFilesDir(), "take.mp4");
        java.nio.file.Files.write(video.toPath(), new byte[10]);
        // 0 before encryption and 1 after it; a missing file gives -1.
        assertEquals(0, recorder.isEncryptedVideo(video.getPath()));
        assertEquals(1, recorder.encryptVideo(video.getPath()));
        assertEquals(1, recorder.isEncryptedVideo(video.getPath()));
        assertEquals(-1, recorder.encryptVideo(new File(dir, "missing.mp4").getPath()));
    }

    /** A media file of the given length, as the device's media reader sees it. */
    private File media(String name, int ms) throws Exception {
        File file = new File(app.getFilesDir(), name);
        // 1000 bytes keep the file non-empty. Duration and size come from the shadow retriever,
        // keyed on this path.
        java.nio.file.Files.write(file.toPath(), new byte[1000]);
        DataSource source = DataSource.toDataSource(file.getPath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        return file;
    }

    @Test
    public void musicPlaysFromItsTimelineStartWhileRecording() throws Exception {
        CameraPreviewView view = preview(new RecorderConfig().setEnableSimulateRecord(true));
        RecorderConfig2 recorder = RecorderConfig2.getInstance();
        Music music = new Music(media("song.mp3", 5000).getPath());
        // The music starts at 0.5 s of recorded time.
        music.setTimelineRange(0.5f, 0);
        assertTrue(recorder.addMusicTrack(music));
        // Adding the same music twice still leaves a single player.
        assertTrue(recorder.addMusicTrack(music));
        idle(10);
        List<RecordMediaPlayer> players = ReflectionHelpers.getField(recorder.getPreviewHelper(), "players");
        assertEquals(1, players.size());
        RecordMediaPlayer player = players.get(0);
        assertTrue(player.isPrepared());

        recorder.startRecord(new File(dir, "take.mp4").getPath(), null, 1);
        // 400 ms of recording is still before the 0.5 s start, so the player is not yet playing;
        // by 1400 ms it is.
        cameraFrames(view, 400);
        assertFalse(player.isPlaying());
        cameraFrames(view, 1000);
        assertTrue(player.isPlaying());
        // the music runs with the recording, half a second behind it
        long recorded = view.getPreviewUtil().getTimestamp();
        // The position is allowed to be off by up to 150 ms.
        assertEquals(recorded - 500, player.getCurrentPosition(), 150);

        recorder.canStopRecording();
        // addMusic returns true after the stop, and no players remain.
        assertTrue(recorder.addMusic(music));
        assertTrue(players.isEmpty());
    }

    @Test
    public void aMediaOverlayPlaysInItsTimeWindow() throws Exception {
        CameraPreviewView view = preview(new RecorderConfig().setEnableSimulateRecord(true));
        RecorderConfig2 recorder = RecorderConfig2.getInstance();
        MediaObject sticker = new MediaObject(media("sticker.mp4", 3000).getPath());
        // Visible from 0.5 s to 1.5 s of recorded time.
        sticker.setTimelineRange(0.5f, 1.5f);
        RecorderMediaObjectCtrl ctrl = recorder.addMediaObject(sticker, false);
        idle(10);
        assertTrue(ctrl.isVisibility());
        // named isStarted: whether any media overlay is held
        assertTrue(recorder.isStarted());
        RecordMediaPlayer player = ReflectionHelpers.getField(((MediaObjectEx) ctrl).get(), "player");
        assertTrue(player.isPrepared());

        recorder.startRecord(new File(dir, "take.mp4").getPath(), null, 1);
        // 400 ms is before the window, 1000 ms is inside it and 1800 ms is after it.
        cameraFrames(view, 400);
        assertFalse(player.isPlaying());
        cameraFrames(view, 600);
        assertTrue(player.isPlaying());
        cameraFrames(view, 800);
        assertFalse(player.isPlaying());

        assertTrue(recorder.removeMediaObject(sticker));
        assertFalse(recorder.isStarted());
    }

    @Test
    public void aFilterEffectIsOnInItsTimeWindow() throws Exception {
        CameraPreviewView view = preview(new RecorderConfig().setEnableSimulateRecord(true));
        RecorderConfig2 recorder = RecorderConfig2.getInstance();
        EffectInfo effect = new EffectInfo(new VisualFilterConfig(65548));
        // Active from 0.5 s to 1 s: 300 ms is before it, 700 ms inside and 1200 ms after.
        effect.setTimelineRange(0.5f, 1f);
        RecorderFilterEffectCtrl ctrl = recorder.getFilterEffectCtrl(effect);
        // named isPrepared: whether any filter effect is held
        assertTrue(recorder.isPrepared());
        // The cast reaches the frame that reports whether the effect is active.
        PreviewFrame frame = ((FilterEffectInfoEx) ctrl).getRecorderFilter();

        recorder.startRecord(new File(dir, "take.mp4").getPath(), null, 1);
        cameraFrames(view, 300);
        assertFalse(frame.isActive());
        cameraFrames(view, 400);
        assertTrue(frame.isActive());
        cameraFrames(view, 500);
        assertFalse(frame.isActive());
        // named addFilterEffect: removes it
        assertTrue(recorder.addFilterEffect(effect));
        assertFalse(recorder.isPrepared());
    }

    @Test
    public void aParticleEffectRunsOverItsTimeline() throws Exception {
        CameraPreviewView view = preview(new RecorderConfig().setEnableSimulateRecord(true));
        RecorderConfig2 recorder = RecorderConfig2.getInstance();
        // The particle is placed at the centre, (0.5, 0.5).
        Particle particle = new Particle(new ParticleEffect.ParticleConfig(), new PointF(0.5f, 0.5f));
        RecorderParticleEffectCtrl ctrl = recorder.getParticleEffectCtrl(particle);
        // This range is set in ms, 0 to 2000, on the effect itself.
        ctrl.getParticleEffect().setTimelineRange(0, 2000);
        // named isMirror: whether any particle effect is held
        assertTrue(recorder.isMirror());
        PreviewFrame frame = ((ParticleEffectController) ctrl).getRenderer();

        recorder.startRecord(new File(dir, "take.mp4").getPath(), null, 1);
        cameraFrames(view, 1000);
        assertTrue(frame.isActive());
        // the progress follows the recorded time over the effect's 2 s
        assertEquals(view.getPreviewUtil().getTimestamp() / 2000f, frame.getProgress(), 0.01);
        // named addParticleEffect: removes it
        assertTrue(recorder.addParticleEffect(particle));
        assertFalse(recorder.isMirror());
    }

    @Test
    public void anAeFragmentIsDrawnWhileRecording() throws Exception {
        CameraPreviewView view = preview(new RecorderConfig().setEnableSimulateRecord(true));
        RecorderConfig2 recorder = RecorderConfig2.getInstance();
        File json = new File(app.getFilesDir(), "ae.json");
        // A minimal animation document with no layers is enough for loadSync to return a fragment.
        java.nio.file.Files.write(json.toPath(), "{\"v\":\"5.5.2\",\"fr\":30,\"ip\":0,\"op\":60,\"w\":100,\"h\":100,\"layers\":[]}".getBytes());
        AEFragmentInfo ae = AEFragmentUtils.loadSync(json.getPath());
        RecorderAEFragmentCtrl ctrl = recorder.addAEFragment(ae, null);
        assertTrue(ctrl != null);
        recorder.startRecord(new File(dir, "take.mp4").getPath(), null, 1);
        cameraFrames(view, 500);
        // The camera layer is active while the fragment is being drawn.
        assertTrue(view.getPreviewUtil().getCameraLayer().isActive());
        // named removeAEFragment: takes it off
        assertTrue(recorder.removeAEFragment(ae));
        // Two more frames let the removal take effect before the layer is checked again.
        cameraFrames(view, 200);
        assertFalse(view.getPreviewUtil().getCameraLayer().isActive());
    }
}
