/*
 * Routes ad requests for the BD network through a lazily created singleton that checks once
 * whether the BD SDK is available and initializes the SDK on first use. Feed ads (ad type 3) and
 * banner ads loaded through the interstitial-with-position path (ad type 4) are the only ones
 * loaded, and only when the caller passes an Activity. Splash, plain interstitial and reward
 * requests report an error at once. Each loaded ad object is cached by the config's adId and
 * reused by later loads with the same id. Destroy, pause and resume look up the cache by the key
 * they are given and forward the call to the cached object.
 */
package com.smart.system.advertisement.BDADPackage;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;

import com.baidu.video.adsdk.BDADSDK;
import com.smart.system.advertisement.AdCallback;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.factory.BaseAdManager;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.log.AdLog;

import java.util.Map;
import java.util.WeakHashMap;

public class BdAdManager extends BaseAdManager {
    private final static String TAG = "BdAdManager";

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed manager.
     */
    private static volatile BdAdManager instance;
    private boolean supportsBdSdk;

    /**
     * WeakHashMap holds its keys weakly, so an entry can be dropped once no other strong reference
     * to its key string remains.
     */
    private Map<String, AdCallback> adCache = new WeakHashMap<>();

    /**
     * Becomes true after the first BDADSDK.init call and is never reset, so later loads skip
     * initialization.
     */
    private boolean initialized;

    private BdAdManager() {
        // Support is probed once here, and every later check reads this cached flag.
        supportsBdSdk = checkSdkSupported();
        AdLog.log(TAG, "mIsSupportBdSdk = " + supportsBdSdk);
    }

