package com.alipay.apmobilesecuritysdk.f;

import android.os.Process;

final class c implements Runnable {
    final b a;

    c(b executor) {
        this.a = executor;
    }

    // Drains the queue until it is empty, then clears the worker so the next task starts a new one.
    // The queue is read and the worker cleared under the executor's lock, as a(Runnable) adds.
    @Override
    public final void run() {
        // Any exception ends the loop; tasks still queued run when the next a(Runnable) starts a
        // new worker.
        try {
            Process.setThreadPriority(0);

            while (true) {
                Runnable runnable;
                synchronized (this.a) {
                    if (this.a.c.isEmpty()) {
                        this.a.b = null;
                        return;
                    }
                    runnable = (Runnable) this.a.c.remove(0);
                }
                if (runnable != null) {
                    runnable.run();
                }
            }
        } catch (Exception e) {
        } finally {
            // Runs even after a failure, so a later submission always gets a fresh thread; a
            // worker that a later submission started already is left in place.
            synchronized (this.a) {
                if (this.a.b == Thread.currentThread()) {
                    this.a.b = null;
                }
            }
        }

    }
}
