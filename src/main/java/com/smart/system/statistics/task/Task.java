/*
 * Base for cancellable work items: run() skips doWork() when cancel() was called first, and the
 * optional tag lets a scheduler find and cancel pending tasks of the same kind.
 */
package com.smart.system.statistics.task;

/**
 * 任务基类 所有任务都是继承该类，执行任务的逻辑在 doWork()方法里面
 */
public abstract class Task implements Runnable {

    /**
     * 是否取消了这个任务，默认false
     */
    private boolean cancelled = false;

    /*** 用于从等待队列中取消任务时判断的标记 */
    private String tag = null;

    public Task() {
    }

    public Task(String tag) {
        this.tag = tag;
    }

    protected abstract void doWork();

    public void cancel() {
        this.cancelled = true;
    }

    public String getTag() {
        return this.tag;
    }

    @Override
    public final void run() {
        if (cancelled) {
            return;
        }
        doWork();
    }
}