    public static BdAdManager getInstance() {
        if (instance == null) {
            synchronized (BdAdManager.class) {
                if (instance == null) {
                    instance = new BdAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * 返回单例对象
     *
     * @return instance or null
     */
    public static BdAdManager peekInstance() {
        return instance;
    }

    private void initBdSdk(Context context) {
        if (supportsBdSdk) {
            if (!initialized) {
                // The SDK is given the Application taken from whatever context was passed, not the
                // Activity itself.
                BDADSDK.init((Application) context.getApplicationContext());
                initialized = true;
                AdLog.log(TAG, "BdAdManager init bd sdk");
            }
            AdLog.log(TAG,"" + initialized);
        } else {
            AdLog.log(TAG, "bd init unsupported.");
        }
    }

    private boolean checkSdkSupported() {
        boolean supported = false;
        try {
            // supported becomes true only if this lookup succeeds; a ClassNotFoundException leaves
            // it false.
            Class<?> clazz = Class.forName("");
            supported = true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return supported;
    }

    @Override
    public void showSplashAd(Activity activity, String fromId, ViewGroup container, AdConfig adConfigData, JJAdManager.LoadSplashListener adEventListener, boolean finishOnJump) {
        AdLog.log(TAG, "showSplashAd -> BD");
        //不支持bd开屏
        handleSplashError(activity, adEventListener, "");
    }

    @Override
    public void loadFeedAdView(Context context, String fromId, AdConfig adConfigData, int adCount, boolean isBlack, JJAdManager.ADUnifiedListener adEventListener, AdPosition adPosition) {
        AdLog.log(TAG, "getFeedAdView -> BD");
        String errorMsg = "";
        boolean callbackError = true;
        // Any failing condition below leaves callbackError true, so the listener gets one error
        // callback unless the load is handed to loadFeedAd. For example, an Application context or
        // a config with ad type 4 ends in notifyFeedAdError.
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            initBdSdk(activity);
            if (initialized) {
                if (isFeedAd(adConfigData)) {
                    if (this.supportsBdSdk) {
                        if (adConfigData.getAdType() == 3) {
                            callbackError = false;
                            loadFeedAd(activity, fromId, adConfigData, adCount, adEventListener);
                        }
                    }
                }
            }
        }
        if (callbackError) {
            notifyFeedAdError(adEventListener, errorMsg);
        }
    }

    @Override
    public void loadInterstitialAd(Context context, String fromId, AdConfig adConfigData, JJAdManager.AdEventListener adEventListener) {
        AdLog.log(TAG, "getInterstitialAdView -> BD");
        //不支持bd插屏
        notifyInterstitialAdError(adEventListener, "");
    }

    @Override
    public void loadInterstitialAdWithPosition(Context context, String fromId, AdConfig adConfigData, JJAdManager.AdEventListener adEventListener, AdPosition position) {
        AdLog.log(TAG, "getBannerAdView -> BD");
        String errorMsg = "";
        boolean callbackError = true;
        // Same gate as the feed path, except the config must pass isBannerAd and have ad type 4,
        // and failures go to notifyBannerAdError.
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            initBdSdk(activity);
            if (initialized) {
                if (isBannerAd(adConfigData)) {
                    if (this.supportsBdSdk) {
                        if (adConfigData.getAdType() == 4) {
                            callbackError = false;
                            loadBannerAd(activity, fromId, adConfigData, adEventListener);
                        }
                    }
                }
            }
        }
        if (callbackError) {
            notifyBannerAdError(adEventListener, errorMsg);
        }
    }

    @Override
    public void loadRewardAd(Context context, String fromId, AdConfig adConfigData, JJAdManager.LoadRewardListener adEventListener) {
        AdLog.log(TAG, "showRewardAd -> BD");
        //不支持bd激励视频
        notifyRewardAdError(adEventListener, "");
    }

    @Override
    public void destroyAd(String fromId) {
        AdLog.log(TAG, "" + fromId);
        // An unknown key does nothing. A found entry is destroyed and then removed, so a later
        // load creates a fresh object.
        AdCallback adCallback = adCache.get(fromId);
        if (adCallback != null) {
            adCallback.onDestroy();
            adCache.remove(fromId);
        }
    }

    @Override
    public void pauseAd(String fromId) {
        AdLog.log(TAG, "" + fromId);
        // Pause and resume leave the entry cached, so the same object can be resumed or destroyed
        // later.
        AdCallback adCallback = adCache.get(fromId);
        if (adCallback != null) {
            adCallback.onPause();
        }
    }

    @Override
    public void resumeAd(String fromId) {
        AdLog.log(TAG, "" + fromId);
        AdCallback adCallback = adCache.get(fromId);
        if (adCallback != null) {
            adCallback.onResume();
        }
    }

    private void loadFeedAd(Activity activity, String fromId, AdConfig adConfigData, int adCount, JJAdManager.ADUnifiedListener adEventListener) {
        // An entry under the same adId that is not a BdFeedAd, such as a BdBannerAd, is replaced
        // by a new BdFeedAd.
        AdCallback adCallback = adCache.get(adConfigData.adId);
        BdFeedAd bdFeedAd;
        if (adCallback instanceof BdFeedAd) {
            bdFeedAd = (BdFeedAd) adCallback;
        } else {
            bdFeedAd = new BdFeedAd();
            adCache.put(adConfigData.adId, bdFeedAd);
        }
        bdFeedAd.showFeedView(activity, fromId, adConfigData, adCount, adEventListener);
    }

    private void loadBannerAd(Activity activity, String fromId, AdConfig adConfigData, JJAdManager.AdEventListener adEventListener) {
        BdBannerAd bdBannerAd;
        // Mirrors loadFeedAd: a cached BdBannerAd for this adId is reused, and anything else under
        // that id is replaced.
        AdCallback adCallback = adCache.get(adConfigData.adId);
        if (adCallback instanceof BdBannerAd) {
            bdBannerAd = (BdBannerAd) adCallback;
        } else {
            bdBannerAd = new BdBannerAd();
            adCache.put(adConfigData.adId, bdBannerAd);
        }
        bdBannerAd.showBannerView(activity, fromId, adConfigData, adEventListener);
    }

}
