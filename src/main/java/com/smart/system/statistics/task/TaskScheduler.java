/*
 * Runs Tasks on a fixed-size thread pool and keeps a list of those submitted and not yet finished,
 * so they can be cancelled by tag. Scheduling a tagged task first cancels every pending task with
 * that tag, then records and executes the new one. The pool's afterExecute hook drops each task
 * from the pending list once it has run.
 */
package com.smart.system.statistics.task;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 任务调度器，用于提交任务到线程池，以及管理挂起的任务，支持取消挂起的任务
 */
public class TaskScheduler {

    /*** 线程池使用的阻塞式队列 */
    private BlockingQueue<Runnable> queue;

    /*** 任务调度的线程池 */
    private TaskExecutor executor;

    /*** 待执行的任务队列 */
    private ArrayList<Task> pendingTasks = new ArrayList<Task>();

    public TaskScheduler(int threadsCount) {
        BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
        // Core and maximum sizes are equal and the queue is unbounded, so the pool never grows
        // past threadsCount and extra tasks wait in FIFO order.
        TaskExecutor executor = new TaskExecutor(threadsCount, threadsCount, 0L, TimeUnit.MILLISECONDS, queue);
        bindExecutor(queue, executor);
    }

    //任务完成时，将其从待执行的任务队列中删除
    private TaskFinishedListener removeListener = new TaskFinishedListener() {
        @Override
        public void onTaskFinished(Runnable runnable) {
            synchronized (pendingTasks) {
                pendingTasks.remove(runnable);
            }
        }
    };

    private void bindExecutor(BlockingQueue<Runnable> queue, TaskExecutor executor) {
        this.queue = queue;
        this.executor = executor;
        this.executor.setListener(removeListener);
    }


    /*** 任务调度 */
    public void schedule(Task task) {
        if (task == null) {
            return;
        }

        cancelByTag(task.getTag());
        synchronized (pendingTasks) {
            pendingTasks.add(task);
        }
        executor.execute(task);
    }

    /*** 根据tag取消线程池中的对应tag的任务 */
    public void cancelByTag(String tag) {
        if (tag == null) {
            return;
        }

        synchronized (pendingTasks) {
            // Walks backwards because cancelTask may remove the current entry, which would shift
            // the later indices in a forward loop.
            for (int i = pendingTasks.size() - 1; i >= 0; --i) {
                Task task = pendingTasks.get(i);
                if (tag.equals(task.getTag())) {
                    cancelTask(task);
                }
            }
        }
    }


    public void cancelTask(Task task) {
        if (task == null) {
            return;
        }
        task.cancel();
        // Removal succeeds only while the task is still queued. A task already taken by a worker
        // stays pending until afterExecute removes it, and its run() returns at once if doWork has
        // not started.
        if (queue.remove(task)) {
            synchronized (pendingTasks) {
                pendingTasks.remove(task);
            }
        }
    }

    /*** 任务执行线程池 每个任务执行完成会接收到完成通知，从等待任务队列中删除 */
    public static class TaskExecutor extends ThreadPoolExecutor {

        private TaskFinishedListener listener;

        public TaskExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
            super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
        }

        public void setListener(TaskFinishedListener listener) {
            this.listener = listener;
        }

        @Override
        protected void afterExecute(Runnable r, Throwable t) {
            super.afterExecute(r, t);
            if (listener != null) {
                listener.onTaskFinished(r);
            }
        }
    }

    /*** 任务完成监听 */
    public interface TaskFinishedListener {
        void onTaskFinished(Runnable runnable);
    }
}
