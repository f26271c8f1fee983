package com.alvaza.base.lib.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SDK's background threads: {@link #execute} runs long jobs (downloads) on a bounded pool,
 * {@link #executeEx} short jobs (saves, parsing) on a growing pool.
 */
public final class ThreadPoolUtils {

    private static final AtomicInteger COUNTER = new AtomicInteger();
    private static final ThreadFactory FACTORY = r -> new Thread(r, "AlvaZa pool:" + COUNTER.getAndIncrement());
    private static final ExecutorService LONG_POOL = Executors.newFixedThreadPool(5, FACTORY);
    private static final ExecutorService SHORT_POOL = Executors.newCachedThreadPool(FACTORY);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ThreadPoolUtils() {
    }

    public static void execute(Runnable runnable) {
        LONG_POOL.execute(runnable);
    }

    public static void executeEx(Runnable runnable) {
        SHORT_POOL.execute(runnable);
    }

    /**
     * Runs onBackground on the pool, then onEnd on the main thread.
     */
    public static void executeEx(final ThreadPoolRunnable runnable) {
        SHORT_POOL.execute(() -> {
            try {
                runnable.onBackground();
            } finally {
                MAIN.post(runnable::onEnd);
            }
        });
    }

    /**
     * A job in two halves: {@link #onBackground} on a pool thread, then {@link #onEnd} on the main
     * thread.
     */
    public abstract static class ThreadPoolRunnable {

        public abstract void onBackground();

        public abstract void onEnd();
    }
}
