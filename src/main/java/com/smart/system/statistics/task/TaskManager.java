/*
 * Holds one process-wide scheduler with a single worker thread, so submitted tasks run one at a
 * time in submission order. Scheduling errors are printed and dropped.
 */
package com.smart.system.statistics.task;

/**
 * 任务管理类
 * 用于初始化一个任务调度器，往里面提交任务
 */
public final class TaskManager {
    private static TaskManager instance = new TaskManager();

    private TaskScheduler scheduler = new TaskScheduler(1);

    private TaskManager() {
    }

    public static TaskManager getInstance() {
        return instance;
    }

    /**
     * 提交任务
     *
     * @param task 待调度的任务
     */
    public void submit(Task task) {
        try {
            scheduler.schedule(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
