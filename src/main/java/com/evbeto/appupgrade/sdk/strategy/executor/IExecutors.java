/*
 * Lets the thread pool that runs SDK jobs be swapped for another ExecutorService.
 */
package com.evbeto.appupgrade.sdk.strategy.executor;

import java.util.concurrent.ExecutorService;

/**
 * The pool the SDK's jobs run on (AsyncWorkService).
 */
public interface IExecutors {
    ExecutorService getExecutorService();
}
