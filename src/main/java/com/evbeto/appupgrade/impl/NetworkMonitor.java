/*
 * Watches connectivity for the whole process and passes each change on to listeners. The single
 * instance owns one receiver. registerReceiver and unregisterReceiver switch it on and off under
 * the instance lock, so it is never registered twice. Listeners can be added or removed at any
 * time, whether or not the receiver is registered. Each broadcast recomputes connectivity through
 * NetworkUtils and hands the same boolean to every listener in list order.
 */
package com.evbeto.appupgrade.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.smart.system.statistics.util.NetworkUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide connectivity watcher: one receiver, registered at most once, telling every listener
 * whether a network is connected.
 */
public class NetworkMonitor {
    private static final NetworkMonitor INSTANCE = new NetworkMonitor();

    /**
     * Copy-on-write, so a listener may remove itself inside its callback without disturbing the
     * loop in onReceive; the contains check keeps one listener from being called twice per change.
     */
    private final List<NetworkStateListener> listeners = new CopyOnWriteArrayList<NetworkStateListener>();
    /**
     * Only read and written inside the synchronized methods, so a second registerReceiver call
     * adds nothing.
     */
    private boolean registered;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Computed once per broadcast and shared, so every listener sees the same value for
            // one change.
            boolean connected = NetworkUtils.isNetworkConnected(context);
            for (NetworkStateListener listener : listeners) {
                listener.onNetworkStateChange(context, connected);
            }
        }
    };

    public static NetworkMonitor getInstance() {
        return INSTANCE;
    }

    public void addListener(NetworkStateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(NetworkStateListener listener) {
        listeners.remove(listener);
    }

    public synchronized void registerReceiver(Context context) {
        if (!registered) {
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            registered = true;
        }
    }

    /**
     * The flag only tracks this instance's own registration, so pass the same context, for example
     * the application context, that was used to register.
     */
    public synchronized void unregisterReceiver(Context context) {
        if (registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
    }
}
