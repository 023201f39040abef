/*
 * Records SDK and ad lifecycle statistics: each public report method builds a string list for one
 * fixed event code and passes it through reportEvent to StatisticsReporter. Ad-level reports read
 * the position id, ad type and partner fields from AdConfig, so adConfig must not be null. The app
 * id comes from JJAdManager.getInstance().mAppId. Splash timing is the only stored state:
 * markSplashBeginTime saves a start time that reportSplashShow consumes and clears, so the two
 * must be called in that order, once per splash.
 */
package com.smart.system.advertisement.statistics;

import android.content.Context;
import android.os.SystemClock;

import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.statistics.util.NetworkUtils;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.statistics.report.StatisticsReporter;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds positional parameter lists and hands them to StatisticsReporter. The order is the event
 * format: position id, ad type, app id, ad instance id, the SDK version
 * (StatisticsReporter.SOURCE_VERSION), then partner-partnerType, with network type appended for
 * some events. Reordering or inserting a field shifts every later value.
 */
public class AdStatistics {

    /**
     * Start of the current splash in elapsedRealtime milliseconds, or -1 when none is marked.
     * Being static, it is one value shared by all callers, so a second mark before reporting
     * replaces the first.
     */
    private static long splashBeginTime = -1;

    /**
     * 统计打点--SDK初始化（init）
     *
     * @param context
     */
    public static void reportAppStart(Context context) {
        // The app start and active events carry only the app id and the SDK version, and start
        // also adds the network type. They have no position or partner fields, so they do not
        // follow the ad-event layout.
        List<String> params = new ArrayList<String>();
        params.add(JJAdManager.getInstance().mAppId);
        params.add(StatisticsReporter.SOURCE_VERSION);
        final int networkType = NetworkUtils.getNetworkType(context);
        params.add(String.valueOf(networkType));
        reportEvent(context, 8020001, params);
    }

    /**
     * 统计打点--App生命周期(active)
     *
     * @param context
     */
    public static void reportAppActive(Context context) {
        List<String> params = new ArrayList<String>();
        params.add(JJAdManager.getInstance().mAppId);
        params.add(StatisticsReporter.SOURCE_VERSION);
        reportEvent(context, 8020002, params);
    }

    /**
     * 标记splash广告的开始时间
     */
    public static void markSplashBeginTime() {
        // elapsedRealtime counts from boot, including deep sleep, and is not moved by wall-clock
        // changes, so the later subtraction gives a real interval.
        splashBeginTime = SystemClock.elapsedRealtime();
    }

    /**
     * 统计打点--请求广告
     *
     * @param context
     */
    public static void reportAdRequest(Context context, AdConfig adConfig, String adInstanceId) {
        List<String> params = new ArrayList<String>();
        params.add(adConfig.getPositionId());
        params.add(String.valueOf(adConfig.getAdType()));
        params.add(JJAdManager.getInstance().mAppId);
        params.add(adInstanceId);
        params.add(StatisticsReporter.SOURCE_VERSION);
        // Partner and partner type are joined with a hyphen into one field; for example, partner
        // GN with type 3 gives "GN-3".
        params.add(adConfig.getPartner() + "-" + adConfig.getPartnerType());

        // Network type is read when the report is made, not when the ad was requested or
        // configured, and is sent as its decimal integer.
        final int networkType = NetworkUtils.getNetworkType(context);
        params.add(String.valueOf(networkType));
        reportEvent(context, 8020003, params);
    }

    /**
     * 统计打点--广告关闭
     *
     * @param context
     * @param adConfig
     * @param adInstanceId
     */
    public static void reportAdClosed(Context context, AdConfig adConfig, String adInstanceId) {
        List<String> params = new ArrayList<String>();
        params.add(adConfig.getPositionId());
        params.add(String.valueOf(adConfig.getAdType()));
        params.add(JJAdManager.getInstance().mAppId);
        params.add(adInstanceId);
        params.add(StatisticsReporter.SOURCE_VERSION);
        params.add(adConfig.getPartner() + "-" + adConfig.getPartnerType());
        reportEvent(context, 8020005, params);
    }

