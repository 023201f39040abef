/*
 * Routes splash, feed, interstitial and banner requests to per-position ad objects backed by the
 * DoNewsAdManagerHolder SDK, through one process-wide instance. Each load or show method first
 * calls initDoNews to initialize the SDK once. If initialization did not happen, it reports an
 * error to its listener. Otherwise it checks the ad kind and ad type of the AdConfig, then reuses
 * or creates the matching ad object cached under adInfo.adPosCode. destroyAd, pauseAd and resumeAd
 * look up the same key, so they only reach positions that were shown through this manager.
 */
package com.smart.system.advertisement.donews;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.donews.b.start.DoNewsAdManagerHolder;
import com.smart.system.advertisement.AdCallback;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.factory.BaseAdManager;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.log.AdLog;

import java.util.Map;
import java.util.WeakHashMap;

public class DoNewsAdManager  extends BaseAdManager {

    /**
     * 广告缓存
     */
    private Map<String, AdCallback> adCache;

    /**
     * Set once in the constructor by a class lookup. When false, initDoNews never initializes the
     * SDK, so every load or show call ends in an error callback.
     */
    private boolean supported; //false 不支持

    private DoNewsAdManager() {
        supported = isDoNewsSupported();
        AdLog.debug("DNAdManager", "mIsSupportDnSdk = " + supported);

        // Keys are adPosCode strings held weakly, so the garbage collector can drop an entry once
        // no other strong reference to that key string exists. The next show for that position
        // then builds a new ad object.
        adCache = new WeakHashMap<>();
    }

    /**
     * 单例
     */
    private static volatile DoNewsAdManager instance;

    /**
     * 获取实例
     *
     * @return DoNewsAdManager
     */
    public static DoNewsAdManager getInstance() {
        // Double-checked locking. The volatile field lets this unsynchronized check see a fully
        // built instance, and the second check inside the lock stops two threads that both saw
        // null from creating two managers.
        if (instance == null) {
            synchronized (DoNewsAdManager.class) {
                if (instance == null) {
                    instance = new DoNewsAdManager();

                }
            }
        }
        return instance;
    }

    /**
     * Never creates the manager, so this returns null until getInstance has run once.
     */
    public static DoNewsAdManager peekInstance() {
        return instance;
    }

    /**
     * Set after the first SDK init and never reset, so DoNewsAdManagerHolder.init runs at most
     * once. It stays false when the SDK class is absent, and callers test it after calling
     * initDoNews.
     */
    private boolean initialized;
    private void initDoNews(Context context) {
        if (supported) {
            if (!initialized) {
                DoNewsAdManagerHolder.init(context, false);
                initialized = true;
                AdLog.debug("DNAdManager", "DNAdManager init dn sdk");
            }
            AdLog.debug("DNAdManager", "" + initialized);
        } else {
            AdLog.debug("DNAdManager", "dn init unsupported.");
        }
    }

