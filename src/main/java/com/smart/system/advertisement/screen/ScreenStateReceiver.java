/*
 * Listens for screen-on and screen-off broadcasts and forwards screen-off to
 * AdConfigManager.handleScreenOff. Screen-on and all other actions do nothing.
 */
package com.smart.system.advertisement.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.smart.system.advertisement.config.AdConfigManager;
import com.smart.system.advertisement.log.AdLog;

public class ScreenStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AdLog.debug("DeviceStatusReceiver", "onReceive -->");
        String action = intent.getAction();
        // A switch on a String calls hashCode on it, so a broadcast whose action is null would
        // throw a NullPointerException here.
        switch (action) {
            case Intent.ACTION_SCREEN_ON:
                onScreenOn(context);
                break;
            case Intent.ACTION_SCREEN_OFF:
                onScreenOff(context);
                break;
        }
    }

    private void onScreenOn(Context context) {
    }

    private void onScreenOff(Context context) {
        AdConfigManager.getInstance().handleScreenOff(context);
    }
}
