/*
 * A lazily created singleton that serves feed and banner requests from ADLib-backed ad objects and
 * answers splash, interstitial and reward requests only with the base class's error notifications.
 * Feed and banner loads need two things: the class check run in the constructor must have passed,
 * and the config must match the requested ad type. The manager then initializes ADLib, reuses or
 * creates a PlayFeedAd or PlayBannerAd stored per config key, and hands the load to it. destroyAd
 * tears down a cached object and evicts it by key, while pauseAd and resumeAd only log.
 */
package com.smart.system.advertisement.play;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.smart.system.advertisement.AdCallback;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.factory.BaseAdManager;
import com.smart.system.advertisement.log.AdLog;

import java.util.Map;
import java.util.WeakHashMap;

public final class PlayAdManager extends BaseAdManager {
    /**
     * Declared volatile so the double-checked creation in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile PlayAdManager instance;

    /**
     * Computed once in the constructor. When it is false, every feed and banner request falls
     * through to the error notification.
     */
    private boolean supportPlaySdk;
    /**
     * Maps a config key to the ad object serving it. It is a WeakHashMap keyed by the key string,
     * so an entry can disappear once nothing else references that string, and the next load for
     * that key then builds a new object.
     */
    private Map<String, AdCallback> adCache;

    private PlayAdManager() {
        supportPlaySdk = isPlaySdkSupported();
        adCache = new WeakHashMap<>();
        AdLog.log("PlayAdManager", "mIsSupportPlaySdkSdk = " + supportPlaySdk);
    }


    /**
     * @return 若没有初始化，返回 null
     */
    public static PlayAdManager peek() {
        return instance;
    }

    /**
     * The unsynchronized first check avoids locking once the instance exists. The second check,
     * inside the lock, stops two racing threads from each building an instance.
     */
    public static PlayAdManager getInstance() {
        if (instance == null) {
            synchronized (PlayAdManager.class) {
                if (instance == null) {
                    instance = new PlayAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns false only when Class.forName throws ClassNotFoundException. Other errors raised by
     * class loading are not caught here.
     */
    private boolean isPlaySdkSupported() {
        try {
            Class.forName("");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public void showSplashAd(Activity activity, String fromId, ViewGroup adContainer, AdConfig adConfig, final JJAdManager.LoadSplashListener listener, boolean finishOnJump) {
        AdLog.log("PlayAdManager", "showSplashAd -> PLAY");

        String errorMessage = "";
        handleSplashError(activity, listener, errorMessage);
    }

    @Override
    public void loadFeedAdView(Context context, String fromId, AdConfig adConfig, int loadSize, boolean isBlack, JJAdManager.ADUnifiedListener listener, AdPosition adPosition) {
        AdLog.log("PlayAdManager", "getFeedAdView -> PLAY");

        String errorMessage = "";

        if (supportPlaySdk) {

            if (isFeedAd(adConfig)) {
                    PlayAdInitializer.init(context);
                    // A cached object is reused only if it is a PlayFeedAd. If the key holds an
                    // object of another type, a new PlayFeedAd replaces it in the cache.
                    AdCallback ad = adCache.get(adConfig.key);
                    PlayFeedAd feedAd;
                    if (ad != null && ad instanceof PlayFeedAd) {
                        feedAd = (PlayFeedAd) ad;
                    } else {
                        feedAd = new PlayFeedAd();
                        adCache.put(adConfig.key, feedAd);
                    }
                    feedAd.loadFeedAds(context, fromId, loadSize, adConfig, isBlack, listener);
                    // Returning here skips the error notification that every other path reaches.
                    return;
            }
        }
        notifyFeedAdError(listener, errorMessage);
    }



    @Override
    public void loadInterstitialAd(Context context, String fromId, AdConfig adConfig, JJAdManager.AdEventListener listener) {
        AdLog.log("PlayAdManager", "getInterstitialAdView -> PLAY");

        String errorMessage = "";
        notifyInterstitialAdError(listener, errorMessage);
    }


    @Override
    public void loadInterstitialAdWithPosition(Context context, String fromId, AdConfig adConfig, JJAdManager.AdEventListener listener, AdPosition adPosition) {
        AdLog.log("PlayAdManager", "getBannerAdView -> PLAY");

        String errorMessage = "";

        if (supportPlaySdk) {

            if (isBannerAd(adConfig)) {
                    PlayAdInitializer.init(context);
                    // The same reuse rule as the feed path applies: only a cached PlayBannerAd is
                    // reused, and anything else under this key is replaced.
                    AdCallback ad = adCache.get(adConfig.key);
                    PlayBannerAd bannerAd;
                    if (ad != null && ad instanceof PlayBannerAd) {
                        bannerAd = (PlayBannerAd) ad;
                    } else {
                        bannerAd = new PlayBannerAd();
                        adCache.put(adConfig.key, bannerAd);
                    }
                    bannerAd.loadBannerAd(context, fromId, adConfig, listener);
                    return;
            }
        }
        notifyBannerAdError(listener, errorMessage);
    }


    @Override
    public void loadRewardAd(Context context, String fromId, AdConfig adConfig, JJAdManager.LoadRewardListener listener) {
        AdLog.log("PlayAdManager", "showRewardAd -> PLAY");

        String errorMessage = "";
        notifyRewardAdError(listener, errorMessage);
    }

    @Override
    public void destroyAd(String adKey) {
        AdLog.log("PlayAdManager", ""+adKey);
        // Unknown keys are ignored. After onDestroy the entry is removed, so a later load with the
        // same key creates a new object.
        AdCallback cb = adCache.get(adKey);
        if (cb != null) {
            cb.onDestroy();
            adCache.remove(adKey);
        }
    }

    @Override
    public void pauseAd(String adKey) {
        AdLog.log("PlayAdManager", ""+adKey);
    }

    @Override
    public void resumeAd(String adKey) {
        AdLog.log("PlayAdManager", ""+adKey);
    }
}
