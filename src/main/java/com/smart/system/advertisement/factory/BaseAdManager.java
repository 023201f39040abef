/*
 * Defines the shared base for partner ad managers: a lazily filled app id, checks that sort
 * AdConfig.getAdType values into ad kinds, and helpers that relay load failures to the caller's
 * listener. It also declares the abstract load, show and lifecycle operations that each partner
 * implements. AdManagerFactory.getManager calls init before returning a partner manager, which
 * fills appId before the load methods are reached through that path. Each error helper does
 * nothing when its listener is null.
 */
package com.smart.system.advertisement.factory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.statistics.util.AppInfoUtil;
import com.smart.system.advertisement.config.AdConfig;

public abstract class BaseAdManager {

    /**
     * App id used by the partner managers; filled from AppInfoUtil by init when still empty and
     * left alone afterwards.
     */
    protected String appId;

    /**
     * Fills appId only when it is null or empty, so a value already set by a subclass or an
     * earlier init is never replaced. Returns this so the call can be chained, as getManager does
     * on the API path.
     */
    public BaseAdManager init(Context context) {
        if (TextUtils.isEmpty(appId)) {
            appId = AppInfoUtil.getAppId(context);
        }
        return this;
    }

    /**
     * Each type check returns false for a null config without logging, and logs its verdict on
     * every other call. Types map as 1 splash, 2 interstitial, 10 reward, 3/4/5/9 feed and 6/7
     * banner. Any other value, such as 8, matches none of the five checks.
     */
    public boolean isSplashAd(AdConfig adConfig) {
        if (adConfig == null) {
            return false;
        }
        if (adConfig.getAdType() == 1) {
            AdLog.log("BaseAdManager", "isSplashAd = true");
            return true;
        } else {
            AdLog.log("BaseAdManager", "isSplashAd = false");
            return false;
        }
    }

    public boolean isInterstitialAd(AdConfig adConfig) {
        if (adConfig == null) {
            return false;
        }
        if (adConfig.getAdType() == 2) {
            AdLog.log("BaseAdManager", "isInterstitialAd = true");
            return true;
        } else {
            AdLog.log("BaseAdManager", "isInterstitialAd = false");
            return false;
        }
    }

    public boolean isRewardAd(AdConfig adConfig) {
        if (adConfig == null) {
            return false;
        }
        if (adConfig.getAdType() == 10) {
            AdLog.log("BaseAdManager", "isRewardAd = true");
            return true;
        } else {
            AdLog.log("BaseAdManager", "isRewardAd = false");
            return false;
        }
    }

    /**
     * Cases 3, 4, 5 and 9 fall through to one shared true branch; a new feed type must be added
     * here or it reports false.
     */
    public boolean isFeedAd(AdConfig adConfig) {
        if (adConfig == null) {
            return false;
        }
        switch (adConfig.getAdType()) {
            case 3:
            case 4:
            case 5:
            case 9:
                AdLog.log("BaseAdManager", "isFeedAd = true");
                return true;

            default:
                AdLog.log("BaseAdManager", "isFeedAd = false");
                return false;

        }
    }

    /**
     * Only 6 and 7 count as banner; the feed and banner sets do not overlap, so at most one of the
     * two checks is true for a config.
     */
    public boolean isBannerAd(AdConfig adConfig) {
        if (adConfig == null) {
            return false;
        }
        switch (adConfig.getAdType()) {
            case 6:
            case 7:
                AdLog.log("BaseAdManager", "isBannerAd = true");
                return true;
            default:
                AdLog.log("BaseAdManager", "isBannerAd = false");
                return false;
        }
    }

    /**
     * 处理splash广告错误的情况
     *
     * @param context
     * @param listener
     * @param errorCode
     */
    public void handleSplashError(Context context, JJAdManager.LoadSplashListener listener, String errorCode) {
        // With a listener, the splash close intent is started before onError, so its target
        // launches before the error callback runs. With a null context the intent is skipped but
        // onError still fires with the code and a fixed message.
        if (listener != null) {
            if (context != null) {
                Intent intent = listener.getSplashCloseIntent();
                if (intent != null) {
                    context.startActivity(intent);
                }
            }
            listener.onError(errorCode, "showSplashAd error");
            AdLog.log("BaseAdManager", "showSplashAd error, code:" + errorCode);

        }
    }

    /**
     * 通知信息流广告错误
     *
     * @param listener
     * @param errorCode
     */
    public void notifyFeedAdError(JJAdManager.ADUnifiedListener listener, String errorCode) {
        // Feed failures are reported through loadAdSuccess with null instead of an error callback,
        // so feed listeners must treat a null result as failure; the error code reaches only the
        // log.
        if (listener != null) {
            listener.loadAdSuccess(null);
            AdLog.log("BaseAdManager", "getFeedAdView error, code:" + errorCode);
        }
    }

    /**
     * 通知信息banner广告错误
     *
     * @param listener
     * @param errorCode
     */
    public void notifyBannerAdError(JJAdManager.AdEventListener listener, String errorCode) {
        // Banner and interstitial listeners receive onError without a code; errorCode only goes to
        // the log.
        if (listener != null) {
            listener.onError();
            AdLog.log("BaseAdManager", "getBannerAdView error, code:" + errorCode);
        }
    }

    /**
     * 通知插屏广告错误
     *
     * @param listener
     * @param errorCode
     */
    public void notifyInterstitialAdError(JJAdManager.AdEventListener listener, String errorCode) {
        if (listener != null) {
            listener.onError();
            AdLog.log("BaseAdManager", "getInterstitialAd error, code:" + errorCode);
        }
    }

    /**
     * 通知激励广告错误
     *
     * @param listener
     * @param errorCode
     */
    public void notifyRewardAdError(JJAdManager.LoadRewardListener listener, String errorCode) {
        if (listener != null) {
            // Reward listeners, unlike banner and interstitial ones, receive the error code itself
            // in onError.
            listener.onError(errorCode);
            AdLog.log("BaseAdManager", "loadRewardFail error, code:" + errorCode);
        }
    }

    // 加载闪屏广告
    public abstract void showSplashAd(Activity context, String fromId, ViewGroup container, AdConfig adConfig, JJAdManager.LoadSplashListener listener, boolean finishOnJump);

    // 获取信息流广告对象
    public abstract void loadFeedAdView(Context context, String fromId, AdConfig adConfig, int adCount, boolean isBlack,
                                        JJAdManager.ADUnifiedListener listener, AdPosition adPosition);

    /**
     * 加载插屏广告
     *
     * @param context
     * @param fromId
     * @param adConfig
     * @param listener
     */
    public abstract void loadInterstitialAd(Context context, String fromId, AdConfig adConfig, JJAdManager.AdEventListener listener);

    /**
     * Takes the same arguments as loadInterstitialAd plus an AdPosition, the same position type
     * that loadFeedAdView receives.
     */
    public abstract void loadInterstitialAdWithPosition(Context context, String fromId, AdConfig adConfig,
                                                        JJAdManager.AdEventListener listener, AdPosition adPosition);

    // 加载激励广告
    public abstract void loadRewardAd(Context context, String fromId, AdConfig adConfig, JJAdManager.LoadRewardListener listener);

    // 退出的时候销毁广告
    public abstract void destroyAd(String adKey);

    // 进入后台暂停播放视频
    public abstract void pauseAd(String adKey);

    // 从后台进入前台，继续播放视频
    public abstract void resumeAd(String adKey);
}
