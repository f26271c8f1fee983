package com.alvaza.base.lib.utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens plain URL connections for the downloader.
 */
public final class HttpUtils {

    private HttpUtils() {
    }

    /**
     * An unconnected HttpURLConnection (HttpsURLConnection for https) for url.
     */
    public static HttpURLConnection getHttpUrlConnection(String url) throws IOException {
        return (HttpURLConnection) new URL(url).openConnection();
    }
}
