package com.alvaza.base.http;

import android.os.Handler;
import android.os.Looper;

/**
 * Receives the outcome of one {@link AsyncHttpClient} request on the looper of the thread that
 * created it (the main looper when that thread has none). A cancelled request reports nothing.
 */
public class AsyncHttpResponseHandler {

    private final Handler handler;

    public AsyncHttpResponseHandler() {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    /**
     * A 2xx reply with its body.
     */
    public void onSuccess(int statusCode, String content) {
    }

    /**
     * Any other reply (statusCode and body), or no reply (statusCode 0, error set).
     */
    public void onFailure(int statusCode, Throwable error, String content) {
    }

    void sendSuccess(final int statusCode, final String content) {
        handler.post(() -> onSuccess(statusCode, content));
    }

    void sendFailure(final int statusCode, final Throwable error, final String content) {
        handler.post(() -> onFailure(statusCode, error, content));
    }
}
