/*
 * A short example of the SDK's recorder jobs on Robolectric's camera and the recorder engine's
 * stand-in (stubs/robolectric/alvaza/engine): no app code calls the recorder, so this runs it
 * through its public API and prints what comes back. Run it with
 *     mvn -B -q test -Dtest=RecorderExample
 */
package org.cocos2dx.lib;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.alvaza.CoreHelper;
import com.alvaza.internal.editor.SurfaceRenderer;
import com.alvaza.recorder.RecorderConfig2;
import com.alvaza.recorder.api.IRecorderCallBack;
import com.alvaza.recorder.api.RecorderConfig;
import com.alvaza.recorder.api.RecorderCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

/**
 * Drives the recorder through RecorderCore and RecorderConfig2 and prints each result. It
 * initialises with an empty key and then a filled one, and attaches the preview with camera
 * permission first denied and then granted. It calls the surface callbacks by hand, draws two
 * renderer frames, and records while feeding 15 preview callbacks 100 ms apart. It then stops
 * recording, resolves one asset path twice, releases the recorder and clears CoreHelper's static
 * initialized flag.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderExample {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws Exception {
        File dir = new File(app.getFilesDir(), "sdk");
        System.out.println("RecorderCore.initialize with no key: "
                + RecorderCore.initialize(app, "", "secret", "name", dir.getPath(), false));
        System.out.println("RecorderCore.initialize: "
                + RecorderCore.initialize(app, "app-key", "secret", "name", dir.getPath(), false)
                + ", folders " + String.join(" ", dir.list()));

        Camera.CameraInfo back = new Camera.CameraInfo();
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        CoreHelper.initialize(app, dir.getPath(), "app-id", "app-key", false);
        RecorderConfig2 recorder = RecorderConfig2.getInstance();
        recorder.applyConfig(new RecorderConfig().setEnableSimulateRecord(true));
        FrameLayout parent = new FrameLayout(app);
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        recorder.attachView(parent, callback());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        recorder.attachView(parent, callback());
        // the surface appears; no GL thread here, so the renderer's first frames are drawn by hand
        SurfaceView view = (SurfaceView) parent.getChildAt(0);
        ((SurfaceHolder.Callback) view).surfaceCreated(view.getHolder());
        ((SurfaceHolder.Callback) view).surfaceChanged(view.getHolder(), 0, 720, 1280);
        idle(10);
        SurfaceRenderer renderer = ReflectionHelpers.getField(view, "renderer");
        renderer.onDrawFrame(null);
        renderer.onDrawFrame(null);
        settle(view);

        recorder.startRecord(new File(dir, "take.mp4").getPath(), null, 1);
        Camera camera = ReflectionHelpers.getField(view, "camera");
        for (int t = 0; t < 1500; t += 100) {
            shadowOf(camera).invokePreviewCallback(new byte[16]);
            settle(view);
            idle(100);
        }
        recorder.canStopRecording();
        idle(10);
        System.out.println("path ids: " + recorder.resolvePath(app, "asset://province.json")
                + " " + recorder.resolvePath(app, "asset://province.json"));
        recorder.release();
        ReflectionHelpers.setStaticField(CoreHelper.class, "initialized", false);
    }

    /** Runs what the preview's own thread has queued, then the main looper. */
    private static void settle(SurfaceView view) {
        shadowOf(((Handler) ReflectionHelpers.getField(view, "handler")).getLooper()).idle();
        idle(10);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static IRecorderCallBack callback() {
        return new IRecorderCallBack() {
            @Override
            public void onPrepared(int result, String msg) {
                System.out.println("onPrepared " + result + " (" + msg + ")");
            }

            @Override
            public void onCamera(int result, String msg) {
                System.out.println("onCamera " + result + " (" + msg + ")");
            }

            @Override
            public void onPermissionFailed(int result, String msg) {
                System.out.println("onPermissionFailed " + result + " (" + msg + ")");
            }

            @Override
            public void onRecordBegin(int result, String msg) {
                System.out.println("onRecordBegin " + result);
            }

            @Override
            public void onRecordEnd(int result, String msg) {
                System.out.println("onRecordEnd " + result);
            }

            @Override
            public void onRecordFailed(int result, String msg) {
                System.out.println("onRecordFailed " + result + " (" + msg + ")");
            }

            @Override
            public void onGetRecordStatus(int position, int frames, int extra) {
                System.out.println("  recorded " + position + " ms, " + frames + " fps");
            }
        };
    }
}
