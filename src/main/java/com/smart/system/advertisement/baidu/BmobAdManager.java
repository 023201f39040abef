/*
 * A double-checked singleton that routes each ad request to a Baidu loader kept per adId in
 * adCache. Every load first checks that the AdConfig is of the matching kind and reports error
 * e102 otherwise. It then reuses the cached loader of that kind, or makes and caches a new one,
 * and hands it the request. destroyAd, pauseAd and resumeAd look the loader up by the same id, so
 * they reach only loaders created by an earlier load call.
 */
package com.smart.system.advertisement.baidu;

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

/**
 * 百度（BMOB）广告: splash, feed, interstitial and reward go to the Baidu* loaders; there is no
 * Baidu banner, so a banner request ends in the error callback.
 */
public class BmobAdManager extends BaseAdManager {
    private static final String TAG = "BmobAdManager";

    /**
     * volatile so that the double-checked getInstance never hands out a partly built instance.
     */
    private static volatile BmobAdManager instance;

    // One loader per ad id (the key JJAdManager hands to destroyAd, pauseAd and resumeAd).
    Map<String, AdCallback> adCache = new WeakHashMap<>();

    /**
     * Private so that getInstance is the only way to get a manager.
     */
    private BmobAdManager() {
    }

    public static BmobAdManager getInstance() {
        if (instance == null) {
            synchronized (BmobAdManager.class) {
                if (instance == null) {
                    instance = new BmobAdManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void showSplashAd(Activity activity, String fromId, ViewGroup container, AdConfig adConfig, JJAdManager.LoadSplashListener listener, boolean finishEnabled) {
        AdLog.debug(TAG, "showSplashAd -> BMOB");
        if (!isSplashAd(adConfig)) {
            handleSplashError(activity, listener, "e102");
            return;
        }
        // A WeakHashMap holds its keys weakly, so an entry lasts only while the same adId string
        // is reachable elsewhere. Otherwise a fresh loader is built.
        AdCallback adCallback = adCache.get(adConfig.adId);
        BaiduSplashAd splashAd;
        // The type check also covers a loader of another kind cached under the same id, which is
        // replaced here.
        if (adCallback instanceof BaiduSplashAd) {
            splashAd = (BaiduSplashAd) adCallback;
        } else {
            splashAd = new BaiduSplashAd();
            adCache.put(adConfig.adId, splashAd);
        }
        // finishEnabled is passed to the loader unchanged.
        splashAd.showSplashAdView(activity, fromId, adConfig, container, listener, finishEnabled);
    }

    @Override
    public void loadFeedAdView(Context context, String fromId, AdConfig adConfig, int adCount, boolean isBlack, JJAdManager.ADUnifiedListener listener, AdPosition adPosition) {
        AdLog.debug(TAG, "getFeedAdView -> BMOB");
        if (!isFeedAd(adConfig)) {
            // The feed listener gets e102 when the config is not a feed ad, and nothing is cached
            // in that case.
            notifyFeedAdError(listener, "e102");
            return;
        }
        AdCallback adCallback = adCache.get(adConfig.adId);
        BaiduNativeFeedAd feedAd;
        if (adCallback instanceof BaiduNativeFeedAd) {
            feedAd = (BaiduNativeFeedAd) adCallback;
        } else {
            feedAd = new BaiduNativeFeedAd();
            adCache.put(adConfig.adId, feedAd);
        }
        feedAd.showNativeView(context, fromId, adConfig, adCount, listener);
    }

    @Override
    public void loadInterstitialAd(Context context, String fromId, AdConfig adConfig, JJAdManager.AdEventListener listener) {
        AdLog.debug(TAG, "getInterstitialAd -> BMOB");
        if (!isInterstitialAd(adConfig)) {
            notifyInterstitialAdError(listener, "e102");
            return;
        }
        AdCallback adCallback = adCache.get(adConfig.adId);
        BaiduNativeInterAd interAd;
        if (adCallback instanceof BaiduNativeInterAd) {
            interAd = (BaiduNativeInterAd) adCallback;
        } else {
            interAd = new BaiduNativeInterAd();
            adCache.put(adConfig.adId, interAd);
        }
        interAd.showNativeInterView(context, fromId, adConfig, listener);
    }

    @Override
    public void loadInterstitialAdWithPosition(Context context, String fromId, AdConfig adConfig, JJAdManager.AdEventListener listener, AdPosition adPosition) {
        AdLog.debug(TAG, "getBannerAdView -> BMOB, no banner ad");
        // Always reports e102 on the listener; nothing is loaded or cached.
        notifyBannerAdError(listener, "e102");
    }

    @Override
    public void loadRewardAd(Context context, String fromId, AdConfig adConfig, JJAdManager.LoadRewardListener listener) {
        AdLog.debug(TAG, "showRewardAd -> BMOB");
        // Follows the same pattern as the splash path: type check, cache lookup, then showRewardAd
        // on the loader.
        if (!isRewardAd(adConfig)) {
            notifyRewardAdError(listener, "e102");
            return;
        }
        AdCallback adCallback = adCache.get(adConfig.adId);
        BaiduRewardVideoAd rewardAd;
        if (adCallback instanceof BaiduRewardVideoAd) {
            rewardAd = (BaiduRewardVideoAd) adCallback;
        } else {
            rewardAd = new BaiduRewardVideoAd();
            adCache.put(adConfig.adId, rewardAd);
        }
        rewardAd.showRewardAd(context, fromId, adConfig, listener);
    }

    @Override
    public void destroyAd(String id) {
        AdLog.debug(TAG, "destroyAd id= " + id);
        // Removed before onDestroy, so a later load with this id builds a new loader; an unknown
        // id does nothing.
        AdCallback adCallback = adCache.remove(id);
        if (adCallback != null) {
            adCallback.onDestroy();
        }
    }

    // The Baidu loaders pause in onPause and resume in onResume.
    @Override
    public void pauseAd(String id) {
        AdLog.debug(TAG, "pauseAd id= " + id);
        // Looked up rather than removed, so the loader stays cached for resumeAd and destroyAd.
        AdCallback adCallback = adCache.get(id);
        if (adCallback != null) {
            adCallback.onPause();
        }
    }

    @Override
    public void resumeAd(String id) {
        AdLog.debug(TAG, "resumeAd id= " + id);
        // An id with no cached loader, or one already destroyed, is ignored.
        AdCallback adCallback = adCache.get(id);
        if (adCallback != null) {
            adCallback.onResume();
        }
    }
}
