/*
 * Checks the executor that b.a() returns. Twenty tasks are submitted while the first is held. They
 * must all run on a single thread in submission order. A task that throws must not stop later
 * work. After field b becomes null, a new task must still run.
 */
package com.alipay.apmobilesecuritysdk.f;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The security SDK's executor: queued tasks run in order, one after another, on one worker. */
@RunWith(RobolectricTestRunner.class)
public class BTest {
    @Test
    public void queuedTasksRunInOrderOnOneWorkerAndOneAfterAFailureStillRuns() throws Exception {
        b executor = b.a();
        List<Integer> order = Collections.synchronizedList(new ArrayList<>());
        Set<Thread> workers = Collections.synchronizedSet(new HashSet<>());
        // Task 0 waits on this latch, so the other nineteen tasks queue behind it before any of
        // them can run.
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(20);
        for (int i = 0; i < 20; i++) {
            int n = i;
            executor.a(() -> {
                try {
                    if (n == 0) {
                        release.await();
                    }
                } catch (InterruptedException e) {
                    // Restores the interrupt flag. The task still records itself, so the counts
                    // below stay complete.
                    Thread.currentThread().interrupt();
                }
                workers.add(Thread.currentThread());
                order.add(n);
                done.countDown();
            });
        }
        // A failing task ends the worker; the next task starts a new one.
        executor.a(() -> {
            throw new IllegalStateException("task failed");
        });
        // Released only after all twenty-one tasks, the throwing one included, are queued.
        release.countDown();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(1, workers.size());
        for (int i = 0; i < 20; i++) {
            assertEquals(i, (int) order.get(i));
        }

        // Polls at most 500 times at 10 ms each, about 5 s, for b to become null before submitting
        // again.
        for (int i = 0; i < 500 && executor.b != null; i++) {
            Thread.sleep(10);
        }
        CountDownLatch later = new CountDownLatch(1);
        executor.a(later::countDown);
        assertTrue(later.await(5, TimeUnit.SECONDS));
    }
}
