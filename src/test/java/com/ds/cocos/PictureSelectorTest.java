/*
 * Exercises PictureSelector and PictureSelectorVideoUtils inside a Robolectric-started
 * AppActivity. It covers picking pictures and videos for Lua and for the page, the path fields
 * reported for each pick, video covers, the engine's video player, the image gallery preview,
 * saving downloads to the album and cleaning the cache. Picks are completed through
 * StartRunner.pick, or by calling the picker's result listener directly. Answers are read either
 * as Lua replies or from the sendH5Message URL last loaded into the shared web view. Each test
 * starts with cleared calls, a three-byte picture file and a generated video; afterwards the
 * picker's double-open guard and the retriever's frames are reset.
 */
package com.ds.cocos;

import static com.ds.cocos.PickerTest.replies;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.webkit.WebView;

import com.ds.view.GPreviewFragment;
import com.ds.voicesprite.R;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DoubleUtils;
import com.previewlibrary.GPreviewBuilder;
import com.previewlibrary.enitity.IThumbViewInfo;
import com.ds.utils.glide.ImageGalleryModel;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lib.StartRunner;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class PictureSelectorTest {
    private AppActivity activity;
    private String picture;
    private String video;

    @Before
    public void start() throws Exception {
        Cocos2dxLuaJavaBridge.calls.clear();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Only this file's path is compared in the pick replies.
        File file = new File(activity.getFilesDir(), "a.png");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        picture = file.getPath();
        video = new File(activity.getFilesDir(), "clip.mp4").getPath();
        // The video tests expect these figures back: frames 64 wide, a cover of 64 by 36, and
        // videoTime "3" from the 3000.
        StartRunner.standInVideo(video, 64, 36, 3000);
    }

    @After
    public void reset() {
        // The picker ignores an opening within 800 ms of the last one.
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", 0L);
        // Clears frames added with addFrame, so one test's frames do not reach the next.
        ShadowMediaMetadataRetriever.reset();
    }

    private static void idle(long ms) {
        // Advances the looper clock by ms and runs due work, which lets tests time delays such as
        // the half second before a pick reply.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits (real time) for the picker's background work (frame grabs, downloads) to come back. */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms real sleep plus 10 ms of looper time. It returns quietly on
        // timeout, so the assertion that follows reports the failure.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(10);
        }
    }

    private static WebView page() {
        return (WebView) WebViewCocos.getInstance().getChildAt(0);
    }

    /** Waits (real time) for the page's next message with this tid, and returns it. */
    private static JSONObject h5(String tid) throws Exception {
        String head = "javascript:sendH5Message('";
        for (int i = 0; i < 500; i++) {
            idle(10);
            String url = shadowOf(page()).getLastLoadedUrl();
            // Only a sendH5Message call with the wanted tid is taken; any other message is left,
            // and polling goes on.
            if (url.startsWith(head)) {
                // Drops the prefix and the closing "')" to get the JSON.
                JSONObject reply = new JSONObject(url.substring(head.length(), url.length() - 2));
                if (tid.equals(reply.optString("tid"))) {
                    // Blanked so the next wait cannot match this same message again.
                    page().loadUrl("about:blank");
                    return reply;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no message " + tid + " for the page");
    }

    @Test
    public void luaPicksAPictureAndHearsItHalfASecondLater() throws Exception {
        PictureSelector.singlePicture(5);
        StartRunner.pick(activity, List.of(picture));
        // At 400 ms nothing has come, and by 600 ms Lua has the reply, so it arrives between the
        // two. Both thumUrl and localUrl are the picked path.
        idle(400);
        assertEquals(List.of(), replies(5));
        idle(200);
        assertEquals(List.of("{\"data\":[{\"thumUrl\":\"" + picture + "\",\"localUrl\":\"" + picture + "\"}]}"), replies(5));

        // The page's pictures come back to the page.
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", 0L);
        ((JsToAndroidInterface) shadowOf(page()).getJavascriptInterface("cocos")).openPicture(3);
        // The guard is reset before the page opens the picker, so this opening is not ignored as
        // too close to the last.
        StartRunner.pick(activity, List.of(picture));
        // A picker opened from the page answers the page under tid 19091, not Lua.
        assertEquals(picture, h5("19091").getJSONArray("data").getJSONObject(0).getString("thumUrl"));
    }

    @Test
    public void theThumbIsTheCompressedThenTheCutCopyWhileLocalIsTheSandboxCopy() {
        PictureSelector.multiplePicture(5, 9);
        // Runs the open so that PictureSelectionConfig.listener is set before results are fed to
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        // This item has every path set: thumUrl takes the compress path over the cut path, and
        // localUrl takes androidQToPath over the plain path.
        LocalMedia compressed = new LocalMedia();
        compressed.setPath("content://1");
        compressed.setAndroidQToPath("/q/1.jpg");
        compressed.setCompressed(true);
        compressed.setCompressPath("/c/1.jpg");
        compressed.setCut(true);
        compressed.setCutPath("/cut/1.jpg");
        // This item is cut but not compressed, so thumUrl falls back to the cut path and localUrl
        // to the plain path.
        LocalMedia cut = new LocalMedia();
        cut.setPath("/p/2.jpg");
        cut.setCut(true);
        cut.setCutPath("/cut/2.jpg");
        PictureSelectionConfig.listener.onResult(List.of(compressed, cut));
        idle(600);
        assertEquals(List.of("{\"data\":[{\"thumUrl\":\"/c/1.jpg\",\"localUrl\":\"/q/1.jpg\"},"
                + "{\"thumUrl\":\"/cut/2.jpg\",\"localUrl\":\"/p/2.jpg\"}]}"), replies(5));

        // The head picture is a bare path.
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", 0L);
        // The head-image picker replies with the bare thumb path, not JSON.
        PictureSelector.chooseHeadImg(6);
        shadowOf(Looper.getMainLooper()).idle();
        PictureSelectionConfig.listener.onResult(List.of(cut));
        idle(600);
        assertEquals(List.of("/cut/2.jpg"), replies(6));
    }

    @Test
    public void theCameraAnswersTheGameOrThePageThatOpenedIt() throws Exception {
        PictureSelector.takePicture(7);
        StartRunner.pick(activity, List.of(picture));
        idle(600);
        // From Lua the camera sends one reply, holding the picked path.
        assertEquals(1, replies(7).size());
        assertTrue(replies(7).get(0).contains(picture));

        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", 0L);
        ((JsToAndroidInterface) shadowOf(page()).getJavascriptInterface("cocos")).openCamera(0);
        // The page's camera waits for the CAMERA permission; granting it and passing the result to
        // the activity lets the capture go on.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(16998, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        StartRunner.pick(activity, List.of(picture));
        idle(600);
        JSONObject reply = h5("19097");
        assertEquals(picture, reply.getJSONArray("data").getJSONObject(0).getString("localUrl"));
        // Listener 7 still has one reply, so the page's capture did not go to Lua.
        assertEquals(1, replies(7).size());
    }

    @Test
    public void aPickedVideoIsReportedItselfWithItsFirstFrameWhenFfmpegIsMissing() throws Exception {
        PictureSelector.chooseVideo(8);
        StartRunner.pick(activity, List.of(video));
        // The frame grab runs off the main thread, so the test waits in real time.
        waitFor(() -> !replies(8).isEmpty());
        JSONObject reply = new JSONObject(replies(8).get(0));
        assertEquals(video, reply.getString("videoPath"));
        // videoTime is in whole seconds (3000 gives "3"), and the first frame saved at imgPath is
        // 64 wide, like the video.
        assertEquals("3", reply.getString("videoTime"));
        assertEquals("success", reply.getString("result"));
        Bitmap frame = BitmapFactory.decodeFile(reply.getString("imgPath"));
        assertEquals(64, frame.getWidth());
        // After 1.2 s of looper time the latest dialog shown is closed.
        idle(1200);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", 0L);
        ((JsToAndroidInterface) shadowOf(page()).getJavascriptInterface("cocos")).openVideo(0);
        StartRunner.pick(activity, List.of(video));
        // A video pick made from the page answers under tid 19093, with the video path inside a
        // data object.
        assertEquals(video, h5("19093").getJSONObject("data").getString("videoPath"));
    }

    @Test
    public void aPickedVideoIsReportedItselfWhenFfmpegCannotRunTheCommand() throws Exception {
        // Swaps the FFmpeg singleton for one whose execute throws, to take the path where the
        // command cannot run.
        ReflectionHelpers.setStaticField(FFmpeg.class, "instance", new FFmpeg() {
            @Override
            public void execute(String[] cmd, ExecuteBinaryResponseHandler handler) {
                throw new IllegalStateException("a command is already running");
            }
        });
        try {
            PictureSelector.chooseVideo(8);
            StartRunner.pick(activity, List.of(video));
            waitFor(() -> !replies(8).isEmpty());
            JSONObject reply = new JSONObject(replies(8).get(0));
            assertEquals(video, reply.getString("videoPath"));
            assertTrue(reply.has("imgPath"));
            idle(1200);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Put back to null in finally, so later tests do not get the throwing instance.
            ReflectionHelpers.setStaticField(FFmpeg.class, "instance", null);
        }
    }

    @Test
    public void theCoverHasTheVideosSizeAndNoPathWhenItCannotBeWritten() throws Exception {
        // The decoder's frame is half the video's size: the cover is scaled up to the video's.
        DataSource source = DataSource.toDataSource(video);
        // Registered at the time value later passed to batchChooseVideoCover, so the retriever
        // returns this 32 by 18 frame, half of 64 by 36.
        ShadowMediaMetadataRetriever.addFrame(source, 1_000_000, Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888));
        PictureSelector.batchChooseVideoCover(video, 1_000_000, "b1", "x");
        // The cover answers the page under tid 19127 and echoes the extra argument.
        JSONObject data = h5("19127").getJSONObject("data");
        assertEquals("x", data.getString("extra"));
        Bitmap cover = BitmapFactory.decodeFile(data.getString("imgPath"));
        assertEquals(64, cover.getWidth());
        assertEquals(36, cover.getHeight());

        // A folder stands where the cover would go: nothing is written, and no path is reported.
        File blocked = new File(PictureSelectorVideoUtils.getCachePath(), "IMG_CVb2.jpg");
        // IMG_CV followed by the id b2 is the name the cover for b2 takes; a directory with that
        // name blocks the write.
        assertTrue(new File(blocked, "keep").mkdirs());
        PictureSelector.batchChooseVideoCover(video, 0, "b2", "y");
        assertEquals("", h5("19127").getJSONObject("data").getString("imgPath"));
    }

    @Test
    public void theEnginesPlayerShowsAVideoUntilStopped() {
        // An empty path opens nothing, so the dialog stays hidden.
        PictureSelector.playVideo(9, "", "none");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Cocos2dxActivity.videoDialog.isShowing());

        PictureSelector.playVideo(9, video, "clip");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Cocos2dxActivity.videoDialog.isShowing());
        assertEquals(View.VISIBLE, Cocos2dxActivity.blackLayout.getVisibility());
        // The engine's player gets the video's path and is prepared.
        assertEquals(video, Cocos2dxActivity.mAliCustomPlayer.getDataSource().getUri());
        assertTrue(Cocos2dxActivity.mAliCustomPlayer.isPrepared());

        // Stopping hides the dialog and sets the black layout to GONE.
        PictureSelector.stopVideo();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Cocos2dxActivity.videoDialog.isShowing());
        assertEquals(View.GONE, Cocos2dxActivity.blackLayout.getVisibility());
    }

    @Test
    public void theGalleryCountsItsPicturesAndTellsLuaWhichOneWasDeleted() {
        // Relative names in the gallery list get this base URL; the third entry is already a full
        // URL.
        PictureSelector.setImgBaseUrl("http://127.0.0.1:1/img/");
        // The gallery opens on the second of three pictures, so the counter reads 2/3.
        PictureSelector.openImageGallery(1, "[\"a.png\",\"b.png\",\"http://127.0.0.1:1/c.png\"]", 1, true, 10);
        idle(200);
        View gallery = activity.findViewById(R.id.pic_fragment);
        assertEquals(View.VISIBLE, gallery.getVisibility());
        assertEquals("2/3", ((TextView) gallery.findViewById(R.id.ltAddDot)).getText().toString());

        GPreviewFragment preview = (GPreviewFragment) activity.getSupportFragmentManager().findFragmentById(R.id.pic_fragment);
        View page = preview.getFragments().get(1).getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.delete_img).getVisibility());
        // Deleting the picture on the second page (index 1) sends Lua "2" and hides the gallery.
        page.findViewById(R.id.delete_img).performClick();
        idle(600);
        assertEquals(List.of("2"), replies(10));
        assertEquals(View.GONE, gallery.getVisibility());
    }

    @Test
    public void theDotIndicatorIsHiddenWhenThePreviewGoesOut() {
        ArrayList<IThumbViewInfo> pictures = new ArrayList<>(List.of(new ImageGalleryModel(picture, false, 1), new ImageGalleryModel(picture, false, 2)));
        // Built directly, without PictureSelector, to test the fragment alone with a Dot
        // indicator.
        GPreviewFragment preview = GPreviewFragment.newInstance(pictures, 0, GPreviewBuilder.IndicatorType.Dot, true);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.pic_fragment, preview).commitNow();
        View indicator = preview.getView().findViewById(R.id.bezierBannerView);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        // Transforming out hides the dot indicator at once, with no idling.
        preview.transformOut();
        assertEquals(View.GONE, indicator.getVisibility());
    }

    @Test
    public void aPreviewWhoseViewIsRebuiltShowsItsPicturesAgain() {
        ArrayList<IThumbViewInfo> pictures = new ArrayList<>(List.of(new ImageGalleryModel(picture, false, 1), new ImageGalleryModel(picture, false, 2)));
        GPreviewFragment preview = GPreviewFragment.newInstance(pictures, 0, GPreviewBuilder.IndicatorType.Number, true);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.pic_fragment, preview).commitNow();
        // Detach and then attach rebuild the fragment's view, and both picture pages must be made
        // again.
        activity.getSupportFragmentManager().beginTransaction().detach(preview).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(preview).commitNow();
        assertEquals(2, preview.getFragments().size());
    }

    @Test
    public void picturesAndVideosAreSavedToTheGallery() throws Exception {
        Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        red.eraseColor(0xFFFF0000);
        Buffer png = new Buffer();
        red.compress(Bitmap.CompressFormat.PNG, 100, png.outputStream());
        // A copy, because serving the first response reads its buffer to the end.
        Buffer png2 = png.clone();
        try (MockWebServer server = new MockWebServer()) {
            // Served in order: the picture, the video, a 404 for the failed video download, then
            // the picture for the page.
            server.enqueue(new MockResponse().setBody(png));
            server.enqueue(new MockResponse().setBody("video bytes"));
            server.enqueue(new MockResponse().setResponseCode(404));
            server.enqueue(new MockResponse().setBody(png2));
            server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);

            PictureSelector.saveImage(server.url("/red.png").toString());
            // Each save reports by toast from background work, so the toast count tells when the
            // next report is in.
            waitFor(() -> ShadowToast.shownToastCount() > 0);
            assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

            PictureSelectorVideoUtils.downLoadVideo(server.url("/clip.mp4").toString());
            waitFor(() -> ShadowToast.shownToastCount() > 1);
            assertEquals("视频已保存到相册", ShadowToast.getTextOfLatestToast());
            // The downloaded video lands in the app's external download folder, under the URL's
            // file name.
            File downloaded = new File(activity.getExternalFilesDir("download"), "clip.mp4");
            assertEquals("video bytes", new String(Files.readAllBytes(downloaded.toPath())));

            PictureSelectorVideoUtils.downLoadVideo(server.url("/none.mp4").toString());
            waitFor(() -> ShadowToast.shownToastCount() > 2);
            assertEquals("视频下载失败，请重新下载！", ShadowToast.getTextOfLatestToast());

            // A page's web picture goes into the album (the scanner is told of it), and the page hears "0".
            PictureSelector.saveH5Image(server.url("/h5.png").toString());
            // For a saved web picture the page hears "0" under tid 19126, and the media scanner is
            // given a path containing spritePhone.
            assertEquals("0", h5("19126").getString("data"));
            assertTrue(ShadowMediaScannerConnection.getSavedPaths().stream().anyMatch(p -> p.contains("spritePhone")));
        }
    }

    @Test
    public void theCacheIsCleanedOnlyWithTheStoragePermission() throws Exception {
        // A file in the app's external Pictures folder, which clean should remove.
        File cached = new File(activity.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), "old.jpg");
        Files.write(cached.toPath(), new byte[]{1});
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Without the storage permission, clean deletes nothing and asks for the permission with
        // request code 1.
        PictureSelector.clean(0);
        assertTrue(cached.exists());
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once the permission is granted, the same call deletes the file.
        PictureSelector.clean(0);
        assertFalse(cached.exists());
    }
}
