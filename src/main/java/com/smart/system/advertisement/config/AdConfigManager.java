/*
 * Fetches this app's slot configs from the ad server, installs them in AdConfigCache and saves the
 * raw answer through AdDataManager. refresh is the entry point: it returns at once while a refresh
 * is running, inside the interval after a success, or when there is no host, and otherwise submits
 * one background task. mLastSuccess is set only on success, so after a failed fetch the next call
 * tries again immediately.
 */
package com.smart.system.advertisement.config;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.smart.game.task.CancelableTask;
import com.smart.system.advertisement.common.net.ApiAdFetcher;
import com.smart.system.advertisement.common.task.TaskExecutor;
import com.smart.system.advertisement.core.data.AdDataManager;
import com.smart.system.advertisement.core.host.AdHostConfig;
import com.smart.system.advertisement.core.util.AppIdProvider;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.statistics.util.AppInfoUtil;


/**
 * 广告配置管理：从广告服务器 (AdHostConfig.hostDomain) 拉取本应用各广告位的配置，放入 AdConfigCache。
 * refresh runs in the background and at most once per REFRESH_INTERVAL_MS after a success, so the
 * request paths can call it before every ad; clear() makes the next refresh fetch again.
 */
public final class AdConfigManager {

    private static final String TAG = "AdConfigManager";
    static final String CONFIG_PATH = "/ads/config";
    /**
     * 30 minutes, or 1,800,000 ms, measured with elapsedRealtime, which keeps counting while the
     * device sleeps.
     */
    private static final long REFRESH_INTERVAL_MS = 30 * 60 * 1000L;

    private static final AdConfigManager sInstance = new AdConfigManager();

    private volatile boolean mRefreshing;
    /**
     * -1 means no success since start or since clear().
     */
    private volatile long mLastSuccess = -1;

    private AdConfigManager() {
    }

    public static AdConfigManager getInstance() {
        return sInstance;
    }

    public void clear() {
        AdConfigCache.getInstance().clear();
        mLastSuccess = -1;
    }

    public void refresh(Context context) {
        // Example: after a success at 1,000,000 ms, a call at 2,000,000 is 1,000,000 later and
        // returns; a call at 2,800,000 is exactly 1,800,000 later and fetches.
        if (mRefreshing || (mLastSuccess != -1
                && SystemClock.elapsedRealtime() - mLastSuccess < REFRESH_INTERVAL_MS)) {
            return;
        }
        if (TextUtils.isEmpty(AdHostConfig.hostDomain)) {
            AdLog.error(TAG, "refresh: no ad host");
            return;
        }
        mRefreshing = true;
        // The task keeps only the application context, not the caller's.
        final Context appContext = context.getApplicationContext();
        TaskExecutor.getInstance().submit(new CancelableTask("refresh_ad_config") {
            @Override
            protected void execute() {
                try {
                    String body = fetchConfigs(appContext);
                    // Parsing comes first, so an answer that is not valid JSON throws before it
                    // reaches the cache or storage and is not counted as a success.
                    AdConfigCache.getInstance().putAll(AdDataManager.parseConfigs(body));
                    AdDataManager.getInstance(appContext).saveCache(body);
                    mLastSuccess = SystemClock.elapsedRealtime();
                    AdLog.debug(TAG, "refresh done, configs = " + AdConfigCache.getAll().size());
                } catch (Exception e) {
                    AdLog.error(TAG, "refresh error:" + e);
                } finally {
                    // Cleared in finally, so an error never blocks later refreshes.
                    mRefreshing = false;
                }
            }
        });
    }

    /**
     * 息屏时刷新配置，亮屏后的广告请求即可用上新配置。
     */
    public void handleScreenOff(Context context) {
        refresh(context);
    }

    private static String fetchConfigs(Context context) throws Exception {
        // The query values are added through Uri.Builder, which encodes them.
        String url = Uri.parse(AdHostConfig.hostDomain + CONFIG_PATH).buildUpon()
                .appendQueryParameter("app_id", AppIdProvider.getAppId(context))
                .appendQueryParameter("package_name", context.getPackageName())
                .appendQueryParameter("app_version", AppInfoUtil.getVersionName(context))
                .build().toString();
        return ApiAdFetcher.request(url, null, null);
    }
}
