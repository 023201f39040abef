/*
 * Registers one connectivity receiver that asks AdConfigManager to refresh whenever a connectivity
 * change arrives while the network is connected. register and unregister are synchronized on the
 * instance, and a second register is ignored.
 */
package com.smart.system.advertisement.core.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.smart.system.advertisement.config.AdConfigManager;
import com.smart.system.statistics.util.NetworkUtils;

/**
 * 广告 SDK 的广播：网络恢复时刷新广告配置（refresh 本身限制了频率）。
 */
public final class AdBroadcastManager {

    private static final AdBroadcastManager sInstance = new AdBroadcastManager();

    private BroadcastReceiver mReceiver;

    private AdBroadcastManager() {
    }

    public static AdBroadcastManager getInstance() {
        return sInstance;
    }

    public synchronized void register(Context context) {
        if (mReceiver != null) {
            return;
        }
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                // The broadcast also arrives when the network drops, so only a connected state
                // triggers a refresh.
                if (NetworkUtils.isNetworkConnected(ctx)) {
                    AdConfigManager.getInstance().refresh(ctx);
                }
            }
        };
        context.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public synchronized void unregister(Context context) {
        if (mReceiver != null) {
            // The field is cleared before unregistering, so a later register can start again even
            // if unregisterReceiver throws; pass the same context that was given to register.
            BroadcastReceiver receiver = mReceiver;
            mReceiver = null;
            context.unregisterReceiver(receiver);
        }
    }
}
