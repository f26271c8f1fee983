/*
 * Exports run against a real VirtualVideo whose add and watermark methods are shadowed by
 * ShadowRecordingVideo, which logs each argument and then calls the real method through the Direct
 * reflector, so the timeline is still built. setUp initialises the SDK and writes a 320x180 PNG
 * that serves as every picture part; scenes() builds one scene from a fake 4 s clip. The listener
 * appends each export's end code to ends, and tests check the returned path, the recorded parts
 * and those codes once ExportHandler returns. tearDown clears the recorded list and the SDK flag.
 */
package com.dalrivio.pro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Application;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.alvaza.CoreHelper;
import com.alvaza.VirtualVideo;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.DewatermarkObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.Watermark;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.CaptionObject;
import com.dalrivio.api.manager.ExportConfiguration;
import com.dalrivio.api.manager.UIConfiguration;
import com.dalrivio.publik.model.CollageInfo;
import com.dalrivio.publik.model.MOInfo;
import com.dalrivio.publik.model.ShortVideoInfoImp;
import com.dalrivio.publik.model.StickerInfo;
import com.dalrivio.publik.model.WordInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Exporting a draft, and an edit from its loose parts: what goes into the timeline, where the
 * video is written, and what is left after the licence check refuses the export (-401).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ExportHandlerTest.ShadowRecordingVideo.class)
public class ExportHandlerTest {
    private Application app;
    /**
     * One entry per onExportEnd call, in the order the calls came.
     */
    private final List<Integer> ends = new ArrayList<>();
    private String picture;

    /** Records what an export puts into its timeline (the SDK's classes are instrumented). */
    @Implements(VirtualVideo.class)
    public static class ShadowRecordingVideo {
        /**
         * Static because Robolectric makes a shadow per VirtualVideo; tearDown clears it between
         * tests.
         */
        static final List<Object> added = new ArrayList<>();
        /**
         * Path of the last watermark set; unlike added, it is not cleared between tests.
         */
        static String watermarkCopy;
        @RealObject
        private VirtualVideo real;

        @Implementation
        protected VirtualVideo addCaption(CaptionObject obj) {
            added.add(obj);
            // The reflector calls the unshadowed method, so the caption really reaches the
            // timeline after it is logged.
            return reflector(Direct.class, real).addCaption(obj);
        }

        @Implementation
        protected VirtualVideo addSubtitle(CaptionLiteObject subtitle) {
            added.add(subtitle);
            return reflector(Direct.class, real).addSubtitle(subtitle);
        }

        @Implementation
        protected VirtualVideo addDewatermark(DewatermarkObject obj) {
            added.add(obj);
            return reflector(Direct.class, real).addDewatermark(obj);
        }

        @Implementation
        protected VirtualVideo addPIPMediaObject(MediaObject media) {
            added.add(media);
            return reflector(Direct.class, real).addPIPMediaObject(media);
        }

        @Implementation
        protected VirtualVideo setWatermark(Watermark watermark) {
            // Only the path is kept, since the draft test later checks that this file is gone.
            watermarkCopy = watermark.getPath();
            return reflector(Direct.class, real).setWatermark(watermark);
        }
    }

    /**
     * Methods marked Direct bypass the shadow; calling the plain method from a shadow would
     * re-enter the shadow instead.
     */
    @ForType(VirtualVideo.class)
    interface Direct {
        @org.robolectric.util.reflector.Direct
        VirtualVideo addCaption(CaptionObject obj);

        @org.robolectric.util.reflector.Direct
        VirtualVideo addSubtitle(CaptionLiteObject subtitle);

        @org.robolectric.util.reflector.Direct
        VirtualVideo addDewatermark(DewatermarkObject obj);

        @org.robolectric.util.reflector.Direct
        VirtualVideo addPIPMediaObject(MediaObject media);

        @org.robolectric.util.reflector.Direct
        VirtualVideo setWatermark(Watermark watermark);
    }

