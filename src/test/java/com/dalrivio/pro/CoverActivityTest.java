/*
 * Tests drive the cover screen end to end under Robolectric. setUp initialises the SDK core,
 * starts a bare host activity and builds one scene around a fake 4 s video known to the shadow
 * media reader. open() has the host launch the screen through newInstance, takes the intent it
 * started for result, and builds the screen from that intent, so every test goes through the same
 * launch path an edit screen uses. Tests click the screen's buttons, advance the main looper with
 * idle(), and read the finished screen's answer through result(). tearDown clears the SDK's
 * initialised flag and the undo handler singleton, so each test starts from fresh statics.
 */
package com.dalrivio.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.alvaza.CoreHelper;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.models.Scene;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.utils.internal.StorageDirs;
import com.dalrivio.pro.picture.EditPictureActivity;
import com.dalrivio.publik.SelectMediaActivity;
import com.dalrivio.publik.model.MediaCoverInfo;
import com.dalrivio.publik.ui.widgets.TimeHorizontalScrollView;
import com.dalrivio.publik.undo.handler.EditUndoHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The cover screen as an edit screen opens it (newInstance with the edit's scenes): a frame of the
 * video, a photo through the picker and the picture editor, no cover, and closing unchanged.
 */
@RunWith(RobolectricTestRunner.class)
public class CoverActivityTest {
    private Application app;
    /**
     * Stands in for the edit screen: newInstance is called on it, so the launched intent is read
     * from this activity's shadow.
     */
    private Activity host;
    /** Held here: the screen gets its scenes through a weak holder. */
    private List<Scene> scenes;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Initialised before any scene is built; tearDown resets the flag, so every test
        // initialises again.
        CoreHelper.initialize(app, new File(app.getFilesDir(), "sdk").getPath(), "app-id", "app-key", false);
        // setup() takes the host through create, start and resume, so it can start activities for
        // result.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        scenes = new ArrayList<>();
        Scene scene = VirtualVideo.createScene();
        // video() registers the clip's metadata before the path is handed to addMedia, so the
        // scene sees a 1280x720, 4 s clip.
        scene.addMedia(video());
        scenes.add(scene);
    }

    @After
    public void tearDown() {
        // the SDK core and the edit's undo state are statics, which outlive a test
        ReflectionHelpers.setStaticField(CoreHelper.class, "initialized", false);
        ReflectionHelpers.setStaticField(EditUndoHandler.class, "sInstance", null);
    }

    /** A 1280x720 video of 4 s, as the device's media reader sees it. */
    private String video() throws Exception {
        File file = new File(app.getFilesDir(), "clip.mp4");
        // The bytes are all zero; what the file reports as a video comes from the metadata
        // registered below for the same path.
        Files.write(file.toPath(), new byte[300000]);
        // The shadow reader matches metadata by data source, so the key is built from the exact
        // path the scene will open.
        DataSource source = DataSource.toDataSource(file.getPath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        // Duration is in milliseconds: 4000 is the 4 s clip.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        return file.getPath();
    }

    /** Opens the cover screen from the host as an edit screen does; returns it started. */
    private CoverActivity open(MediaCoverInfo info) {
        // 16 / 9f is the output shape; the photo test later checks the edited picture against the
        // same ratio.
        CoverActivity.newInstance(host, scenes, 16 / 9f, info, CoverActivity.CODE_FOR_COVER);
        // Reading the next started activity removes it from the host's queue, so a second open()
        // sees the new launch, not this one.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(CoverActivity.CODE_FOR_COVER, started.requestCode);
        // Built from the captured intent, the screen's onCreate gets the extras newInstance wrote,
        // then it is started and resumed.
        return Robolectric.buildActivity(CoverActivity.class, started.intent).setup().get();
    }

    private static void idle(long ms) {
        // With the paused main looper, posted work runs only as time advances; idleFor runs every
        // task due within ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static MediaCoverInfo result(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        // A cancelled or still open screen fails here, before the cover is read from the
        // extra_cover extra.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        return shadow.getResultIntent().getParcelableExtra("extra_cover");
    }

    @Test
    public void videoFrameCoverIsTheFrameScrubbedTo() throws Exception {
        CoverActivity cover = open(null);
        // Choosing the video option shows the player and the timeline strip; idling lets their
        // posted work run.
        cover.findViewById(R.id.btn_cover_video).performClick();
        idle(100);
        VirtualVideoView player = cover.findViewById(R.id.vvp_video);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals(View.VISIBLE, cover.findViewById(R.id.ll_scroll).getVisibility());

        // the user drags the timeline to 3 s: the player pauses there
        player.start();
        // Half a second of looper time lets playback get going, so the check below shows that the
        // scroll pauses it.
        idle(500);
        TimeHorizontalScrollView timeline = cover.findViewById(R.id.hsv_timeline);
        // getScrollX(3000) gives the scroll offset for 3000 ms; scrolling there is what a drag to
        // 3 s does.
        timeline.scrollTo(timeline.getScrollX(3000), 0);
        idle(100);
        assertFalse(player.isPlaying());
        // getCurrentPosition is in seconds, so 3000 ms reads back as 3, within 0.05.
        assertEquals(3, player.getCurrentPosition(), 0.05);

        // save: the frame is painted on a worker thread, written to a PNG and handed back
        cover.findViewById(R.id.btnExport).performClick();
        // The frame is written off the main thread, so this sleeps in real time and drains the
        // looper between sleeps, for at most 100 × 50 ms = 5 s, until the screen finishes.
        for (int i = 0; i < 100 && !cover.isFinishing(); i++) {
            Thread.sleep(50);
            idle(10);
        }
        MediaCoverInfo info = result(cover);
        assertTrue(info.isCoverVideo());
        assertEquals(3, info.getCoverTime(), 0.05);
        CaptionLiteObject caption = info.getCover();
        Bitmap frame = BitmapFactory.decodeFile(caption.getPath());
        // The frame comes back at 1920x1080, larger than the 1280x720 source, in the 16:9 shape
        // given to newInstance.
        assertEquals(1920, frame.getWidth());
        assertEquals(1080, frame.getHeight());
        // Full alpha at the centre pixel shows the frame was painted rather than left transparent.
        assertEquals(255, Color.alpha(frame.getPixel(960, 540)));
        // the edit keeps the chosen cover: the screen opens again on that frame
        cover = open(null);
        idle(100);
        assertTrue(((RadioButton) cover.findViewById(R.id.btn_cover_video)).isChecked());
        assertEquals(3, ((VirtualVideoView) cover.findViewById(R.id.vvp_video)).getCurrentPosition(), 0.05);
    }

    @Test
    public void aFrameThatCannotBeWrittenStillClosesTheScreenWithNoCover() throws Exception {
        CoverActivity cover = open(null);
        cover.findViewById(R.id.btn_cover_video).performClick();
        idle(100);
        // the temporary folder is a file, so the frame's PNG cannot be written
        String tempDir = ReflectionHelpers.getStaticField(StorageDirs.class, "tempDir");
        // video() rewrites clip.mp4 and returns its path, so tempDir now names a regular file and
        // not a folder.
        ReflectionHelpers.setStaticField(StorageDirs.class, "tempDir", video());
        try {
            cover.findViewById(R.id.btnExport).performClick();
            for (int i = 0; i < 100 && !cover.isFinishing(); i++) {
                Thread.sleep(50);
                idle(10);
            }
            // The screen still finishes with RESULT_OK, as result() checks, but the info it
            // returns carries no cover.
            assertNull(result(cover).getCover());
        } finally {
            // tempDir is static, so it is put back in finally; left pointing at a file it would
            // break later tests.
            ReflectionHelpers.setStaticField(StorageDirs.class, "tempDir", tempDir);
        }
    }

    @Test
    public void photoCoverGoesThroughThePickerAndTheEditor() throws Exception {
        CoverActivity cover = open(null);
        cover.findViewById(R.id.btn_cover_photo).performClick();
        assertEquals(View.VISIBLE, cover.findViewById(R.id.iv_cover).getVisibility());

        // no photo yet: a tap on the preview opens the album for one picture
        cover.findViewById(R.id.iv_cover).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(cover).getNextStartedActivityForResult();
        assertEquals(SelectMediaActivity.class.getName(), pick.intent.getComponent().getClassName());
        // Granted before the album screen is built, since that screen reads the media store.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        // the device's album holds the one photo
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "photo.png");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        // Inserting makes the row; its DATA column gives the file path the album will list, and a
        // 400x400 PNG is then written there.
        Uri row = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (Cursor cursor = app.getContentResolver().query(row, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            cursor.moveToFirst();
            File photo = new File(cursor.getString(0));
            // The row's folder may not exist yet in Robolectric's storage, so it is made before
            // the PNG is written.
            photo.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        SelectMediaActivity album = Robolectric.buildActivity(SelectMediaActivity.class, pick.intent).setup().get();
        ListView list = album.findViewById(com.dalrivio.publik.R.id.lv_media);
        // populateItems lays out the list's children, so getChildAt(0) is the one photo's row.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Robolectric does not carry results between activities, so the album's result is handed
        // to the cover screen here.
        shadowOf(cover).receiveResult(pick.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());

        // the picked picture goes to the editor, cut to the video's shape, and comes back
        ShadowActivity.IntentForResult edit = shadowOf(cover).getNextStartedActivityForResult();
        // A second request code tells the editor's result apart from the picker's.
        assertEquals(CoverActivity.CODE_FOR_COVER_CROP, edit.requestCode);
        EditPictureActivity editor = Robolectric.buildActivity(EditPictureActivity.class, edit.intent).setup().get();
        editor.findViewById(R.id.btnExport).performClick();
        shadowOf(cover).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        idle(10);
        assertEquals(View.VISIBLE, cover.findViewById(R.id.ll_edit).getVisibility());
        // the chosen photo can go back to the editor, to cut it again or to write on it
        cover.findViewById(R.id.btn_edit).performClick();
        // Mode 0 reopens the editor to cut the picture again; the text button below opens it in
        // mode 2.
        assertEquals(0, shadowOf(cover).getNextStartedActivity().getIntExtra("mode", -1));
        cover.findViewById(R.id.btn_add_text).performClick();
        assertEquals(2, shadowOf(cover).getNextStartedActivity().getIntExtra("mode", -1));

        // A photo cover is returned without the wait loop the video frame needed, so result() is
        // read straight after the click.
        cover.findViewById(R.id.btnExport).performClick();
        MediaCoverInfo info = result(cover);
        assertFalse(info.isCoverVideo());
        String path = info.getCover().getPath();
        assertEquals(path, info.getPhotoPath());
        Bitmap picture = BitmapFactory.decodeFile(path);
        // Width over height matches 16/9 within 0.01; a 1600x900 picture, for example, gives
        // 1.777.
        assertEquals(16 / 9f, picture.getWidth() / (float) picture.getHeight(), 0.01);
    }

    @Test
    public void noCoverIsSavedAndAnUnchangedCloseReturnsNothing() {
        // A photo cover made from a path alone, with a null context for its caption.
        MediaCoverInfo before = new MediaCoverInfo();
        before.setPhotoPath("/sdcard/old.jpg");
        before.setCover(new CaptionLiteObject(null, "/sdcard/old.jpg"));
        CoverActivity cover = open(before);
        // the screen opens on the cover it was given
        assertTrue(((RadioButton) cover.findViewById(R.id.btn_cover_photo)).isChecked());

        cover.findViewById(R.id.btnClose).performClick();
        assertTrue(cover.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cover).getResultCode());
        assertNull(shadowOf(cover).getResultIntent());

        cover = open(before);
        // Choosing none shows the rl_cover panel; leaving by btn_back then returns RESULT_OK with
        // an empty cover.
        cover.findViewById(R.id.btn_cover_none).performClick();
        assertEquals(View.VISIBLE, cover.findViewById(R.id.rl_cover).getVisibility());
        cover.findViewById(R.id.btn_back).performClick();
        MediaCoverInfo info = result(cover);
        assertNull(info.getCover());
        assertFalse(info.isCoverVideo());
        // After the choice of no cover, the undo handler, which tearDown resets, still holds cover
        // info.
        assertNotNull(EditUndoHandler.getInstance(app).getCoverInfo());

        // without scenes there is nothing to take a cover from
        scenes.clear();
        CoverActivity empty = open(null);
        assertTrue(empty.isFinishing());
    }
}
