/*
 * Checks TaskManager's queue with a single worker: a blocker task holds the only thread so later
 * tasks stay queued, which lets the tests observe how tags replace, find and cancel waiting tasks
 * before anything runs them. The task helper counts its runs, signals started on entry and then
 * waits on release, so each test unblocks everything by counting release down once, after which
 * every task sharing that latch runs straight through.
 */
package com.smart.game.task;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class TaskManagerTest {

    /**
     * Builds a task whose execute counts a run, counts started down and then waits up to five
     * seconds on release, so even a test that never releases frees the worker in the end.
     */
    private static CancelableTask task(String tag, final CountDownLatch started, final CountDownLatch release, final AtomicInteger runs) {
        return new CancelableTask(tag) {
            @Override
            protected void execute() {
                runs.incrementAndGet();
                started.countDown();
                try {
                    // An interrupt during the wait is swallowed and execute simply returns.
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            }
        };
    }

    @Test
    public void sameTagReplacesQueuedTaskAndFindByTagSeesQueuedOnes() throws Exception {
        // One thread, so while the blocker runs every later task waits in the queue.
        TaskManager manager = new TaskManager(1);
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        AtomicInteger blockerRuns = new AtomicInteger();
        AtomicInteger firstRuns = new AtomicInteger();
        AtomicInteger secondRuns = new AtomicInteger();

        manager.execute(task("blocker", started, release, blockerRuns));
        // Makes sure the blocker is inside execute before more tasks arrive; otherwise first could
        // start at once and the replacement check would race.
        assertTrue(started.await(5, TimeUnit.SECONDS));
        CancelableTask first = task("load", new CountDownLatch(1), release, firstRuns);
        manager.execute(first);
        assertSame(first, manager.findByTag("load"));

        CountDownLatch secondStarted = new CountDownLatch(1);
        CancelableTask second = task("load", secondStarted, release, secondRuns);
        manager.execute(second); // cancels the queued task of the same tag
        assertSame(second, manager.findByTag("load"));

        release.countDown();
        // With one worker, first would have run before second if it were still queued, so its
        // count staying at zero shows it was dropped.
        assertTrue(secondStarted.await(5, TimeUnit.SECONDS));
        assertEquals(0, firstRuns.get());
        assertEquals(1, secondRuns.get());
        // An unknown tag gives null rather than throwing.
        assertNull(manager.findByTag("nothing"));
    }

    @Test
    public void cancelByTagStopsQueuedTaskOnly() throws Exception {
        TaskManager manager = new TaskManager(1);
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        AtomicInteger runningRuns = new AtomicInteger();
        AtomicInteger queuedRuns = new AtomicInteger();
        manager.execute(task("running", started, release, runningRuns));
        assertTrue(started.await(5, TimeUnit.SECONDS));
        manager.execute(task("queued", new CountDownLatch(1), release, queuedRuns));

        manager.cancelByTag("queued");
        manager.cancelByTag("running"); // already inside execute: not stopped
        assertNull(manager.findByTag("queued"));
        release.countDown();

        CountDownLatch after = new CountDownLatch(1);
        // A null-tag task queued behind the others works as a fence: once it starts, the cancelled
        // task would already have run had it stayed queued.
        manager.execute(task(null, after, release, new AtomicInteger()));
        assertTrue(after.await(5, TimeUnit.SECONDS));
        assertEquals(1, runningRuns.get());
        assertEquals(0, queuedRuns.get());
    }
}
