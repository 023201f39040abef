/*
 * Runs CancelableTasks on a fixed-size thread pool and keeps a list of submitted tasks that have
 * not yet finished or been removed, so they can be found or cancelled by tag. execute first
 * cancels any listed task with the same non-null tag, then records the new task and submits it.
 * The pool's afterExecute hook calls removalListener, which drops each finished task from the
 * list. cancelTask removes a task from the list only when it was still queued; a running task is
 * removed when it ends.
 */
package com.smart.game.task;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 任务管理
 */
public class TaskManager {
    public interface TaskListener {
        /**
         * 任务完成的回调
         */
        void onTaskFinished(Runnable task);
    }

    /**
     * Guarded by its own monitor; every access, including the removal that removalListener
     * performs on pool threads, synchronizes on it.
     */
    private ArrayList<CancelableTask> tasks = new ArrayList<>();
    private TaskListener removalListener = new TaskListener() {
        @Override
        public void onTaskFinished(Runnable task) {
            synchronized (tasks) {
                tasks.remove(task);
            }
        }
    };

    private TaskThreadPool executor;
    private BlockingQueue<Runnable> workQueue;

    /**
     * Core and maximum sizes are both threadCount and the queue is unbounded, so at most
     * threadCount tasks run at once and the rest wait in order. For example, with 2 threads a
     * third task waits until one of the first two finishes.
     */
    public TaskManager(int threadCount) {
        BlockingQueue<Runnable> blockingQueue = new LinkedBlockingQueue<Runnable>();
        initExecutor(blockingQueue,
                new TaskThreadPool(threadCount,
                        threadCount,
                        0L,
                        TimeUnit.MILLISECONDS,
                        blockingQueue));
    }

    /**
     * The task is listed before it is handed to the pool, so afterExecute's removal always finds
     * it even if a worker finishes it immediately.
     */
    public void execute(CancelableTask task) {
        if (task == null) {
            return;
        }
        //在tag不为空的情况下，先取消同tag的任务
        cancelByTag(task.getTag());
        synchronized (tasks) {
            tasks.add(task);
        }
        executor.execute(task);
    }

    /**
     * Walks backward because cancelTask may remove the current element from tasks, and walking
     * forward would then skip the next entry. The monitor is reentrant, so the nested synchronize
     * inside cancelTask is allowed.
     */
    public void cancelByTag(String tag) {
        if (tag == null) {
            return;
        }
        synchronized (tasks) {
            for (int i = tasks.size() - 1; i >= 0; i--) {
                CancelableTask task = tasks.get(i);
                String taskTag = task.getTag();
                if (tag.equals(taskTag)) {
                    this.cancelTask(task);
                }
            }
        }
    }

    /**
     * workQueue must be the same queue the pool was built with, or the queue removal in cancelTask
     * has no effect.
     */
    public void initExecutor(BlockingQueue<Runnable> blockingQueue,
                             TaskThreadPool pool) {
        workQueue = blockingQueue;
        executor = pool;
        executor.setListener(removalListener);
    }

    /**
     * Returns the earliest-listed match, which may already be cancelled but still running; a null
     * tag or no match gives null.
     */
    public CancelableTask findByTag(String tag) {
        if (tag == null) {
            return null;
        }
        synchronized (tasks) {
            for (int i = 0; i < tasks.size(); i++) {
                CancelableTask task = tasks.get(i);
                String taskTag = task.getTag();
                if (tag.equals(taskTag)) {
                    return task;
                }
            }
        }
        return null;
    }

    /**
     * The flag is set first, so a worker that dequeues the task before the queue removal still
     * skips execute. If the queue removal succeeds the task never runs, so afterExecute will not
     * clean it up, and it is removed from the list here instead.
     */
    public void cancelTask(CancelableTask task) {
        if (task == null) {
            return;
        }
        task.cancel();
        boolean fromQueue = workQueue.remove(task);
        if (fromQueue) {
            synchronized (tasks) {
                tasks.remove(task);
            }
        }
    }


    public static class TaskThreadPool extends ThreadPoolExecutor {
        private TaskListener listener;

        public TaskThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
            super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
        }

        public void setListener(TaskListener l) {
            this.listener = l;
        }

        /**
         * Runs on the worker thread after each task, including a cancelled task whose run returned
         * early and a task whose execute threw.
         */
        @Override
        protected void afterExecute(Runnable r, Throwable t) {
            super.afterExecute(r, t);
            TaskListener l = listener;
            if (l != null) {
                l.onTaskFinished(r);
            }
        }
    }
}