    /**
     * 统计打点--广告三方返回结果
     * resultCode: 10为失败，20为成功
     *
     * @param context
     * @param adConfig     广告配置文件
     * @param adInstanceId 广告代码ID
     * @param isSuccess    是否加载成功
     * @param resultCode   结果详情代码
     */
    public static void reportAdResult(Context context, AdConfig adConfig, String adInstanceId, boolean isSuccess, int resultCode) {
        // Converts the int code to text and delegates, so both overloads build an identical list
        // for the same code.
        reportAdResult(context, adConfig, adInstanceId, isSuccess, String.valueOf(resultCode));
    }

    /**
     * 统计打点--广告三方返回结果
     * resultCode: 10为失败，20为成功
     *
     * @param context
     * @param adConfig     广告配置文件
     * @param adInstanceId 广告代码ID
     * @param isSuccess    是否加载成功
     * @param resultCode   结果详情代码
     */
    public static void reportAdResult(Context context, AdConfig adConfig, String adInstanceId, boolean isSuccess, String resultCode) {
        List<String> params = new ArrayList<String>();
        params.add(adConfig.getPositionId());
        params.add(String.valueOf(adConfig.getAdType()));
        params.add(JJAdManager.getInstance().mAppId);
        params.add(adInstanceId);
        params.add(StatisticsReporter.SOURCE_VERSION);
        params.add(adConfig.getPartner() + "-" + adConfig.getPartnerType());
        // The outcome prefix is concatenated onto the code to form one field: success with code 0
        // gives "200", and failure with code 3 gives "103". A null String code gives "20null" or
        // "10null".
        params.add((isSuccess ? ("20") : ("10")) + resultCode);
        reportEvent(context, 8020004, params);
    }


    /**
     * 统计打点--广告显示
     *
     * @param context
     * @param adConfig
     * @param adInstanceId
     */
    public static void reportAdShown(Context context, AdConfig adConfig, String adInstanceId) {
        List<String> params = new ArrayList<String>();
        params.add(adConfig.getPositionId());
        params.add(String.valueOf(adConfig.getAdType()));
        params.add(JJAdManager.getInstance().mAppId);
        params.add(adInstanceId);
        params.add(StatisticsReporter.SOURCE_VERSION);
        params.add(adConfig.getPartner() + "-" + adConfig.getPartnerType());
        reportEvent(context, 8020007, params);
    }

    /**
     * 统计打点--广告展示
     *
     * @param context
     * @param adConfig
     * @param adInstanceId
     */
    public static void reportAdExposure(Context context, AdConfig adConfig, String adInstanceId) {
        List<String> params = new ArrayList<String>();
        params.add(adConfig.getPositionId());
        params.add(String.valueOf(adConfig.getAdType()));
        params.add(JJAdManager.getInstance().mAppId);
        params.add(adInstanceId);
        params.add(StatisticsReporter.SOURCE_VERSION);
        params.add(adConfig.getPartner() + "-" + adConfig.getPartnerType());
        final int networkType = NetworkUtils.getNetworkType(context);
        params.add(String.valueOf(networkType));
        reportEvent(context, 8020006, params);
    }

    /**
     * 上报开屏广告从标记开始时间起的展示时长
     *
     * @param context
     * @param adConfig     广告配置文件
     * @param adInstanceId 广告代码ID
     * @param resultCode   结果详情代码
     */
    public static void reportSplashShow(Context context, AdConfig adConfig, String adInstanceId, int resultCode) {
        // For example, a mark at 10000 ms and a report at 12500 ms give a showTime of 2500.
        // Resetting to -1 after reporting means one mark yields one report; a second call, or a
        // call with no mark, only logs and sends nothing.
        if (splashBeginTime != -1) {
            long showTime = SystemClock.elapsedRealtime() - splashBeginTime;
            // 统计打点--开屏广告展示时间
            reportSplashShowTime(context, adConfig, adInstanceId, resultCode, showTime);
            splashBeginTime = -1;
        } else {
            AdLog.log("AdStatictis", "SPLASH AD showBeginTime INVALID.");
        }
    }

