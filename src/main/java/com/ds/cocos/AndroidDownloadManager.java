/*
 * Downloads a URL to a file in the app's external "download" folder, or the internal one when
 * external storage is unavailable, naming the file after the URL's last path segment. download()
 * runs on the calling thread. It reports onPrepare, then either onSuccess with the absolute path
 * or onFailed with the error. Each report is posted to the main thread through the handler, and
 * only when a listener is set. A non-2xx response or any exception removes the file at the target
 * path.
 */
package com.ds.cocos;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL into the app's "download" folder. download() blocks, so it is called off the
 * main thread; the listener is called on the main thread.
 */
public class AndroidDownloadManager {
    private final Context context;
    private final String url;
    private AndroidDownloadManagerListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    public AndroidDownloadManager(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public AndroidDownloadManager setListener(AndroidDownloadManagerListener listener) {
        this.listener = listener;
        return this;
    }

    public void download() {
        post(() -> listener.onPrepare());
        HttpURLConnection connection = null;
        File dir = context.getExternalFilesDir("download");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "download");
        }
        String name = Uri.parse(url).getLastPathSegment();
        // Without a last segment, e.g. a URL ending in "/", the name falls back to a timestamped
        // one.
        File file = new File(dir, name == null || name.isEmpty() ? "download_" + System.currentTimeMillis() : name);
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                // read returns -1 at end of stream, so the loop copies buffered chunks until then.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            String path = file.getAbsolutePath();
            post(() -> listener.onSuccess(path));
        } catch (Exception e) {
            // Removes any partly written file, and also a file already there under the same name
            // if the failure came before writing.
            file.delete();
            post(() -> listener.onFailed(e));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void post(Runnable r) {
        if (listener != null) {
            main.post(r);
        }
    }

    public interface AndroidDownloadManagerListener {
        void onPrepare();

        void onSuccess(String path);

        void onFailed(Throwable e);
    }
}
