/*
 * Runs StartRunner over a script file named by the "script" system property, capturing everything
 * it prints. A lua line is expected to be echoed with "> " and answered with "= " and the call's
 * result. A shot line is expected to write a PNG to the given file.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class StartRunnerTest {
    @Test
    public void aLuaLineIsAnsweredWithWhatTheGameReceives() throws Exception {
        File script = File.createTempFile("start", ".txt");
        File shot = File.createTempFile("shot", ".png");
        try (FileWriter writer = new FileWriter(script)) {
            // Two commands, one per line: a static Java call with argument 3, and a screenshot to
            // the temp file.
            writer.write("lua com.ds.utils.PermissionUtil isPermissonOpened 3\nshot " + shot + "\n");
        }
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream console = System.out;
        System.setProperty("script", script.getPath());
        System.setOut(new PrintStream(printed, true));
        try {
            new StartRunner().run();
        } finally {
            System.setOut(console);
            System.clearProperty("script");
        }

        String out = printed.toString();
        // The echo of the line and its answer must come out in order, with true as the call's
        // result.
        assertTrue(out, out.contains("> lua com.ds.utils.PermissionUtil isPermissonOpened 3\n= true\n"));
        byte[] png = Files.readAllBytes(shot.toPath());
        // A PNG starts with byte 0x89 followed by 'P', so this confirms a real PNG was written.
        assertEquals((byte) 0x89, png[0]);
        assertEquals('P', png[1]);
    }
}
