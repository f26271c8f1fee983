package com.alvaza.internal.editor;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * One background thread, shared by the editor for callbacks that must not wait on the main
 * thread (such as frame-available on its surface textures).
 */
final class HandlerThreadHolder {

    private static HandlerThreadHolder instance;

    private final Handler handler;

    private HandlerThreadHolder() {
        HandlerThread thread = new HandlerThread("AlvaZa-Editor");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    static synchronized HandlerThreadHolder getInstance() {
        if (instance == null) {
            instance = new HandlerThreadHolder();
        }
        return instance;
    }

    Handler getHandler() {
        return handler;
    }
}
