/*
 * Runs Task objects on a fixed-size thread pool and keeps its own list of tasks that are queued or
 * running, so they can be cancelled by tag or all at once. submit first cancels any tracked task
 * with the same tag, then records the new one and hands it to the pool. When a worker finishes a
 * task, the pool's afterExecute hook calls the listener, which drops that task from the list.
 * Every read or write of the list locks on the list itself, because pool workers and callers touch
 * it from different threads.
 */
package com.evbeto.appupgrade.impl;

import com.smart.system.statistics.task.Task;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
    /**
     * Built with equal core and maximum size and an unbounded queue, so at most threadNum tasks
     * run at once and the rest wait in order.
     */
    private AfterExecuteThreadPool executor;
    private BlockingQueue<Runnable> workQueue;
    /**
     * A task leaves this list when it finishes, or when it is cancelled before a worker has taken
     * it.
     */
    private ArrayList<Task> tasks = new ArrayList<Task>();
    private AfterExecuteListener finishListener = new AfterExecuteListener() {

        @Override
        public void onTaskFinished(Runnable r) {
            synchronized (tasks) {
                // Runs on the worker thread after the task returns or throws. execute passes the
                // same object on to afterExecute, so this equals-based removal finds it.
                tasks.remove(r);
            }
        }

    };
    public TaskExecutor(int threadNum) {
        BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
        AfterExecuteThreadPool executor = new AfterExecuteThreadPool(threadNum, threadNum, 0, TimeUnit.MILLISECONDS,
                workQueue);
        // These locals shadow the fields; init stores them and attaches the finish listener.
        init(workQueue, executor);
    }

    public void cancelAll() {
        synchronized (tasks) {
            // walk backwards so removing a task does not skip the next one
            for (int i = tasks.size() - 1; i >= 0; i--) {
                Task task = tasks.get(i);
                if (task != null) {
                    task.cancel();
                    // Removal succeeds only while the task still waits in the queue. A task that
                    // is already running stays in the list until the listener removes it.
                    boolean success = workQueue.remove(task);
                    if (success) {
                        tasks.remove(task);
                    }
                }
            }
        }
    }

    public void submit(Task task) {
        if (task == null) {
            return;
        }
        // A null tag cancels nothing. Otherwise the new task replaces any tracked task with the
        // same tag: submitting a second "check" task cancels the first.
        cancelByTag(task.getTag());
        synchronized (tasks) {
            tasks.add(task);
        }
        // The task must be added before execute. A fast task could otherwise finish before it was
        // added, the listener would find nothing to remove, and the task would stay in the list
        // for good.
        executor.execute(task);
    }

    public void cancelByTag(String tag) {
        if (tag == null) {
            return;
        }
        synchronized (tasks) {
            for (int i = tasks.size() - 1; i >= 0; i--) {
                Task task = tasks.get(i);
                // A null taskTag never matches, because equals is called on the non-null argument.
                String taskTag = task.getTag();
                if (tag.equals(taskTag)) {
                    // cancelTask locks the list again, which is allowed because Java monitors are
                    // reentrant. Removing an entry here leaves lower indices in place, so the
                    // backward loop still visits each remaining task.
                    cancelTask(task);
                }
            }
        }
    }

    /**
     * Being final, it cannot be overridden by a subclass while the constructor is calling it.
     */
    public final void init(BlockingQueue<Runnable> workQueue, AfterExecuteThreadPool executor) {
        this.workQueue = workQueue;
        this.executor = executor;
        executor.setListener(finishListener);
    }

    public void cancelTask(Task task) {
        if (task == null) {
            return;
        }
        // cancel is called whatever state the task is in. Only a task still in the queue is also
        // pulled out of the pool and the list.
        task.cancel();
        boolean success = workQueue.remove(task);
        if (success) {
            synchronized (tasks) {
                tasks.remove(task);
            }
        }
    }

    public static class AfterExecuteThreadPool extends ThreadPoolExecutor {
        private AfterExecuteListener listener;
        public AfterExecuteThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                BlockingQueue<Runnable> workQueue) {
            super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
        }

        public void setListener(AfterExecuteListener listener) {
            this.listener = listener;
        }

        /**
         * ThreadPoolExecutor calls this hook on the worker thread after each task, with t holding
         * any uncaught exception. The null check covers a pool that has no listener set.
         */
        @Override
        protected void afterExecute(Runnable r, Throwable t) {
            super.afterExecute(r, t);
            if (listener != null) {
                listener.onTaskFinished(r);
            }
        }
    }

    public static interface AfterExecuteListener {
        public void onTaskFinished(Runnable r);
    }
}
