/*
 * Callback contract of NetworkMonitor; connected is recomputed on every connectivity broadcast.
 */
package com.evbeto.appupgrade.impl;

import android.content.Context;

/**
 * Told by NetworkMonitor whether a network is connected after each connectivity change.
 */
public interface NetworkStateListener {
    void onNetworkStateChange(Context context, boolean connected);
}
