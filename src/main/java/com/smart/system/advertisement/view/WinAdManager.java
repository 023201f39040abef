/*
 * A lazily created singleton that routes splash, feed, interstitial, banner and reward requests to
 * WinLib-backed controllers. Each request first initializes WinLib once, using the config's app
 * id, provided the class check succeeded. It then checks the config's category and its numeric ad
 * type before delegating; otherwise it notifies the listener through the base class's error
 * helpers. Splash, banner, interstitial and reward controllers are reused per config key in
 * adCache, while each feed request gets a new FeedAdController recorded in placementIds. Lifecycle
 * calls by key reach both the cached controller and, for feed configs, every feed controller
 * recorded under that key.
 */
package com.smart.system.advertisement.view;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;

import com.pw.WinLib;
import com.smart.system.advertisement.AdCallback;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.config.AdConfigCache;
import com.smart.system.advertisement.factory.BaseAdManager;
import com.smart.system.advertisement.log.AdLog;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class WinAdManager extends BaseAdManager {
    /**
     * Declared volatile so the double-checked creation in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile WinAdManager instance;

    /**
     * Maps a config key to its splash, banner, interstitial or reward controller. Its keys are
     * held weakly.
     */
    private Map<String, AdCallback> adCache;
    /**
     * Maps each feed controller to its config key, the reverse direction of adCache, so many
     * controllers can share one key. Controllers are weak keys, so an entry drops once its
     * controller is otherwise unreachable.
     */
    private Map<AdCallback, String> placementIds;

    /**
     * Set to true only after WinLib.init returns and never reset, so initialization runs at most
     * once per instance.
     */
    private boolean inited;
    /**
     * Computed once in the constructor. When it is false, initSdk never initializes WinLib, inited
     * stays false, and every request ends in an error notification.
     */
    private boolean supported;

    private WinAdManager() {
        supported = isSdkSupported();
        adCache = new WeakHashMap<>();
        placementIds = new WeakHashMap<>();
        AdLog.log("", "" + supported);
    }


    /**
     * @return 若没有初始化，返回 null
     */
    public static WinAdManager peek() {
        return instance;
    }

    public static WinAdManager getInstance() {
        // The first check avoids locking after creation; the second, inside the lock, stops two
        // threads each creating an instance.
        if (instance == null) {
            synchronized (WinAdManager.class) {
                if (instance == null) {
                    instance = new WinAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns false only on ClassNotFoundException; other class-loading errors are not caught
     * here.
     */
    private boolean isSdkSupported() {
        try {
            Class.forName("");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Only the app id of the first successful call is used. A later config with a different appId
     * does not re-initialize WinLib. The cast requires the application context to be an
     * Application.
     */
    private void initSdk(Context context, String appId) {
        if (supported) {
            if (!inited) {
                WinLib.init((Application) context.getApplicationContext(), appId, "");
                inited = true;
                AdLog.log("", "");
            }
            AdLog.log("", "" + inited);
        } else {
            AdLog.log("", "");
        }
    }

    /**
     * 判断广告id是否为信息流广告
     */
    private boolean checkPlacement(String adId) {
        // Returns true only when AdConfigCache holds a config for this key, its type string
        // matches, and isFeedAd accepts it. A missing config returns false.
        AdConfig adConfig = AdConfigCache.getAll().get(adId);
        if (adConfig == null) {
            return false;
        }
        String showType = adConfig.getType();
        if (showType.equals("")) {
            if (isFeedAd(adConfig)) {
                AdLog.log("", "");
                return true;
            }
        }

        AdLog.log("", "");
        return false;
    }

    @Override
    public void showSplashAd(Activity context, String placementId, ViewGroup adContainer, AdConfig adConfig,
                             JJAdManager.LoadSplashListener listener, boolean forceApplyContainerLayout) {
        AdLog.log("", "");

        initSdk(context, adConfig.appId);

        // An unsupported SDK leaves inited false, so splash fails here before the type check.
        if (!inited) {
            handleSplashError(context, listener, "");
            return;
        }
        String error = "";
        if (isSplashAd(adConfig)) {
            if (supported) {
                AdCallback adCallback = adCache.get(adConfig.key);
                SplashAdController adController;
                // A controller is reused only if the cached object is a SplashAdController;
                // otherwise a new one replaces whatever is cached under this key.
                if (adCallback != null && adCallback instanceof SplashAdController) {
                    adController = (SplashAdController) adCallback;
                } else {
                    adController = new SplashAdController();
                    adCache.put(adConfig.key, adController);
                }
                adController.showSplashAdView(context, placementId, adConfig, adContainer, listener, forceApplyContainerLayout);
                return;
            }
        }
        handleSplashError(context, listener, error);
    }


    @Override
    public void loadFeedAdView(Context context, String placementId, AdConfig adConfig,
            int loadSize, boolean forceApplyContainerLayout, JJAdManager.ADUnifiedListener listener, AdPosition adPosition) {
        AdLog.log("", "");
        // Feed loads need an Activity. Any other context is reported as an error before WinLib is
        // initialized.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            initSdk(activity, adConfig.appId);
        } else {
            notifyFeedAdError(listener, "");
            return;
        }

        String err = "";
        if (!inited) {
            err = "";
        } else {
            if (isFeedAd(adConfig)) {
                if (supported) {
                    // Only configs whose getAdType() returns 3 reach showFeedView.
                    if (adConfig.getAdType() == 3) {
                        Activity activity = (Activity) context;
                        showFeedView(activity, placementId, adConfig, listener);
                        return;
                    } else {
                        err = "";
                    }
                }
            }
        }

        // Reached when initialization did not happen, the config is not a feed ad, the SDK is
        // unsupported, or the ad type is not 3.
        notifyFeedAdError(listener, err);
    }

    @Override
    public void loadInterstitialAd(Context context, String placementId, AdConfig adConfig,
            JJAdManager.AdEventListener listener) {
        AdLog.log("", "");
        // Like feed loads, interstitials need an Activity, and other contexts fail before
        // initialization.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            initSdk(activity, adConfig.appId);
        } else {
            notifyBannerAdError(listener, "");
            return;
        }

        String err = "";
        if (!inited) {
            err = "";
        } else {
            if (isInterstitialAd(adConfig)) {
                if (supported) {
                    // Only an ad type of 3 reaches showInterstitialAd; every other failing case
                    // falls through to the notification below.
                    if (adConfig.getAdType() == 3) {
                        Activity activity = (Activity) context;
                        showInterstitialAd(activity, placementId, adConfig, listener);
                        return;
                    } else {
                        err = "";
                    }
                }
            }
        }

        notifyBannerAdError(listener, err);
    }

    @Override
    public void loadInterstitialAdWithPosition(Context context, String placementId,
            AdConfig adConfig, JJAdManager.AdEventListener listener, AdPosition adPosition) {
        AdLog.log("", "");
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            initSdk(activity, adConfig.appId);
        } else {
            notifyBannerAdError(listener, "");
            return;
        }

        String err = "";
        if (!inited) {
            err = "";
        } else {
            if (isBannerAd(adConfig)) {
                if (supported) {
                    // Banner delivery requires getAdType() to return 4.
                    if (adConfig.getAdType() == 4) {
                        Activity activity = (Activity) context;
                        showBannerView(activity, placementId, adConfig, listener);
                        return;
                    } else {
                        err = "";
                    }
                }
            }
        }

        notifyBannerAdError(listener, err);
    }

    @Override
    public void loadRewardAd(Context context, String placementId, AdConfig adConfig, JJAdManager.LoadRewardListener listener) {
        AdLog.log("", "");
        // Unlike the feed, interstitial and banner paths, any non-null context is accepted here.
        // initSdk then takes its application context.
        if (context == null) {
            notifyRewardAdError(listener, "");
            return;
        } else {
            initSdk(context, adConfig.appId);
        }

        String err = "";
        if (!inited) {
            err = "";
        } else {
            if (isRewardAd(adConfig)) {
                if (supported) {
                    // Only an ad type of 6 reaches showRewardAd.
                    if (adConfig.getAdType() == 6) {
                        showRewardAd(context, placementId, adConfig, listener);
                        return;
                    } else {
                        err = "";
                    }
                }
            }
        }
        notifyRewardAdError(listener, err);
    }

    private void showFeedView(Activity activity, String placementId, AdConfig adConfig,
            JJAdManager.ADUnifiedListener listener) {
        // Each feed request gets a fresh controller that is never looked up in adCache. It is
        // recorded in placementIds so lifecycle calls made by key can still reach it.
        FeedAdController controller = new FeedAdController();
        placementIds.put(controller, adConfig.key);
        controller.showFeedView(activity, placementId, adConfig, listener);
    }


    private void showBannerView(Activity activity, String placementId, AdConfig adConfig,
            JJAdManager.AdEventListener listener) {
        // A cached controller is reused only if it is a WinBannerAd; otherwise a new one replaces
        // the entry.
        AdCallback adCallback = adCache.get(adConfig.key);
        WinBannerAd controller;
        if (adCallback != null && adCallback instanceof WinBannerAd) {
            controller = (WinBannerAd) adCallback;
        } else {
            controller = new WinBannerAd();
            adCache.put(adConfig.key, controller);
        }
        controller.showBannerView(activity, placementId, adConfig, listener);
    }

    private void showInterstitialAd(Activity activity, String placementId, AdConfig adConfig,
            JJAdManager.AdEventListener listener) {
        // A cached controller is reused only if it is an InterstitialAdController; otherwise a new
        // one replaces the entry.
        AdCallback adCallback = adCache.get(adConfig.key);
        InterstitialAdController controller;
        if (adCallback != null && adCallback instanceof InterstitialAdController) {
            controller = (InterstitialAdController) adCallback;
        } else {
            controller = new InterstitialAdController();
            adCache.put(adConfig.key, controller);
        }
        controller.showInterView(activity, placementId, adConfig, listener);
    }

    private void showRewardAd(Context context, String placementId, AdConfig adConfig,
            JJAdManager.LoadRewardListener listener) {
        // A cached controller is reused only if it is a RewardAdController; otherwise a new one
        // replaces the entry.
        AdCallback adCallback = adCache.get(adConfig.key);
        RewardAdController controller;
        if (adCallback != null && adCallback instanceof RewardAdController) {
            controller = (RewardAdController) adCallback;
        } else {
            controller = new RewardAdController();
            adCache.put(adConfig.key, controller);
        }
        controller.showRewardAd(context, placementId, adConfig, listener);
    }


    @Override
    public void destroyAd(String adKey) {
        AdLog.log("", "" + adKey);
        // The cached controller is destroyed and evicted first. Unknown keys skip this step.
        AdCallback cb = adCache.get(adKey);
        if (cb != null) {
            cb.onDestroy();
            adCache.remove(adKey);
        }

        // Feed controllers are scanned only when checkPlacement confirms the key belongs to a feed
        // config. For example, two feed loads under key k leave two entries, and destroyAd(k)
        // destroys and removes both.
        if (!placementIds.isEmpty()) {
            if (checkPlacement(adKey)) {
                Set<Map.Entry<AdCallback, String>> es = placementIds.entrySet();
                Iterator<Map.Entry<AdCallback, String>> iterator = es.iterator();
                while (iterator.hasNext()) {
                    Map.Entry<AdCallback, String> entry = iterator.next();
                    String adId = entry.getValue();
                    AdCallback adCallback = entry.getKey();
                    AdLog.log("", "" + adId);
                    if (adKey.equals(adId)) {
                        if (adCallback != null) {
                            adCallback.onDestroy();
                            // Removing through the iterator is what lets entries leave the map
                            // during the loop without a ConcurrentModificationException.
                            iterator.remove();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void pauseAd(String adKey) {
        AdLog.log("", "" + adKey);
        // Pausing leaves both maps unchanged. It only forwards onPause to the cached controller
        // and, for feed keys, to each matching feed controller.
        AdCallback cb = adCache.get(adKey);
        if (cb != null) {
            cb.onPause();
        }
        if (!placementIds.isEmpty()) {
            if (checkPlacement(adKey)) {
                Set<Map.Entry<AdCallback, String>> es = placementIds.entrySet();
                Iterator<Map.Entry<AdCallback, String>> iterator = es.iterator();
                while (iterator.hasNext()) {
                    Map.Entry<AdCallback, String> entry = iterator.next();
                    String adId = entry.getValue();
                    AdCallback adCallback = entry.getKey();
                    AdLog.log("", "" + adId);
                    if (adKey.equals(adId)) {
                        if (adCallback != null) {
                            adCallback.onPause();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void resumeAd(String adKey) {
        AdLog.log("", "" + adKey);
        // Mirrors pauseAd: onResume goes to the cached controller and, for feed keys, to every
        // feed controller recorded with this key.
        AdCallback cb = adCache.get(adKey);
        if (cb != null) {
            cb.onResume();
        }
        if (!placementIds.isEmpty()) {
            if (checkPlacement(adKey)) {
                Set<Map.Entry<AdCallback, String>> es = placementIds.entrySet();
                Iterator<Map.Entry<AdCallback, String>> iterator = es.iterator();
                while (iterator.hasNext()) {
                    Map.Entry<AdCallback, String> entry = iterator.next();
                    String adId = entry.getValue();
                    AdCallback adCallback = entry.getKey();
                    AdLog.log("", "" + adId);
                    if (adKey.equals(adId)) {
                        if (adCallback != null) {
                            adCallback.onResume();
                        }
                    }
                }
            }
        }
    }
}
