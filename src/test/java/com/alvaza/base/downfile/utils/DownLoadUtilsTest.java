package com.alvaza.base.downfile.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import com.alvaza.base.http.MD5;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/**
 * The SDK's downloader against a server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class DownLoadUtilsTest {

    /**
     * A fresh temporary folder per test receives the targets and is deleted afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A new server per test instance; port 0 in setUp lets the system pick a free port.
     */
    private final MockWebServer server = new MockWebServer();
    private Context context;

    /** Records what the downloader reports, in order. */
    private static class Events implements IDownListener {
        final List<Integer> progress = new ArrayList<>();
        /**
         * Only the last final event is kept; each callback writes its kind, task id and detail,
         * e.g. "finished 7 /path".
         */
        String end;

        @Override
        public void Finished(int taskId, String path) {
            end = "finished " + taskId + " " + path;
        }

        @Override
        public void onProgress(int taskId, int value) {
            progress.add(value);
        }

        @Override
        public void Canceled(int taskId) {
            end = "canceled " + taskId;
        }

        /**
         * The task id arrives as a long here, unlike the other callbacks.
         */
        @Override
        public void onFailed(long taskId, int result) {
            end = "failed " + taskId + " " + result;
        }
    }

    @Before
    public void setUp() throws Exception {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Polls every 20 ms until a final event arrives or ms run out, running main-looper tasks each
     * round; on timeout it returns null, and the caller's equality check fails.
     */
    private static String await(Events events, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (events.end == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return events.end;
    }

    private static byte[] data(int size) {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            // Bytes cycle through 0..255 as i is truncated, so a shifted or lost chunk changes the
            // content.
            bytes[i] = (byte) i;
        }
        return bytes;
    }

    /** A 64 KiB body sent 8 KiB each 50 ms, so progress is seen on the way. */
    private static MockResponse slowBody(byte[] bytes) {
        // At 8 KiB per 50 ms, a 64 KiB body goes in 8 chunks over about 400 ms.
        return new MockResponse().setBody(new Buffer().write(bytes))
                .throttleBody(8 * 1024, 50, TimeUnit.MILLISECONDS);
    }

    @Test
    public void downloadsToTheGivenPathWithProgress() throws Exception {
        byte[] bytes = data(64 * 1024);
        server.enqueue(slowBody(bytes));
        File target = new File(folder.getRoot(), "clip.mp4");
        Events events = new Events();

        // The fourth argument is a full path, and the file is expected at exactly that path.
        new DownLoadUtils(context, 7, server.url("/clip.mp4").toString(), target.getAbsolutePath())
                .DownFile(events);

        assertEquals("finished 7 " + target.getAbsolutePath(), await(events, 10000));
        assertArrayEquals(bytes, Files.readAllBytes(target.toPath()));
        // No .io file is left beside the target once the download has finished.
        assertFalse(new File(target.getPath() + ".io").exists());
        assertFalse(events.progress.isEmpty());
        // Each progress value must be strictly greater than the one before, and the last at most
        // 100.
        for (int i = 1; i < events.progress.size(); i++) {
            assertTrue(events.progress.get(i) > events.progress.get(i - 1));
        }
        assertTrue(events.progress.get(events.progress.size() - 1) <= 100);
    }

    @Test
    public void followsARedirectAndNamesTheFileByTheMd5OfTheFinalUrlInDownloads() throws Exception {
        String finalUrl = server.url("/real.mp3").toString();
        server.enqueue(new MockResponse().setResponseCode(302).setHeader("Location", finalUrl));
        server.enqueue(new MockResponse().setBody("sound"));
        Events events = new Events();

        // Given "mp3" instead of a path, the file goes to the app's external Downloads folder,
        // named by the MD5 of the URL reached after the redirect plus "_.mp3".
        new DownLoadUtils(context, 3, server.url("/short").toString(), "mp3").DownFile(events);

        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        File expected = new File(dir, MD5.getMD5(finalUrl) + "_.mp3");
        assertEquals("finished 3 " + expected.getAbsolutePath(), await(events, 10000));
        assertEquals("sound", new String(Files.readAllBytes(expected.toPath()), "UTF-8"));
        // A .nomedia file is created in that folder as well.
        assertTrue(new File(dir, ".nomedia").exists());
        // Two requests: the 302, then the followed Location.
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void aRedirectWithoutALocationIsRetriedThenCanceled() throws Exception {
        // Three 302 answers with no Location header; after three requests the download ends as
        // canceled, not failed.
        for (int i = 0; i < 3; i++) {
            server.enqueue(new MockResponse().setResponseCode(302));
        }
        Events events = new Events();

        new DownLoadUtils(context, 12, server.url("/moved").toString(),
                new File(folder.getRoot(), "r").getAbsolutePath()).DownFile(events);
        assertEquals("canceled 12", await(events, 10000));
        assertEquals(3, server.getRequestCount());
    }

    @Test
    public void notFoundIsNotRetriedAndABadUrlIsRefused() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));
        server.enqueue(new MockResponse().setBody("never"));
        Events missing = new Events();
        Events bad = new Events();

        new DownLoadUtils(context, 4, server.url("/missing").toString(),
                new File(folder.getRoot(), "m").getAbsolutePath()).DownFile(missing);
        // A 404 cancels after one request, so the queued "never" body is not requested.
        assertEquals("canceled 4", await(missing, 10000));
        assertEquals(1, server.getRequestCount());

        // A file: URL is canceled without reaching the server; await waits at most 2 s.
        new DownLoadUtils(context, 5, "file:///etc/hosts", "txt").DownFile(bad);
        assertEquals("canceled 5", await(bad, 2000));
    }

    @Test
    public void cancelStopsTheDownloadAndLeavesNoFile() throws Exception {
        server.enqueue(new MockResponse().setBody(new Buffer().write(data(64 * 1024)))
                .throttleBody(1024, 100, TimeUnit.MILLISECONDS));
        File target = new File(folder.getRoot(), "big.bin");
        Events events = new Events();
        DownLoadUtils download = new DownLoadUtils(context, 9, server.url("/big").toString(),
                target.getAbsolutePath());

        download.DownFile(events);
        // takeRequest waits until the request reaches the server, and 300 ms more let some bytes
        // arrive before setCancel.
        server.takeRequest(5, TimeUnit.SECONDS);
        Thread.sleep(300);
        download.setCancel();

        assertEquals("canceled 9", await(events, 10000));
        // Neither the target nor its .io file remains after the cancel.
        assertFalse(target.exists());
        assertFalse(new File(target.getPath() + ".io").exists());
    }

    @Test
    public void offlineFailureIsReportedWithoutRetry() throws Exception {
        String url = server.url("/offline").toString();
        // The server is shut down after its URL is taken, so connections to that port fail.
        server.shutdown();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the end is reported as failed with RESULT_NET_UNCONNECTED, not as
        // canceled.
        shadowOf(cm).setActiveNetworkInfo(null);
        Events events = new Events();

        new DownLoadUtils(context, 11, url, new File(folder.getRoot(), "o").getAbsolutePath())
                .DownFile(events);

        assertEquals("failed 11 " + DownLoadUtils.RESULT_NET_UNCONNECTED, await(events, 5000));
    }
}
