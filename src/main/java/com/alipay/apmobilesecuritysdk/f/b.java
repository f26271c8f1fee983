package com.alipay.apmobilesecuritysdk.f;

import java.util.LinkedList;

// Runs queued tasks one after another on a single worker thread, started on demand
public final class b {
    Thread b = null;
    LinkedList<Runnable> c = null;

    public b() {
        this.c = new LinkedList<Runnable>();
    }

    private static b a = new b();

    public static b a() {
        return a;
    }

    /**
     * Queues the task and starts a worker only when none is running; the worker clears b once the
     * queue drains.
     */
    public synchronized final void a(Runnable runnable) {
        this.c.add(runnable);
        if (b == null) {
            b = new Thread(new c(this));
            b.start();
        }
    }

}
