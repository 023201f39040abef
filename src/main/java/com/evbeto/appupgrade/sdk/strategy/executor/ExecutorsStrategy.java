/*
 * Supplies the fixed pool that SDK jobs run on.
 */
package com.evbeto.appupgrade.sdk.strategy.executor;

import com.evbeto.appupgrade.impl.TaskExecutor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Default pool: TaskExecutor's pool, one thread for each kind of job (check, download, install).
 */
public class ExecutorsStrategy implements IExecutors {
    /**
     * Core and maximum are both 3 and the queue has no bound, so a fourth job waits for a free
     * thread instead of being rejected or getting a thread of its own.
     */
    private final ExecutorService executorService = new TaskExecutor.AfterExecuteThreadPool(3, 3, 0,
            TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

    @Override
    public ExecutorService getExecutorService() {
        return executorService;
    }
}
