/*
 * Routes the shared ad entry points to one ad SDK, and only splash requests are actually served,
 * when the class check run by the constructor succeeded. Feed, interstitial and banner requests
 * that match their category return without any callback, while non-matching ones and all reward
 * requests report failure through the base-class helpers. One lazily created instance holds a
 * support flag fixed at construction and a WeakHashMap from AdConfig.key to the ad object, which
 * showSplashAd fills and reuses, and which destroyAd, pauseAd and resumeAd look up by the same
 * key.
 */
package com.smart.system.advertisement.gionee;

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

public final class GionneeAdManager extends BaseAdManager {
    private boolean gnSdkSupported = false;
    /**
     * Keyed by AdConfig.key with weak keys, so an entry can vanish once nothing else references
     * the key string; the next splash request for that key then builds and caches a new splash
     * object.
     */
    private Map<String,AdCallback> adViews = new WeakHashMap<>();

    private static volatile GionneeAdManager instance;

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first read see a fully
     * built manager, and the lock only guards the first creation.
     */
    public static GionneeAdManager getInstance() {
        if (instance == null) {
            synchronized (GionneeAdManager.class) {
                if (instance == null) {
                    instance = new GionneeAdManager();
                }
            }
        }
        return instance;
    }
    /**
     * Returns null until getInstance has run once, so callers can use an existing manager without
     * creating one.
     */
    public static GionneeAdManager getExistingInstance(){
        return instance;
    }
    private GionneeAdManager(){
        // The lookup runs once per instance, so the support flag never changes afterwards.
        gnSdkSupported = isGnSdkAvailable();
        AdLog.log("GNAdManager","mIsSupportGNSdk = "+gnSdkSupported);
    }


    /**
     * 判断广告SDK的类是否存在
     */
    private boolean isGnSdkAvailable() {
        boolean support;
        // True only when the class lookup succeeds; a ClassNotFoundException gives false and
        // prints its stack trace.
        try {
            Class.forName("");
            support = true;
        } catch (ClassNotFoundException e) {
            support = false;
            e.printStackTrace();
        }
        return support;
    }

    @Override
    public void showSplashAd(Activity activity, String fromId, ViewGroup containerView, final AdConfig adConfig, final JJAdManager.LoadSplashListener splashListener,final boolean finishOnJump) {
        AdLog.log("GNAdManager","showSplashAd -> GN");
        String errorMsg="";
        // A non-splash config, or an unsupported SDK, falls through to handleSplashError below
        // with errorMsg.
        if(isSplashAd(adConfig)){
            if(gnSdkSupported) {
                    AdCallback adView = adViews.get(adConfig.key);
                    GionneeSplashAd gionneeSplashAd;
                    // A cached value that is null or of another AdCallback type is replaced by a
                    // new GionneeSplashAd, whose constructor also initializes the SDK with the
                    // config's appId and the test flag off.
                    if(adView instanceof GionneeSplashAd) {
                        gionneeSplashAd = (GionneeSplashAd) adView;
                    }else{
                        gionneeSplashAd = new GionneeSplashAd(activity, adConfig.appId, false);
                        adViews.put(adConfig.key,gionneeSplashAd);
                    }
                    gionneeSplashAd.showSplash(activity, fromId, adConfig, containerView, splashListener);
                // Returning skips handleSplashError; from here on the listener hears only what the
                // SDK callback reports.
                return;
            }else{
                errorMsg ="";
            }
        }
        handleSplashError(activity,splashListener,errorMsg);
    }

    @Override
    public void loadFeedAdView(Context context,String fromId,final AdConfig adRequest, int adNumber,final boolean isBlack, final JJAdManager.ADUnifiedListener listener, final AdPosition position) {
        AdLog.log("GNAdManager","getFeedAdView -> GN");
        String errorMsg="";
        // A feed config returns with no callback, so its listener is never notified; only non-feed
        // configs are reported as errors.
        if(isFeedAd(adRequest)){
            // 暂不加载，直接返回
            return;
        }else{
            errorMsg="";
        }
        notifyFeedAdError(listener,errorMsg);
    }

    @Override
    public void loadInterstitialAd(Context context,String fromId,final AdConfig adConfig, final JJAdManager.AdEventListener listener) {
        AdLog.log("GNAdManager","getInterstitialAdView -> GN");
        String errorMsg="";
         if(isInterstitialAd(adConfig)){
             // 暂不加载，直接返回
             return;
         }else{
             errorMsg = "";
         }
        notifyInterstitialAdError(listener,errorMsg);
    }

    @Override
    public void loadInterstitialAdWithPosition(Context context,String fromId, AdConfig adRequest, final JJAdManager.AdEventListener listener, AdPosition adPosition) {
        AdLog.log("GNAdManager","getBannerAdView -> GN");
        String errorMsg="";
        // The check is isBannerAd and the failure goes through notifyBannerAdError, so this path
        // is handled as a banner request.
        if(isBannerAd(adRequest)){
            // 暂不加载，直接返回
            return;
        }else{
            errorMsg = "";
        }
        notifyBannerAdError(listener,errorMsg);
    }

    @Override
    public void loadRewardAd(Context activity,String fromId, AdConfig adRequest, JJAdManager.LoadRewardListener listener) {
        AdLog.log("GNAdManager","showRewardAd -> GN");
        String errorMsg="";
        // Reward ads are never served; every call reports an error at once.
        notifyRewardAdError(listener,errorMsg);
    }

    @Override
    public void destroyAd(String adKey) {
        AdLog.log("GNAdManager",""+adKey);
        AdCallback adView = adViews.get(adKey);
        // The entry is removed after onDestroy, so a later request with the same key creates a new
        // ad object.
        if(adView!=null) {
            adView.onDestroy();
            adViews.remove(adKey);
        }
    }

    @Override
    public void pauseAd(String adKey) {
        AdLog.log("GNAdManager",""+adKey);
        AdCallback adView = adViews.get(adKey);
        if(adView!=null) {
            adView.onPause();
        }
    }

    @Override
    public void resumeAd(String adKey) {
        AdLog.log("GNAdManager",""+adKey);
        AdCallback adView = adViews.get(adKey);
        if(adView!=null) {
            adView.onResume();
        }
    }


}