    private final ExportListener listener = new ExportListener() {
        @Override
        public void onExportStart() {
        }

        @Override
        public boolean onExporting(int progress, int max) {
            // Answers true on every progress tick; these tests look only at the end codes.
            return true;
        }

        @Override
        public void onExportEnd(int result, int extra, String info) {
            ends.add(result);
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        CoreHelper.initialize(app, new File(app.getFilesDir(), "sdk").getPath(), "app-id", "app-key", false);
        // 320x180 has the same 16:9 shape as the clip.
        File file = new File(app.getFilesDir(), "still.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        picture = file.getPath();
    }

    @After
    public void tearDown() {
        ShadowRecordingVideo.added.clear();
        ReflectionHelpers.setStaticField(CoreHelper.class, "initialized", false);
    }

    /** A 1280x720 video of 4 s, as the device's media reader sees it. */
    private ArrayList<Scene> scenes() throws Exception {
        File file = new File(app.getFilesDir(), "clip.mp4");
        // Rewritten on each call, so a test can delete the clip after building its scenes.
        Files.write(file.toPath(), new byte[300000]);
        DataSource source = DataSource.toDataSource(file.getPath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(file.getPath());
        // Copied into an ArrayList because List.of is immutable and the return type is ArrayList.
        return new ArrayList<>(List.of(scene));
    }

    private int rows(Uri uri) {
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            // A query on a removed row may give an empty cursor or null; both count as 0 rows.
            return cursor == null ? 0 : cursor.getCount();
        }
    }

    @Test
    public void draftGoesIntoTheAlbumAndItsRefusedRowIsDeleted() throws Exception {
        // With no folder and true here, the export goes to the media store; the loose-parts test
        // passes a folder and false and gets a file.
        ExportConfiguration config = new ExportConfiguration(720, 4000000, null, true);
        // The rectangle is in fractions of the frame: 0.8 to 1 on both axes is the bottom-right
        // fifth.
        config.setWatermark(picture, new RectF(0.8f, 0.8f, 1, 1));
        ShortVideoInfoImp draft = new ShortVideoInfoImp(scenes(), 16 / 9f, new UIConfiguration(), config);
        CaptionObject caption = new CaptionObject();
        draft.getWordInfoList().add(new WordInfo(caption));
        CaptionLiteObject frame1 = new CaptionLiteObject(app, picture);
        CaptionLiteObject frame2 = new CaptionLiteObject(app, picture);
        draft.getStickerList().add(new StickerInfo(new ArrayList<>(List.of(frame1, frame2))));
        // A sticker with no frames adds nothing to the timeline, as the recorded list shows.
        draft.getStickerList().add(new StickerInfo(null));
        DewatermarkObject blur = new DewatermarkObject(DewatermarkObject.Type.blur, null, new RectF(0, 0, 0.5f, 0.5f), 1, 0, 1);
        draft.getMOInfos().add(new MOInfo(blur));
        MediaObject collage = new MediaObject(app, picture);
        draft.getCollageInfos().add(new CollageInfo(collage));
        MediaObject watermark = new MediaObject(app, picture);
        draft.setWatermark(new CollageInfo(watermark));

        String path = new ExportHandler(app).export(new VirtualVideo(), draft, listener, true);

        // captions, the stickers' frames, the de-watermark area, the collages and the watermark
        assertEquals(Arrays.asList(caption, frame1, frame2, blur, collage, watermark), ShadowRecordingVideo.added);
        // The watermark spans the whole clip, from 0 to 4 s.
        assertEquals(0, watermark.getTimelineFrom(), 0.01);
        assertEquals(4, watermark.getTimelineTo(), 0.01);
        // the watermark is added for the export only, not to the draft
        assertEquals(1, draft.getCollageInfos().size());
        // written straight into the album; refused by the licence check, its row is removed
        assertTrue(path, path.startsWith("content://media/"));
        assertEquals(List.of(-401), ends);
        // Querying the returned content URI finds no row once the refused export has ended.
        assertEquals(0, rows(Uri.parse(path)));
        // the watermark picture scaled for the export was a temporary file
        String watermarkCopy = ShadowRecordingVideo.watermarkCopy;
        assertTrue(watermarkCopy.endsWith(".png"));
        // The scaled copy is gone after the export ends.
        assertFalse(new File(watermarkCopy).exists());
    }

    @Test
    public void loosePartsGoToAFileThatIsRemovedWhenRefused() throws Exception {
        File dir = new File(app.getFilesDir(), "out");
        // dir is not created by the test; the export places its file there.
        ExportConfiguration config = new ExportConfiguration(720, 4000000, dir.getPath(), false);
        ShortVideoInfoImp parts = new ShortVideoInfoImp(scenes(), 16 / 9f, new UIConfiguration(), config);

        // This overload takes the edit as separate parts; nulls and -1 fill the parts this test
        // leaves out.
        String path = new ExportHandler(app).export(parts.getSceneList(), parts, new UIConfiguration(), null, null,
                null, null, null, null, config, 16 / 9f, listener, false, null, null, null, -1, parts);

        assertEquals(dir.getPath(), new File(path).getParent());
        assertTrue(path.endsWith(".mp4"));
        assertEquals(List.of(-401), ends);
        // Refused, the written file is deleted, so only its path is left.
        assertFalse(new File(path).exists());
    }

    @Test
    public void aDraftWhoseMediaIsGoneIsNotExported() throws Exception {
        ShortVideoInfoImp draft = new ShortVideoInfoImp(scenes(), 16 / 9f, new UIConfiguration(),
                new ExportConfiguration());
        // Deleted after the draft is built, so the missing media is found at export time.
        new File(app.getFilesDir(), "clip.mp4").delete();
        assertThrows(InvalidArgumentException.class,
                () -> new ExportHandler(app).export(new VirtualVideo(), draft, listener, false));
        // The throw comes before any end code is reported.
        assertTrue(ends.isEmpty());
    }
}
