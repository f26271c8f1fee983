package com.alipay.apmobilesecuritysdk.f;

import android.os.Process;

final class c implements Runnable {
    final b a;

    c(b executor) {
        this.a = executor;
    }

    // Drains the queue until it is empty, then clears the worker so the next task starts a new one
    @Override
    public final void run() {
        // Any exception ends the loop; tasks still queued run when the next a(Runnable) starts a
        // new worker.
        try {
            Process.setThreadPriority(0);

            while (this.a.c.isEmpty() == false) {
                Runnable runnable = (Runnable) this.a.c.get(0);
                this.a.c.remove(0);
                if (runnable != null) {
                    runnable.run();
                }
            }
        } catch (Exception e) {
        } finally {
            // Runs even after a failure, so a later submission always gets a fresh thread.
            this.a.b = null;
        }

    }
}