    /**
     * Looks the SDK entry class up by name, so the manager still works when the SDK is not on the
     * classpath and reports false instead of failing at init.
     */
    private boolean isDoNewsSupported() {
        try {
            Class.forName("com.donews.b.start.DoNewsAdManagerHolder");
            return true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reuses the DoNewsSplashAd cached for adInfo.adPosCode or stores a new one, overwriting any
     * ad object of another class under that code, then passes it the activity, container and
     * listener. A non-splash config goes to handleSplashError.
     */
    @Override
    public void showSplashAd(Activity activity, String fromId, ViewGroup parent, AdConfig adInfo, JJAdManager.LoadSplashListener listener, boolean finishOnJump) {
        AdLog.debug("DNAdManager", "showSplashAd -> DN");
        initDoNews(activity);
        if (!initialized) {
            handleSplashError(activity, listener, "");
            return;
        }
        String message = "";
        if (isSplashAd(adInfo)) {
            if (!supported) {
                message = "";
            } else {
                AdCallback adCallback = adCache.get(adInfo.adPosCode);
                DoNewsSplashAd donewsSplashAd;
                if (adCallback instanceof DoNewsSplashAd) {
                    donewsSplashAd = (DoNewsSplashAd) adCallback;
                } else {
                    donewsSplashAd = new DoNewsSplashAd();
                    adCache.put(adInfo.adPosCode, donewsSplashAd);
                }
               donewsSplashAd.showSplash(activity, fromId, adInfo, parent, listener, finishOnJump);
                return;
            }
        }

        handleSplashError(activity, listener, message);
    }

    /**
     * Same lookup-or-create step as the splash path. A cached object of another class under this
     * adPosCode is replaced by a fresh DoNewsBannerAd. The feed and interstitial helpers below
     * follow the same pattern.
     */
    private void showBannerAd(Activity activity, String fromId, AdConfig adInfo, JJAdManager.AdEventListener listener) {
        AdCallback adCallback = adCache.get(adInfo.adPosCode);

        DoNewsBannerAd doNewsBannerAd = null;
        if (adCallback instanceof DoNewsBannerAd) {
            doNewsBannerAd = (DoNewsBannerAd) adCallback;
        } else {
            doNewsBannerAd = new DoNewsBannerAd();
            adCache.put(adInfo.adPosCode, doNewsBannerAd);
        }
        doNewsBannerAd.showBanner(activity, fromId, adInfo, listener);
    }

    private void showFeedAd(Context context, String fromId, AdConfig adInfo, int adNum, JJAdManager.ADUnifiedListener listener) {
        AdCallback adCallback = adCache.get(adInfo.adPosCode);

        DoNewsFeedAd doNewsFeedAd = null;
        if (adCallback instanceof DoNewsFeedAd) {
            doNewsFeedAd = (DoNewsFeedAd) adCallback;
        } else {
            doNewsFeedAd = new DoNewsFeedAd();
            adCache.put(adInfo.adPosCode, doNewsFeedAd);
        }
        doNewsFeedAd.showFeed(context, fromId, adInfo, adNum, listener);
    }

    private void showInterstitialAd(Context context, String fromId, AdConfig adInfo, JJAdManager.AdEventListener listener) {
        AdCallback adCallback = adCache.get(adInfo.adPosCode);

        DoNewsInterstitialAd doNewsInterstitialAd = null;
        if (adCallback instanceof DoNewsInterstitialAd) {
            doNewsInterstitialAd = (DoNewsInterstitialAd) adCallback;
        } else {
            doNewsInterstitialAd = new DoNewsInterstitialAd();
            adCache.put(adInfo.adPosCode, doNewsInterstitialAd);
        }
        doNewsInterstitialAd.showInterstitial(context, fromId, adInfo, listener);
    }

    /**
     * Serves only configs that pass isFeedAd and have ad type 3. Any other config is sent to
     * notifyFeedAdError, so a rejected request still reaches the listener.
     */
    @Override
    public void loadFeedAdView(Context context, String fromId, AdConfig adInfo, int adNum, boolean isBlack, JJAdManager.ADUnifiedListener listener, AdPosition position) {
        AdLog.debug("DNAdManager", "getFeedAdView -> DN");
        initDoNews(context);
        if (!initialized) {
            notifyFeedAdError(listener, "");
            return;
        }
        String message = "";
        if (isFeedAd(adInfo)) {
            if (!supported) {
                message = "";
            } else if (adInfo.getAdType() == 3) {
                showFeedAd(context, fromId, adInfo, adNum, listener);
                return;
            }
        }

        notifyFeedAdError(listener, message);
    }

    /**
     * Uses the same gate as the feed path, isInterstitialAd plus ad type 3, before routing to
     * showInterstitialAd. Rejections go to notifyInterstitialAdError.
     */
    @Override
    public void loadInterstitialAd(Context activity, String fromId, AdConfig adInfo, JJAdManager.AdEventListener listener) {
        AdLog.debug("DNAdManager", "getInterstitialAdView -> DN");
        initDoNews(activity);
        if (!initialized) {
            notifyInterstitialAdError(listener, "");
            return;
        }
        String message = "";
        if (isInterstitialAd(adInfo)) {
            if (!supported) {
                message = "";
            } else if (adInfo.getAdType() == 3) {
                showInterstitialAd(activity, fromId, adInfo, listener);
                return;
            }
        }

        notifyInterstitialAdError(listener, message);
    }

    /**
     * Serves banners. It needs a config that passes isBannerAd with ad type 4 and reports every
     * rejection through notifyBannerAdError.
     */
    @Override
    public void loadInterstitialAdWithPosition(Context activity, String fromId, AdConfig adInfo, JJAdManager.AdEventListener listener, AdPosition position) {
        AdLog.debug("DNAdManager", "getBannerAdView -> DN");
        String message = "";
        // The banner view is built from an Activity, so a plain Context is rejected before the SDK
        // is initialized.
        if ((activity instanceof Activity)) {
            initDoNews(activity);
            if (!initialized) {
                notifyBannerAdError(listener, "");
                return;
            }
            if (isBannerAd(adInfo)) {
                if (!supported) {
                    message = "";
                } else if (adInfo.getAdType() == 4) {
                    showBannerAd((Activity) activity, fromId, adInfo, listener);
                    return;
                }
            }
            notifyBannerAdError(listener, message);
        } else {
            notifyBannerAdError(listener, message);
        }
    }

    /**
     * Rewarded ads are not served here. Each call reports an error without touching the SDK or the
     * cache.
     */
    @Override
    public void loadRewardAd(Context activity, String fromId, AdConfig adInfo, JJAdManager.LoadRewardListener listener) {
        AdLog.debug("DNAdManager", "showRewardAd -> DN");
        notifyRewardAdError(listener, "");
    }

    @Override
    public void destroyAd(String adPosCode) {
        AdLog.debug("DNAdManager", ""+ adPosCode);
        AdCallback adCallback = adCache.get(adPosCode);
        if (adCallback != null) {
            adCallback.onDestroy();
            adCache.remove(adPosCode);
        }
    }

    @Override
    public void pauseAd(String adPosCode) {
        AdLog.debug("DNAdManager", "" + adPosCode);
        AdCallback adCallback = adCache.get(adPosCode);
        if (adCallback != null) {
            adCallback.onPause();
        }
    }

    @Override
    public void resumeAd(String adPosCode) {
        AdLog.debug("DNAdManager", ""+ adPosCode);
        AdCallback adCallback = adCache.get(adPosCode);
        if (adCallback != null) {
            adCallback.onResume();
        }
    }
}
