/*
 * Routes splash, banner and feed ad requests from the shared ad framework to the Sogou feed-ads
 * SDK through a single lazily created instance. Each public load method first runs initSdk, then
 * falls back to the framework's error notifier unless the SDK classes exist and the config matches
 * the ad kind. Per-ad handlers are cached in adHandlers under adConfig.adId, so that later
 * destroyAd, pauseAd and resumeAd calls with the same id reach the object that showed the ad.
 * Interstitial and reward requests always report an error here.
 */
package com.smart.system.advertisement.SGADPackage;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.smart.system.advertisement.AdCallback;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.SGADPackage.banner.BannerAdView;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.factory.BaseAdManager;
import com.smart.system.advertisement.log.AdLog;
import com.sogou.feedads.api.AdClient;

import java.util.Map;
import java.util.WeakHashMap;

public final class SGAdManager extends BaseAdManager {
    private static final String TAG = "SGAdManager";
    /**
     * Volatile so that the double-checked locking in getInstance never publishes a partly built
     * object to another thread.
     */
    private static volatile SGAdManager instance;
    private boolean sdkAvailable;
    private boolean sdkInitialized;
    /**
     * Keys are ad id strings in a WeakHashMap, so an entry can be dropped once nothing else
     * strongly holds its key string; callers then just find no handler.
     */
    private Map<String, AdCallback> adHandlers;

    private SGAdManager() {
        // Decided once per process; if the SDK classes are absent, every request below takes the
        // error path.
        sdkAvailable = isSdkAvailable();
        adHandlers = new WeakHashMap<>();
        AdLog.log(TAG, sdkAvailable + "");
    }

