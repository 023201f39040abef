/*
 * Replaces, through reflection, the static state that the statistics SDK keeps between tests.
 */
package com.smart.system.statistics;

import com.smart.system.statistics.task.LogWriterThread;

import java.lang.reflect.Field;

/**
 * The SDK's writer thread is a process-wide singleton holding the first context it was given. Under
 * Robolectric each test has a new application, and an event a previous test left queued is written
 * through the old one after its teardown, which kills the thread. Tests that read statistics start
 * with a fresh writer.
 */
public final class StatisticsTestSupport {
    private StatisticsTestSupport() {
    }

    /**
     * The static instance is cleared before the old thread quits, so the next getInstance builds a
     * new writer. sLog is nulled as well, so StatisticsSdk does not keep its old value.
     */
    public static void freshWriter() throws Exception {
        Field instance = LogWriterThread.class.getDeclaredField("instance");
        instance.setAccessible(true);
        LogWriterThread old = (LogWriterThread) instance.get(null);
        instance.set(null, null);
        if (old != null) {
            old.quit();
        }
        Field sLog = StatisticsSdk.class.getDeclaredField("sLog");
        sLog.setAccessible(true);
        sLog.set(null, null);
    }
}
