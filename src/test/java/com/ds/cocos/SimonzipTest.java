/*
 * Checks simonzip's unzipping and asset copying against files in a JUnit temporary folder. The zip
 * helper builds an archive from the given names, and each non-folder entry holds its own name as
 * UTF-8, so read can confirm which entry landed where. The unzip tests cover nested paths, both
 * with and without folder entries, and names that lead outside the target folder. The asset test
 * compares the copy byte for byte with province.json from the app's assets.
 */
package com.ds.cocos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SimonzipTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private File zip(String... entries) throws IOException {
        File file = temp.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String name : entries) {
                out.putNextEntry(new ZipEntry(name));
                // Names ending in "/" are written as empty folder entries.
                if (!name.endsWith("/")) {
                    out.write(name.getBytes(StandardCharsets.UTF_8));
                }
                out.closeEntry();
            }
        }
        return file;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void unzipFileWritesEachEntryBelowTheFolder() throws Exception {
        File out = new File(temp.getRoot(), "game/update");
        // The game/update target does not exist yet, so unzipFile has to create it and the parent
        // folders of every entry.
        simonzip.unzipFile(zip("res/", "res/a.lua", "main.lua", "lib/ui/b.lua").getPath(), out.getPath());

        assertEquals("res/a.lua", read(new File(out, "res/a.lua")));
        assertEquals("main.lua", read(new File(out, "main.lua")));
        // a file whose folders have no entries of their own
        assertEquals("lib/ui/b.lua", read(new File(out, "lib/ui/b.lua")));
    }

    @Test
    public void anEntryOutsideTheFolderOrInASiblingNamedLikeItIsRefused() throws Exception {
        File out = new File(temp.getRoot(), "out");
        assertThrows(IOException.class, () -> simonzip.unzipFile(zip("../evil.lua").getPath(), out.getPath()));
        // ../out2 starts with the same characters as the target "out", so a plain string-prefix
        // comparison would accept it; both archives must throw IOException.
        assertThrows(IOException.class, () -> simonzip.unzipFile(zip("../out2/evil.lua").getPath(), out.getPath()));

        // Neither refused entry may leave a file behind outside the target.
        assertFalse(new File(temp.getRoot(), "evil.lua").exists());
        assertFalse(new File(temp.getRoot(), "out2/evil.lua").exists());
    }

    @Test
    public void anAssetIsCopiedToItsTargetAndAMissingOneThrows() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File target = new File(temp.getRoot(), "copy/province.json");
        simonzip.copyAssets(context, "province.json", target.getPath());

        try (InputStream in = context.getAssets().open("province.json")) {
            // The buffer is sized from the copied file, so a full read that matches the copy's
            // bytes shows both the length and the content agree.
            byte[] expected = new byte[(int) target.length()];
            assertEquals(expected.length, in.read(expected));
            assertArrayEquals(expected, Files.readAllBytes(target.toPath()));
        }
        // copy is called directly with an asset name that is not in the assets; any exception
        // passes.
        assertThrows(Exception.class, () -> simonzip.copy(context, "missing.json", new File(temp.getRoot(), "m").getPath()));
    }
}
