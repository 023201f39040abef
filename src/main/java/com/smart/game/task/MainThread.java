/*
 * Lazily created singleton holding a Handler bound to the main looper, so post runs the given
 * Runnable on the main thread whatever thread calls it.
 */
package com.smart.game.task;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程工具
 */

public class MainThread {
    /**
     * volatile lets the double-checked creation in getInstance publish a fully constructed
     * instance to other threads.
     */
    private volatile static MainThread instance;

    private Handler handler;

    private MainThread() {
        handler = new Handler(Looper.getMainLooper());
    }

    public static MainThread getInstance() {
        if (instance == null) {
            synchronized (MainThread.class) {
                if (instance == null) {
                    instance = new MainThread();
                }
            }
        }
        return instance;
    }

    public void post(Runnable runnable) {
        getHandler().post(runnable);
    }

    public Handler getHandler() {
        return handler;
    }

}
