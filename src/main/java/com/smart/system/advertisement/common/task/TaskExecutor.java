/*
 * A process-wide executor for the ad SDK's background work. Every caller reaches the one
 * TaskManager through getInstance, and submit passes each CancelableTask straight to it.
 */
package com.smart.system.advertisement.common.task;

import com.smart.game.task.CancelableTask;
import com.smart.game.task.TaskManager;

/**
 * 广告 SDK 的后台任务：配置刷新和 API 广告请求。A submitted task cancels a queued one of the same tag.
 */
public final class TaskExecutor {

    private static final TaskExecutor sInstance = new TaskExecutor();

    private final TaskManager mTaskManager = new TaskManager(2);

    private TaskExecutor() {
    }

    public static TaskExecutor getInstance() {
        return sInstance;
    }

    public void submit(CancelableTask task) {
        mTaskManager.execute(task);
    }
}
