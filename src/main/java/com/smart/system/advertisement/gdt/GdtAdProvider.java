/*
 * Routes splash, feed, interstitial, banner-slot and reward requests to GDT SDK wrappers, after
 * making sure the SDK class is present and initialized. Each load method first calls initSdk. It
 * then checks the SDK state, the config's ad kind and SDK availability, and any failed check is
 * reported through the matching error helper. Non-feed wrappers are cached in adsByPosition by
 * config id, so repeated requests for one config reuse a wrapper. Feed ads go into positionByAd,
 * mapped to their config id. destroyAd, pauseAd and resumeAd pick one of these two maps through
 * canShowAd.
 */
package com.smart.system.advertisement.gdt;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.managers.GDTADManager;
import com.smart.system.advertisement.AdCallback;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.factory.BaseAdManager;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.config.AdConfigCache;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.nativead.view.BannerAdView;
import com.smart.system.advertisement.nativead.view.ExpressAdView;
import com.smart.system.advertisement.nativead.view.NativeAdView;
import com.smart.system.advertisement.nativead.view.NativeInterAdView;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * @description: 广点通广告
 */
public final class GdtAdProvider extends BaseAdManager {

    /**
     * Lazily created singleton, volatile so the double-checked locking in getInstance publishes a
     * fully constructed object.
     */
    private static volatile GdtAdProvider sharedInstance = null;
    /**
     * Set once initSdk has called initWith, and checked together with the SDK's own isInitialized
     * before any ad is requested.
     */
    private boolean sdkInitialized;
    /**
     * Computed once in the constructor. When false, initSdk never initializes the SDK, so every
     * load method ends in an error path.
     */
    private boolean sdkAvailable;
    /**
     * Non-feed ad wrappers keyed by config id, so a later request for the same config reuses the
     * wrapper. As a WeakHashMap, an entry can vanish once its key string is no longer strongly
     * referenced elsewhere, and the next request then builds a new wrapper.
     */
    private Map<String, AdCallback> adsByPosition;
    /**
     * Feed ads mapped to their config id, and several ads can share one id. Keys are held weakly,
     * so an ad no longer referenced elsewhere drops out and is not reached by destroy, pause or
     * resume.
     */
    private Map<AdCallback, String> positionByAd;

    public static GdtAdProvider getInstance() {
        // The unlocked check skips the lock once the instance exists. The second check inside the
        // lock stops two threads that both saw null from each building one.
        if (sharedInstance == null) {
            synchronized (GdtAdProvider.class) {
                if (sharedInstance == null) {
                    sharedInstance = new GdtAdProvider();
                }
            }
        }
        return sharedInstance;
    }

    // Default constructor is private so other classes won't instantiate this class directly
    private GdtAdProvider() {
        sdkAvailable = isSdkAvailable();
        adsByPosition = new WeakHashMap<>();
        positionByAd = new WeakHashMap<>();
        AdLog.debug("", "" + sdkAvailable);
    }

    /**
     * Reuses the cached GdtBannerAd for this config or creates and caches one, but always builds a
     * fresh BannerAdView. The view starts GONE, and GdtBannerAd makes it visible once the banner
     * is attached.
     */
    private void showBannerAd(Activity activity, String posId, AdConfig config, JJAdManager.AdEventListener eventListener) {

        AdCallback cached = adsByPosition.get(config.id);
        GdtBannerAd gdtBannerAd;
        if (cached instanceof GdtBannerAd) {
            gdtBannerAd = (GdtBannerAd) cached;
        } else {
            gdtBannerAd = new GdtBannerAd();
            adsByPosition.put(config.id, gdtBannerAd);
        }
        BannerAdView bannerAdView = new BannerAdView(activity, config, posId);
        bannerAdView.setVisibility(View.GONE);
        gdtBannerAd.showBannerView(activity, posId,config, bannerAdView, eventListener);
    }


