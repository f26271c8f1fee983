/*
 * Part of the SVGAPlayer stand-in (SVGAPlayer-Android is not served from Maven Central): reads an
 * animation from assets, a stream or a URL (the URL on a worker thread) and reports on the main
 * thread: onError when the source can't be read or is empty, else onComplete with an entity. It
 * parses nothing (see SVGAVideoEntity).
 */
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class SVGAParser {
    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SVGAParser(Context context) {
        this.context = context;
    }

    public void decodeFromAssets(String name, ParseCompletion callback) {
        try (InputStream in = context.getAssets().open(name)) {
            decode(in, callback);
        } catch (IOException e) {
            mainHandler.post(callback::onError);
        }
    }

    public void decodeFromInputStream(InputStream inputStream, String cacheKey, ParseCompletion callback, boolean closeInputStream) {
        try {
            decode(inputStream, callback);
        } catch (IOException e) {
            mainHandler.post(callback::onError);
        } finally {
            if (closeInputStream) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                    // The animation is read already.
                }
            }
        }
    }

    public void decodeFromURL(URL url, ParseCompletion callback) {
        new Thread(() -> {
            try (InputStream in = url.openStream()) {
                decode(in, callback);
            } catch (IOException e) {
                mainHandler.post(callback::onError);
            }
        }, "svga-download").start();
    }

    private void decode(InputStream in, ParseCompletion callback) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        int size = bytes.size();
        mainHandler.post(size == 0 ? callback::onError : () -> callback.onComplete(new SVGAVideoEntity(size)));
    }
}
