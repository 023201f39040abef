/*
 * Listens for connectivity-change broadcasts and passes the current connected state to every
 * registered NetworkChangeListener through a TaskScheduler task, not on the broadcast thread.
 * register must be called with a context to install the receiver. Listeners can be added or
 * removed at any time because the set is copy-on-write. No task is scheduled while the listener
 * set is empty.
 */
package com.smart.system.statistics.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.smart.system.statistics.listener.NetworkChangeListener;
import com.smart.system.statistics.task.Task;
import com.smart.system.statistics.task.TaskScheduler;
import com.smart.system.statistics.util.NetworkUtils;
import com.smart.system.statistics.util.SdkLog;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * NetworkChangeManager
 */

public class NetworkChangeManager {

    private static final String TAG = "NetworkChangeManager";

    /**
     * Copy-on-write, so iteration never conflicts with adds or removes on other threads. Adding a
     * listener that is already present has no effect.
     */
    private Set<NetworkChangeListener> mListeners = new CopyOnWriteArraySet<NetworkChangeListener>();

    private TaskScheduler taskQueue = new TaskScheduler(1);
    private final String taskName = "network_change";

    private static class InstanceHolder {
        /**
         * singleton instance
         */
        private static final NetworkChangeManager INSTANCE = new NetworkChangeManager();
    }

    /**
     * The constructor is public, so instances besides the singleton can exist, each with its own
     * listeners, scheduler and receiver.
     */
    public NetworkChangeManager() {

    }

    public static NetworkChangeManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private void notifyListeners(final Context context, final boolean connected) {
        taskQueue.schedule(new Task(taskName) {
            @Override
            protected void doWork() {
                // Copies the listeners into a snapshot first, so listeners added or removed while
                // notifying do not affect this round.
                Set<NetworkChangeListener> listeners = new HashSet<NetworkChangeListener>();
                listeners.addAll(mListeners);
                for (NetworkChangeListener listener : listeners) {
                    if (listener == null) {
                        SdkLog.logError(TAG, "one of mListeners is null.");
                        continue;
                    }
                    // Each listener's exception is caught and logged, so one failing listener does
                    // not stop the rest from being told.
                    try {
                        listener.onNetworkChanged(context, connected);
                        SdkLog.logDebug(TAG, "listener : " + listener.toString());
                    } catch (Exception e) {
                        SdkLog.logDebugException(TAG, e);
                    }
                }
            }
        });
    }

    /**
     * Per-instance flag: a second register call returns early instead of registering the receiver
     * twice.
     */
    private boolean registered = false;

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts with any other action are also rejected here, although the log text
            // reports only whether the intent was null.
            if (intent == null
                    || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                SdkLog.logError(TAG,
                        "onReceive, intent is null : " + (intent == null));
                return;
            }
            if (mListeners == null || mListeners.size() == 0) {
                SdkLog.logError(TAG,
                        "onReceive, mListeners is null : " + (mListeners == null));
                return;
            }
            SdkLog.logDebug(TAG, "test onReceive");
            // The state is read when the broadcast arrives and captured into the task, so a
            // listener may see a value that has changed by the time the task runs.
            boolean networkAvailable = NetworkUtils.isNetworkConnected(context);
            SdkLog.logDebug(TAG, "test onReceive networkState:" + networkAvailable);
            notifyListeners(context, networkAvailable);
            SdkLog.logDebug(TAG, "network change receiver is finish.");
        }
    };

    public void register(Context context) {
        if (registered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(receiver, filter);
        registered = true;
    }

    public void removeListener(NetworkChangeListener listener) {
        if (listener != null) {
            mListeners.remove(listener);
        }
    }

    public void addListeners(NetworkChangeListener... listeners) {
        // Null entries are skipped, so the set never holds null.
        for (NetworkChangeListener l : listeners) {
            if (l != null) {
                mListeners.add(l);
            }
        }
    }

}
