/*
 * Initialises the TT SDK once per process and hands out its ad manager. The first init call builds
 * the SDK config from its app id and name; later calls do nothing, whatever ids they pass.
 * getAdManager throws SecurityException until some init has run.
 */
package com.smart.system.advertisement.tt;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.log.AdLog;

public class TtSdkHelper {
    private static final String TAG = "f";
    private static boolean initialized;

    private static TTAdConfig buildConfig(String appId, String appName) {
        AdLog.debug(TAG, appId);
        return new TTAdConfig.Builder()
                .appId(appId)
                .appName(appName)
                .allowShowNotify(true)
                .allowShowPageWhenScreenLock(JJAdManager.getInstance().mShowPageWhenScreenLock)
                .directDownloadNetworkType(4, 3)
                .supportMultiProcess(false)
                .build();
    }


    public static TTAdManager getAdManager() {
        if (!initialized) {
            throw new SecurityException("TTAdSdk is not init, please check.");
        }
        return TTAdSdk.getAdManager();
    }

    public static void init(Context context, String adAppId, String adAppName) {
        initSdkOnce(context, adAppId, adAppName);
    }

    private static void initSdkOnce(Context context, String appId, String appName) {
        if (!initialized) {
            // An Activity is swapped for its application context before the SDK gets it; other
            // contexts are passed unchanged.
            context = (context instanceof Activity ? context.getApplicationContext() : context);
            TTAdSdk.init(context, buildConfig(appId, appName));
            // Set only after TTAdSdk.init returns, so if init throws, the next call tries again.
            initialized = true;
        }
    }
}
