/*
 * Checks that a zipped theme is registered through CoreHelper, found again by its id and turned
 * into media items. The theme's config.json may use either of two layouts: one with "ver":1 and
 * piantou, middle and end sections, or one with "theme", "lt" and "mid". It also checks that
 * fonts, custom filters and the placeholder path are kept by the core and that fonts are dropped
 * again on recycle. setUp initialises the core under the app's files directory. tearDown recycles
 * it and clears the static initialized flag, so nothing registered in one test reaches the next.
 * The zip helper builds the input archives, and kinds reduces the resulting media lists to
 * comparable strings.
 */
package com.alvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alvaza.filter.effect.ShaderEffect;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.MediaItem;
import com.alvaza.models.MVInfo;
import com.alvaza.models.VisualCustomFilter;
import com.alvaza.models.theme.ThemeInfo2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Themes (MV) registered from a zip in the config.json formats 0 and 1, and the fonts, custom
 * filters and placeholder picture the core keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Every test needs an initialised core, since registerMV, registerTTF and the filter calls
        // are all made against it; the same ids, key and false flag are used in each test class
        // here.
        CoreHelper.initialize(app, new File(app.getFilesDir(), "sdk").getPath(), "app-id", "app-key", false);
    }

    @After
    public void tearDown() {
        // recycle first drops what the test registered; the initialized flag is static and
        // survives within Robolectric's sandbox, so it is then cleared by reflection for the next
        // setUp.
        CoreHelper.recycle(false);
        ReflectionHelpers.setStaticField(CoreHelper.class, "initialized", false);
    }

    /** A theme zip: config.json and media files of the given seconds (at the stand-in's 1.2 Mbit/s). */
    private String zip(String name, String config, String... media) throws Exception {
        // FileOutputStream truncates an existing file, so the first test can rebuild and register
        // the same archive a second time.
        File file = new File(app.getFilesDir(), name + ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            // Every entry sits under a folder named after the theme, e.g. party/config.json and
            // party/head.mp4.
            out.putNextEntry(new ZipEntry(name + "/config.json"));
            out.write(config.getBytes(StandardCharsets.UTF_8));
            for (String path : media) {
                out.putNextEntry(new ZipEntry(name + "/" + path));
                // Each media entry is 150000 zero bytes, which is 1,200,000 bits: one second at
                // 1.2 Mbit/s.
                out.write(new byte[150000]);
            }
        }
        return file.getPath();
    }

    /**
     * Turns each item into its class's simple name plus the file name of its path, e.g.
     * "VideoObject head.mp4", so the assertions check kind and order without depending on full
     * paths.
     */
    private static List<String> kinds(List<MediaItem> items) {
        List<String> kinds = new ArrayList<>();
        for (MediaItem item : items) {
            kinds.add(item.getClass().getSimpleName() + " " + new File(item.getPath()).getName());
        }
        return kinds;
    }

    @Test
    public void aVersionOneThemeIsRegisteredAndBecomesMedia() throws Exception {
        String config = "{\"ver\":1,\"name\":\"Party\","
                + "\"piantou\":{\"video\":[{\"begintime\":0,\"duration\":1.5,\"src\":\"head.mp4\",\"music\":\"head.mp3\"}]},"
                + "\"middle\":{\"backgrounds\":[{\"begintime\":0,\"duration\":2,\"src\":\"bg.mp4\"}]},"
                + "\"end\":{\"video\":[{\"begintime\":0,\"duration\":0.5,\"src\":\"tail.mp4\",\"music\":\"tail.mp3\"}]},"
                + "\"music\":{\"fileName\":\"song.mp3\",\"begintime\":0,\"duration\":3}}";
        // The config gives a 1.5 s head video, a 2 s middle background, a 0.5 s end video and 3 s
        // of music; the head and end durations come back on the MVInfo.
        MVInfo info = CoreHelper.registerMV(zip("party", config, "head.mp4", "head.mp3", "bg.mp4", "tail.mp4",
                "tail.mp3", "song.mp3"));
        assertEquals("Party", info.getName());
        assertEquals(1.5f, info.getHeadDuration(), 0.001f);
        assertEquals(0.5f, info.getLastDuration(), 0.001f);
        ThemeInfo2 theme = CoreHelper.getCurrentMV(info.getId());
        assertNotNull(theme);

        // With the flags false, true and 60, every audio item is expected to carry factor 0;
        // compare the version-zero test, where false, false, 60 leaves 60 on the music.
        List<MediaItem> items = theme.toMediaObjects(false, true, 60);
        // the head and tail videos (the background is an overlay, not listed), then the music
        assertEquals(List.of("VideoObject head.mp4", "VideoObject tail.mp4", "AudioObject song.mp3"), kinds(items));
        for (MediaItem item : items) {
            if (item instanceof AudioObject) {
                assertEquals(0, ((AudioObject) item).getFactor());
            }
        }
        // registered again: the same theme, listed once
        assertEquals(info.getId(), CoreHelper.registerMV(zip("party", config, "head.mp4", "head.mp3", "bg.mp4",
                "tail.mp4", "tail.mp3", "song.mp3")).getId());
    }

    @Test
    public void aVersionZeroThemeIsRegistered() throws Exception {
        // A version-zero config has no ver key: the name sits under theme, two pictures are listed
        // in lt.bgArry, the background is under mid, the music path is under music.src rather than
        // music.fileName, and a separate sound file is named.
        String config = "{\"theme\":\"Old\",\"lt\":{\"bgArry\":[\"a.png\",\"b.png\"]},"
                + "\"mid\":{\"backgrounds\":[{\"begintime\":0,\"duration\":2,\"src\":\"bg.mp4\"}]},"
                + "\"music\":{\"src\":\"song.mp3\",\"begintime\":0,\"duration\":3},\"sound\":\"click.mp3\"}";
        // Only the background and the two audio files go into the zip; a.png and b.png are named
        // by the config alone, yet still come back as tags.
        MVInfo info = CoreHelper.registerMV(zip("old", config, "bg.mp4", "song.mp3", "click.mp3"));
        assertEquals("Old", info.getName());
        ThemeInfo2 theme = CoreHelper.getCurrentMV(info.getId());
        List<MediaItem> items = theme.toMediaObjects(false, false, 60);
        // With the second flag false the list holds only audio, the music then the sound, and no
        // video item although the config has a background.
        assertEquals(List.of("AudioObject song.mp3", "AudioObject click.mp3"), kinds(items));
        assertEquals(60, ((AudioObject) items.get(0)).getFactor());
        // Tags are compared by file name only, since only the names are fixed by the config.
        assertEquals(List.of("a.png", "b.png"), List.of(new File(theme.getTags().get(0)).getName(),
                new File(theme.getTags().get(1)).getName()));
        // No theme is registered under DEFAULT_MV_ID, so that lookup gives null even after another
        // theme was registered.
        assertNull(CoreHelper.getCurrentMV(CoreHelper.DEFAULT_MV_ID));
    }

    @Test
    public void fontsFiltersAndPlaceholderAreKept() throws Exception {
        // 64 zero bytes are enough here; the test checks paths and caching, not the font's
        // content.
        File font = new File(app.getFilesDir(), "title.ttf");
        Files.write(font.toPath(), new byte[64]);
        CoreHelper.registerTTF("title", font.getPath());
        // Registering a path to a file that does not exist throws nothing, but getTTF then answers
        // null for that name.
        CoreHelper.registerTTF("empty", new File(app.getFilesDir(), "none.ttf").getPath());
        assertEquals(font.getPath(), CoreHelper.getTTF("title"));
        assertNull(CoreHelper.getTTF("empty"));
        // Two lookups of the same path give the very same object, so typefaces are cached by path.
        assertSame(CoreHelper.getTTFace(font.getPath()), CoreHelper.getTTFace(font.getPath()));

        VisualCustomFilter filter = new VisualCustomFilter(new ShaderEffect());
        // Shader-object ids start at 512, and registering the same filter object again returns the
        // same id.
        int id = CoreHelper.registerCustomFilter(app, filter);
        assertTrue(id >= 512);
        assertEquals(id, CoreHelper.registerCustomFilter(app, filter));
        File shader = new File(app.getFilesDir(), "warm.glsl");
        Files.write(shader.toPath(), "void main() {}".getBytes(StandardCharsets.UTF_8));
        // A shader read from a file gets an id from the lower range instead.
        int fileId = CoreHelper.registerCustomFilter(app, shader.getPath());
        // file shaders take the ids 256..511, shader objects those from 512
        assertTrue(fileId >= 256 && fileId < 512);
        // Unregistering answers true the first time and false once the id is gone;
        // unregisterAllCustomFilters still answers true with the file shader left.
        assertTrue(CoreHelper.unregisterCustomFilter(id));
        assertFalse(CoreHelper.unregisterCustomFilter(id));
        assertTrue(CoreHelper.unregisterAllCustomFilters());

        // The path is stored as given; the font file serves here, so no check that it is a picture
        // is involved.
        CoreHelper.setMediaPlaceHolderPath(font.getPath());
        assertEquals(font.getPath(), CoreHelper.getMediaPlaceHolderPath());
        // recycle clears the registered fonts; tearDown recycles once more after this.
        CoreHelper.recycle(false);
        assertNull(CoreHelper.getTTF("title"));
    }
}
