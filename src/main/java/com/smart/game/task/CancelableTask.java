/*
 * Runnable whose run calls the subclass's execute unless cancel was called first; the optional tag
 * lets a manager find and cancel tasks by name.
 */
package com.smart.game.task;

public abstract class CancelableTask implements Runnable {
    protected abstract void execute();

    private boolean cancelled = false;
    private String tag = null;

    public CancelableTask() {
    }

    public CancelableTask(String tag) {
        this.tag = tag;
    }

    public void cancel() {
        this.cancelled = true;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Cancellation is checked once, before execute starts, so an execute that is already running
     * is not interrupted.
     */
    @Override
    public final void run() {
        if (cancelled) {
            return;
        }
        execute();
    }
}
