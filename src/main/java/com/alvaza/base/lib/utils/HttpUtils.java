package com.alvaza.base.lib.utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;

/**
 * Opens URL connections for the downloader through OkHttp, the engine behind Android's own
 * HttpURLConnection, so they behave alike on a device and on the JVM (e.g. a GET in chunked
 * streaming mode sends no body).
 */
public final class HttpUtils {

    private static final OkUrlFactory FACTORY = new OkUrlFactory(new OkHttpClient());

    private HttpUtils() {
    }

    /**
     * An unconnected connection for url (http or https).
     */
    @SuppressWarnings("deprecation")
    public static HttpURLConnection getHttpUrlConnection(String url) throws IOException {
        return FACTORY.open(new URL(url));
    }
}