    /**
     * 上报开屏广告展示时间
     *
     * @param context
     * @param adConfig
     * @param adInstanceId
     * @param resultCode
     * @param showTime
     */
    private static void reportSplashShowTime(Context context, AdConfig adConfig, String adInstanceId, int resultCode, long showTime) {
        // Timing events put resultCode and then the duration where other ad events put
        // partner-partnerType, so no partner field is sent.
        List<String> params = new ArrayList<String>();
        params.add(adConfig.getPositionId());
        params.add(String.valueOf(adConfig.getAdType()));
        params.add(JJAdManager.getInstance().mAppId);
        params.add(adInstanceId);
        params.add(StatisticsReporter.SOURCE_VERSION);
        params.add(String.valueOf(resultCode));
        params.add(String.valueOf(showTime));
        reportEvent(context, 8020009, params);
    }

    /**
     * 统计打点--广告点击
     *
     * @param context
     * @param adConfig
     * @param adInstanceId
     */
    public static void reportAdClicked(Context context, AdConfig adConfig, String adInstanceId) {
        List<String> params = new ArrayList<String>();
        params.add(adConfig.getPositionId());
        params.add(String.valueOf(adConfig.getAdType()));
        params.add(JJAdManager.getInstance().mAppId);
        params.add(adInstanceId);
        params.add(StatisticsReporter.SOURCE_VERSION);
        params.add(adConfig.getPartner() + "-" + adConfig.getPartnerType());
        final int networkType = NetworkUtils.getNetworkType(context);
        params.add(String.valueOf(networkType));
        reportEvent(context, 8020011, params);
    }

    /**
     * 统计打点--广告展示时长
     *
     * @param context
     * @param adConfig
     * @param adInstanceId
     * @param resultCode
     * @param showDuration
     */
    public static void reportAdDuration(Context context, AdConfig adConfig, String adInstanceId, int resultCode, long showDuration) {
        // The duration comes from the caller rather than from the stored splash start, so
        // markSplashBeginTime has no effect here. The layout matches reportSplashShowTime under
        // its own event code.
        List<String> params = new ArrayList<String>();
        params.add(adConfig.getPositionId());
        params.add(String.valueOf(adConfig.getAdType()));
        params.add(JJAdManager.getInstance().mAppId);
        params.add(adInstanceId);
        params.add(StatisticsReporter.SOURCE_VERSION);
        params.add(String.valueOf(resultCode));
        params.add(String.valueOf(showDuration));
        reportEvent(context, 8020010, params);
    }

    /**
     * 统计打点--广告错误原因
     *
     * @param context
     * @param adConfig
     * @param adInstanceId
     * @param resultCode
     * @param showDuration
     */
    public static void reportAdError(Context context, AdConfig adConfig, String adInstanceId, int resultCode, String showDuration) {
        // Same layout as reportAdDuration, except the last field is the showDuration string added
        // as given, with no conversion.
        List<String> params = new ArrayList<String>();
        params.add(adConfig.getPositionId());
        params.add(String.valueOf(adConfig.getAdType()));
        params.add(JJAdManager.getInstance().mAppId);
        params.add(adInstanceId);
        params.add(StatisticsReporter.SOURCE_VERSION);
        params.add(String.valueOf(resultCode));
        params.add(showDuration);
        reportEvent(context, 8020008, params);
    }

    /**
     * 统计打点事件
     *
     * @param context
     * @param eventCode
     * @param params
     */
    public static void reportEvent(Context context, int eventCode, List<String> params) {
        // Copies params into a new list before passing it on, so the caller's list and the list
        // StatisticsReporter receives are separate objects. A null params list makes addAll throw
        // NullPointerException.
        List<String> list = new ArrayList<>();
        list.addAll(params);
        StatisticsReporter.reportEvent(context, eventCode, list);
    }
}