    /**
     * 初始化广点通广告
     */
    private void initSdk(Context context, String appId) {
        // Initialization is attempted only when the SDK class was found. Otherwise only a log line
        // is written and sdkInitialized stays false.
        if (sdkAvailable) {
            // Re-initializes when either the local flag is unset or the SDK reports itself
            // uninitialized, so a reset on the SDK side is repaired on the next request.
            if (!sdkInitialized || !GDTADManager.getInstance().isInitialized()) {
                // The application context is passed so the SDK does not keep a reference to the
                // calling Activity.
                GDTADManager.getInstance().initWith(context.getApplicationContext(), appId);
                sdkInitialized = true;
                AdLog.debug("", "");
            }
            AdLog.debug("", String.format("", sdkInitialized, GDTADManager.getInstance().isInitialized()));
        } else {
            AdLog.debug("", "");
        }
    }

    private void requestUnifiedAd(String posId, String posKey, int adCount, boolean isBlack, JJAdManager.ADUnifiedListener listener, Context context, AdConfig adConfig) {
        // Every feed request creates a new GDTFeedNativeAd. It is registered in positionByAd
        // before loading, so destroyAd, pauseAd and resumeAd can find it by config id.
        GDTFeedNativeAd feedAd = new GDTFeedNativeAd(context, adConfig, posId, isBlack, listener);
        positionByAd.put(feedAd, adConfig.id);
        feedAd.loadData(adCount);
    }

