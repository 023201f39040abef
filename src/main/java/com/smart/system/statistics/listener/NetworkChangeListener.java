/*
 * A callback for connectivity changes. The boolean says whether a network is up once the change
 * has happened.
 */
package com.smart.system.statistics.listener;

import android.content.Context;

/**
 * Told by NetworkChangeManager each time the connectivity broadcast arrives.
 */
public interface NetworkChangeListener {
    void onNetworkChanged(Context context, boolean connected);
}