    public static SGAdManager getInstance() {
        if (instance == null) {
            synchronized (SGAdManager.class) {
                if (instance == null) {
                    instance = new SGAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null until getInstance has run, so callers can check for an existing manager without
     * creating one.
     */
    public static SGAdManager getCurrentInstance() {
        return instance;
    }

    @Override
    public void destroyAd(String adid) {
        AdLog.log(TAG, adid + "");
        AdCallback ad = adHandlers.get(adid);
        if (ad != null) {
            ad.onDestroy();
            // Removing the entry makes the next request for this id build a fresh handler instead
            // of reusing the destroyed one.
            adHandlers.remove(adid);
        }
    }

    @Override
    public void pauseAd(String adid) {
        AdLog.log(TAG, adid + "");
        AdCallback ad = adHandlers.get(adid);
        if (ad != null) {
            ad.onPause();
        }
    }

    @Override
    public void resumeAd(String adid) {
        AdLog.log(TAG, adid + "");
        AdCallback ad = adHandlers.get(adid);
        if (ad != null) {
            ad.onResume();
        }
    }

    @Override
    public void showSplashAd(Activity activity, String fromId, ViewGroup container, AdConfig adConfig, JJAdManager.LoadSplashListener listener, boolean finishOnJump) {
        AdLog.log(TAG, "showSplashAd -> SG");
        // initSdk must run before the sdkInitialized check; when the SDK is unavailable the flag
        // stays false and the method returns early.
        initSdk(activity);
        if (!sdkInitialized) {
            handleSplashError(activity, listener, "");
            return;
        }
        if (isSplashAd(adConfig)) {
            if (sdkAvailable) {
                AdCallback ad;
                SGSplashAd sgAd;
                ad = adHandlers.get(adConfig.adId);
                // A handler is reused only when the cached one has the same type; otherwise a new
                // one replaces whatever was stored under this id.
                if (ad instanceof SGSplashAd) {
                    sgAd = (SGSplashAd) ad;
                } else {
                    sgAd = new SGSplashAd();
                    adHandlers.put(adConfig.adId, sgAd);
                }
                sgAd.showSplashAdView(activity, fromId, adConfig, container, listener);
                return;
            }
        }
        handleSplashError(activity, listener, "");
    }

    @Override
    public void loadInterstitialAdWithPosition(Context context, String fromId, AdConfig adConfig, JJAdManager.AdEventListener listener, AdPosition adPosition) {
        AdLog.log(TAG, "getBannerAdView -> SG");
        initSdk(context);
        if (!sdkInitialized) {
            notifyBannerAdError(listener, "");
            return;
        }
        if (isBannerAd(adConfig)) {
            if (sdkAvailable) {
                // Only ad mode 4 is loaded as a banner; a banner config with any other mode
                // reaches the error call below.
                if (adConfig.getAdMode() == 4) {
                    loadBannerAd(context, fromId, adConfig, listener);
                    return;
                }
            }
        }
        notifyBannerAdError(listener, "");
    }

    @Override
    public void loadFeedAdView(Context context, String fromId, AdConfig adConfig, int feedAdNumber, boolean needUpdateLayoutDownloadBtnTxtColor, JJAdManager.ADUnifiedListener listener, AdPosition adPosition) {
        AdLog.log(TAG, "getFeedAdView -> SG");
        initSdk(context);
        if (!sdkInitialized) {
            notifyFeedAdError(listener, "");
            return;
        }
        if (isFeedAd(adConfig)) {
            if (sdkAvailable) {
                loadFeedAd(context, fromId, adConfig, feedAdNumber, needUpdateLayoutDownloadBtnTxtColor, listener);
                return;
            }
        }
        notifyFeedAdError(listener, "");
    }

    @Override
    public void loadInterstitialAd(Context context, String fromId, AdConfig adConfig, JJAdManager.AdEventListener adEventListener) {
        // Interstitials are not served by this SDK path, so the listener gets an error at once.
        notifyInterstitialAdError(adEventListener, "");
    }

    @Override
    public void loadRewardAd(Context context, String fromId, AdConfig adConfig, JJAdManager.LoadRewardListener listener) {
        AdLog.log(TAG, "showRewardAd -> SG");
        // Reward ads are not served either, and this returns without initializing the SDK.
        notifyRewardAdError(listener, "");
    }

    private void loadFeedAd(Context context, String fromId, AdConfig adConfig, int feedAdNumber, boolean needUpdateLayoutDownloadBtnTxtColor, JJAdManager.ADUnifiedListener adUnifiedListener) {
        AdCallback ad = adHandlers.get(adConfig.adId);
        SGFeedAd sgFeedAd = null;
        if (ad instanceof SGFeedAd) {
            sgFeedAd = (SGFeedAd) ad;
        } else {
            sgFeedAd = new SGFeedAd(adConfig, fromId, needUpdateLayoutDownloadBtnTxtColor);
            adHandlers.put(adConfig.adId, sgFeedAd);

        }
        sgFeedAd.showFeedAd(context, feedAdNumber, adUnifiedListener);
    }

    private void loadBannerAd(Context context, String fromId, AdConfig adConfig, JJAdManager.AdEventListener listener) {
        AdCallback ad = adHandlers.get(adConfig.adId);
        SGBannerAd bannerAd = null;
        if (ad instanceof SGBannerAd) {
            bannerAd = (SGBannerAd) ad;
        } else {
            bannerAd = new SGBannerAd();
            adHandlers.put(adConfig.adId, bannerAd);
        }
        // A new wrapper view is built on every call and kept hidden until SGBannerAd fills it and
        // makes it visible.
        BannerAdView bannerAdView = new BannerAdView(context, adConfig, fromId, listener);
        bannerAdView.setVisibility(View.GONE);
        bannerAd.showBannerView(context, fromId, adConfig, bannerAdView, listener);
    }

    private boolean isSdkAvailable() {
        try {
            // A reflective lookup lets the app run without the SDK library; a missing class yields
            // false instead of a crash.
            Class.forName("com.sogou.feedads.api.AdClient");
            return true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void initSdk(Context context) {
        if (sdkAvailable && !sdkInitialized) {
            // The application context is used so the SDK does not hold the calling Activity;
            // sdkInitialized keeps this to one call.
            AdClient.init(context.getApplicationContext());
            sdkInitialized = true;
            AdLog.log(TAG, "SGAdManager init sg sdk");
        }
    }
}