    /**
     * 判断依赖的SDK类是否存在
     */
    private boolean isSdkAvailable() {
        // Returns true only if Class.forName succeeds. A ClassNotFoundException is printed and
        // leaves the result false, while other throwables from class loading are not caught here.
        boolean isAvailable = false;
        try {
            String className = "";
            Class.forName(className);
            isAvailable = true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return isAvailable;
    }

    /**
     * Returns the singleton without creating it, so callers get null until getInstance has run
     * once.
     */
    public static GdtAdProvider getExistingInstance() {
        return sharedInstance;
    }

    @Override
    public void showSplashAd(Activity activity, String posId, ViewGroup container, AdConfig adConfig, JJAdManager.LoadSplashListener eventListener, boolean finishOnClose) {
        AdLog.debug("", "");
        // initSdk runs before the checks so that the first request also performs initialization.
        // Each of the three checks after it ends in handleSplashError when it fails.
        initSdk(activity, adConfig.appId);
        if (sdkInitialized && GDTADManager.getInstance().isInitialized()) {
            if (isSplashAd(adConfig)) {
                if (sdkAvailable) {
                    // Splash wrappers are cached per config id like the other kinds. A cached
                    // object of another type under this id is replaced in the map by a new
                    // GdtSplashAd.
                    AdCallback cached = adsByPosition.get(adConfig.id);
                    GdtSplashAd gdtSplashAd;
                    if (cached instanceof GdtSplashAd) {
                        gdtSplashAd = (GdtSplashAd) cached;
                    } else {
                        gdtSplashAd = new GdtSplashAd();
                        adsByPosition.put(adConfig.id, gdtSplashAd);
                    }
                    gdtSplashAd.fetchSplashAd(activity, posId, container, adConfig, eventListener, finishOnClose);
                    return;
                } else {
                    handleSplashError(activity, eventListener, "");
                    return;
                }
            } else {
                handleSplashError(activity, eventListener, "");
                return;
            }
        } else {
            handleSplashError(activity, eventListener, "");
            return;
        }
    }

    @Override
    public void loadFeedAdView(Context context, String posId, AdConfig adConfig, int adCount, boolean isBlack, JJAdManager.ADUnifiedListener listener, AdPosition place) {
        AdLog.debug("", "");
        initSdk(context, adConfig.appId);
        if (sdkInitialized && GDTADManager.getInstance().isInitialized()) {
            if (isFeedAd(adConfig)) {
                if (sdkAvailable) {

                    // Unlike the other kinds, feed ads are not looked up in adsByPosition. Each
                    // call starts a new load of adCount ads.
                    requestUnifiedAd(posId, adConfig.id, adCount, isBlack, listener, context, adConfig);
                    return;
                } else {
                    notifyFeedAdError(listener, "");
                    return;
                }
            } else {
                notifyFeedAdError(listener, "");
                return;
            }
        } else {
            notifyFeedAdError(listener, "");
            return;
        }
    }

    @Override
    public void loadInterstitialAd(Context context, String posId, AdConfig adConfig, JJAdManager.AdEventListener eventListener) {
        AdLog.debug("", "");
        initSdk(context, adConfig.appId);
        if (sdkInitialized && GDTADManager.getInstance().isInitialized()) {
            if (isInterstitialAd(adConfig)) {
                if (sdkAvailable) {
                    // This path accepts any Context, while the positioned variant below requires
                    // an Activity.
                    showNativeInterAd(context, posId, adConfig, eventListener);
                    return;
                } else {
                    notifyInterstitialAdError(eventListener, "");
                    return;
                }
            } else {
                notifyInterstitialAdError(eventListener, "");
                return;
            }
        } else {
            notifyBannerAdError(eventListener, "");
            return;
        }
    }

    @Override
    public void loadInterstitialAdWithPosition(Context context, String posId, AdConfig adConfig, JJAdManager.AdEventListener eventListener, AdPosition place) {
        AdLog.debug("", "");
        // The banner, popup and native views are built from an Activity, so a plain Context is
        // rejected before the SDK is touched.
        if (!(context instanceof Activity)) {
            notifyBannerAdError(eventListener, "");
            return;
        }
        Activity activity = (Activity) context;
        initSdk(activity, adConfig.appId);
        if (sdkInitialized && GDTADManager.getInstance().isInitialized()) {
            if (isBannerAd(adConfig)) {
                if (sdkAvailable) {
                    // Show type selects the presentation: 4 gives a banner, 2 a popup express ad
                    // and 3 a native ad, and any other value reports an error. For example, a
                    // config with show type 2 reaches showPopupAd.
                    if (adConfig.getShowType() == 4) {
                        showBannerAd(activity, posId, adConfig, eventListener);
                        return;
                    } else if (adConfig.getShowType() == 2) {
                        showPopupAd(activity, posId, adConfig, eventListener);
                        return;
                    } else if (adConfig.getShowType() == 3) {
                        showNativeAd(activity, posId, adConfig, eventListener);
                        return;
                    } else {
                        notifyBannerAdError(eventListener, "");
                        return;
                    }
                } else {
                    notifyBannerAdError(eventListener, "");
                    return;
                }
            } else {
                notifyBannerAdError(eventListener, "");
                return;
            }
        } else {
            notifyBannerAdError(eventListener, "");
            return;
        }
    }

    @Override
    public void loadRewardAd(Context context, String posId, AdConfig adConfig, JJAdManager.LoadRewardListener eventListener) {
        AdLog.debug("", "");
        // Every call reports an error at once, without initializing the SDK.
        notifyRewardAdError(eventListener,"");
    }

    private void showPopupAd(Activity activity, String posId, AdConfig config, JJAdManager.AdEventListener listener) {
        // When a GDTExpressInterstitialAd is already cached for this config, it is shown again as
        // it was built. The activity, view and listener passed now are used only on the first
        // call.
        AdCallback cached = adsByPosition.get(config.id);
        GDTExpressInterstitialAd expressInterstitialAd;
        if (cached instanceof GDTExpressInterstitialAd) {
            expressInterstitialAd = (GDTExpressInterstitialAd) cached;
        } else {
            ExpressAdView gdtPopupAdView = new ExpressAdView(activity, config, posId);
            gdtPopupAdView.setVisibility(View.GONE);
            expressInterstitialAd = new GDTExpressInterstitialAd(activity, posId, gdtPopupAdView, config, listener, false);
            adsByPosition.put(config.id, expressInterstitialAd);
        }
        expressInterstitialAd.showAd();
    }

    /**
     * Shares the GdtNativeInterAd type and cache slot with showNativeAd. Whichever of the two
     * first creates the wrapper for a config id supplies its view and listener, and the other
     * reuses it with its own loadAd flags.
     */
    private void showNativeInterAd(Context context, String posId, AdConfig config, JJAdManager.AdEventListener listener) {
        AdCallback cached = adsByPosition.get(config.id);
        GdtNativeInterAd interAd;
        if (cached instanceof GdtNativeInterAd) {
            interAd = (GdtNativeInterAd) cached;
        } else {
            NativeInterAdView nativeInterAdView = new NativeInterAdView(context, config, posId);
            nativeInterAdView.setVisibility(View.GONE);
            interAd = new GdtNativeInterAd(context, posId,config, nativeInterAdView, listener);
            adsByPosition.put(config.id, interAd);
        }
        interAd.loadAd(false, true);
    }

    private void showNativeAd(Activity activity, String posId, AdConfig config, JJAdManager.AdEventListener listener) {
        AdCallback cached = adsByPosition.get(config.id);
        GdtNativeInterAd gdtNativeInterAd;
        if (cached instanceof GdtNativeInterAd) {
            gdtNativeInterAd = (GdtNativeInterAd) cached;
        } else {
            NativeAdView nativeAdView = new NativeAdView(activity, config, posId);
            nativeAdView.setVisibility(View.GONE);
            gdtNativeInterAd = new GdtNativeInterAd(activity, posId, config, nativeAdView, listener);
            adsByPosition.put(config.id, gdtNativeInterAd);
        }
        gdtNativeInterAd.loadAd(true, false);
    }

    /**
     * Decides which map the lifecycle calls use. It returns true only when a config is cached for
     * posId, its type equals the literal checked here and isFeedAd accepts it; a missing config
     * gives false.
     */
    private boolean canShowAd(String posId) {
        AdConfig adConfig = AdConfigCache.getConfigMap().get(posId);
        if(adConfig == null) {
            return false;
        }
        if(adConfig.getType().equals("") && isFeedAd(adConfig)) {
            AdLog.debug("", "");
            return true;
        } else {
            AdLog.debug("", "");
            return false;
        }
    }

    @Override
    public void destroyAd(String posId) {
        AdLog.debug("", "" + posId);
        if(canShowAd(posId)) {
            // Feed path: every feed ad registered under this id is destroyed and removed through
            // the iterator, which allows deletion while walking the map without a
            // ConcurrentModificationException.
            Iterator<Map.Entry<AdCallback, String>> iterator = positionByAd.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<AdCallback, String> next = iterator.next();
                String value = next.getValue();
                AdCallback key = next.getKey();
                AdLog.debug("", "" + value);
                if(posId.equals(value) && key != null) {
                    key.onDestroy();
                    iterator.remove();
                }
            }
        } else {
            // Non-feed path: the single cached wrapper for this id is destroyed and removed, so
            // the next request builds a new one.
            AdCallback adCallback = adsByPosition.get(posId);
            if (adCallback != null) {
                adCallback.onDestroy();
                adsByPosition.remove(posId);
            }
        }
    }

    @Override
    public void pauseAd(String posId) {
        AdLog.debug("", "" + posId);
        // Same dispatch as destroyAd, but entries stay in both maps so the ads can be resumed
        // later.
        if(canShowAd(posId)) {
            Iterator<Map.Entry<AdCallback, String>> iterator = positionByAd.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<AdCallback, String> next = iterator.next();
                String value = next.getValue();
                AdCallback key = next.getKey();
                AdLog.debug("", "" + value);
                if(posId.equals(value) && key != null) {
                    key.onPause();
                }
            }
        } else {
            AdCallback adCallback = adsByPosition.get(posId);
            if (adCallback != null) {
                adCallback.onPause();
            }
        }
    }

    @Override
    public void resumeAd(String posId) {
        AdLog.debug("", "" + posId);
        if(canShowAd(posId)) {
            Iterator<Map.Entry<AdCallback, String>> iterator = positionByAd.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<AdCallback, String> next = iterator.next();
                String value = next.getValue();
                AdCallback key = next.getKey();
                AdLog.debug("", "" + value);
                if(posId.equals(value) && key != null) {
                    key.onResume();
                }
            }
        } else {
            AdCallback adCallback = adsByPosition.get(posId);
            if (adCallback != null) {
                adCallback.onResume();
            }
        }
    }
}
