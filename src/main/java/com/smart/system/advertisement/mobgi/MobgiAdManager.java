/*
 * Routes shared ad requests to the ad SDK. Each load or show method initializes the SDK through
 * initSdk, fails fast through the base-class error helpers when it is not ready, and then uses the
 * config's category and getAdType() code to choose a private loader. Every loader reuses the
 * AdCallback cached under the config key, or builds and caches the matching wrapper type, so
 * destroyAd, pauseAd and resumeAd reach the same objects. Support is fixed at construction by a
 * class lookup, and reward ads are never served.
 */
package com.smart.system.advertisement.mobgi;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.mobgi.MobGiAdSDK;
import com.smart.system.advertisement.AdCallback;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.factory.BaseAdManager;
import com.smart.system.advertisement.log.AdLog;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Mobgi广告管理类，SDK不存在或未初始化时请求直接回调失败
 */
public final class MobgiAdManager extends BaseAdManager{
    /**
     * When false, initSdk never sets sdkReady, so the readiness checks short-circuit before any
     * MobGiAdSDK call.
     */
    private boolean mobgiSupported = false;
    /**
     * Set right after init is called, not from an SDK callback, so the callers also check
     * MobGiAdSDK.isSdkReady() and need both to hold.
     */
    private boolean sdkReady;
    /**
     * Weak keys: an entry can vanish once nothing else references the key string, after which a
     * loader creates a fresh wrapper.
     */
    private Map<String, AdCallback> adViews = new WeakHashMap<>();

    private static volatile MobgiAdManager instance;

    /**
     * Double-checked locking on the volatile field; the constructor runs at most once.
     */
    public static MobgiAdManager getInstance() {
        if (instance == null) {
            synchronized (MobgiAdManager.class) {
                if (instance == null) {
                    instance = new MobgiAdManager();
                }
            }
        }
        return instance;
    }

    public static MobgiAdManager getExistingInstance(){
        return instance;
    }

    private boolean isMobgiAvailable() {
        boolean support;
        try {
            // True only if the lookup succeeds; a ClassNotFoundException is logged and gives
            // false.
            Class.forName("");

            support = true;
        } catch (ClassNotFoundException e) {
            AdLog.log("","");
            support = false;
        }
        return support;
    }

    private MobgiAdManager(){
        mobgiSupported = isMobgiAvailable();
        AdLog.log("",""+ mobgiSupported);
    }

    @Override
    public void showSplashAd(Activity activity, String fromId, ViewGroup containerView,final AdConfig adConfig, final JJAdManager.LoadSplashListener splashListener, final boolean finishOnJump) {
        AdLog.log("","");
        // adConfig is dereferenced before any null check, so a null config throws here.
        initSdk(activity, adConfig.appId);
        String errorMsg = "";
        // With the SDK unsupported, sdkReady stays false, so that case also ends here rather than
        // at the support check below.
        if(!sdkReady||!MobGiAdSDK.isSdkReady()) {
            handleSplashError(activity,splashListener,"");
            return;
        }
        if(isSplashAd(adConfig)){
            if(mobgiSupported) {
                AdCallback adView = adViews.get(adConfig.key);
                MobSplashAd mobSplashAd;
                // A cached value that is null or of another type is replaced and the new splash
                // object is stored under the key.
                if(adView instanceof MobSplashAd){
                    mobSplashAd = (MobSplashAd) adView;
                }else {
                    mobSplashAd = new MobSplashAd();
                    adViews.put(adConfig.key,mobSplashAd);
                }
                mobSplashAd.showSplashAdView(activity, fromId, adConfig, containerView, splashListener,finishOnJump);
                return;
            }else{
                errorMsg = "";
            }
        }
        handleSplashError(activity,splashListener,errorMsg);
    }

    @Override
    public void loadFeedAdView(Context context,String fromId,final AdConfig adRequest, final int adNumber,final boolean isBlack, final JJAdManager.ADUnifiedListener listener, final AdPosition adPosition) {
        AdLog.log("", "");
        String errorMsg = "";
        // A null context is rejected before initSdk would hand it to the SDK.
        if(context==null) {
            notifyFeedAdError(listener,"");
            return;
        }
        initSdk(context, adRequest.appId);
        if(!sdkReady||!MobGiAdSDK.isSdkReady()) {
            notifyFeedAdError(listener,"");
            return;
        }
        if(isFeedAd(adRequest)){
            if(mobgiSupported) {
                // Type 3 with an Activity goes to the native feed loader, type 2 with an Activity
                // to the express feed loader, and type 5 with any context to the unified loader; a
                // type 3 request from a non-Activity context drops to the error branch.
                if(adRequest.getAdType() == 3 && (context instanceof Activity)) {
                    loadNativeFeedAd((Activity) context, fromId,adRequest, adNumber,isBlack, listener);
                    return;
                }else if(adRequest.getAdType() == 2 && (context instanceof Activity)) {
                    loadFeedAd((Activity) context, fromId,adRequest, adNumber,isBlack, listener,adPosition);
                    return;
                }else if(adRequest.getAdType()== 5){
                    loadUnifiedAd(context,fromId,adRequest,adNumber,isBlack,listener);
                    return;
                }else{
                    errorMsg="";
                }
            }else{
                errorMsg="";
            }
        }else{
            errorMsg="";
        }
        notifyFeedAdError(listener,errorMsg);
    }

    @Override
    public void loadInterstitialAd(Context context,String fromId,final AdConfig adConfig, final JJAdManager.AdEventListener listener) {
        AdLog.log("","");
        String errorMsg = "";
        // Non-Activity contexts, null included, fail before init because both interstitial loaders
        // need an Activity.
        if(!(context instanceof Activity)) {
            notifyInterstitialAdError(listener,errorMsg);
            return;
        }
        Activity activity = (Activity) context;
        initSdk(activity,adConfig.appId);
        if(!sdkReady||!MobGiAdSDK.isSdkReady()){
            notifyInterstitialAdError(listener,"");
            return;
        }
        if(isInterstitialAd(adConfig)){
            if(mobgiSupported) {
                // Type 2 picks the express interstitial; every other type code picks the normal
                // one.
                if(adConfig.getAdType()== 2) {
                    loadExpressInterstitialAd(activity,fromId,adConfig,listener);
                }else {
                    loadNormalInterstitialAd(activity,fromId,adConfig,listener);
                }
                return;
            }else{
                errorMsg="";
            }
        }else{
            errorMsg = "";
        }

        notifyInterstitialAdError(listener,errorMsg);
    }

    @Override
    public void loadInterstitialAdWithPosition(Context context,String fromId, AdConfig adRequest, JJAdManager.AdEventListener listener, AdPosition adPosition) {
        AdLog.log("","");
        String errorMsg = "";
        if(!(context instanceof Activity)) {
            notifyBannerAdError(listener,errorMsg);
            return;
        }
        Activity activity = (Activity) context;
        initSdk(activity,adRequest.appId);
        if(!sdkReady||!MobGiAdSDK.isSdkReady()) {
            notifyBannerAdError(listener,"");
            return;
        }
        if(isBannerAd(adRequest)){
            if(mobgiSupported) {
                // Only type 4 is served as a banner; other banner types are reported as errors.
                if(adRequest.getAdType()== 4) {
                    loadBannerAd(activity, fromId,adRequest,listener, adPosition);
                    return;
                }else{
                    errorMsg="";
                }
            }else{
                errorMsg = "";
            }
        }else{
            errorMsg="";
        }
        notifyBannerAdError(listener,errorMsg);
    }

    @Override
    public void loadRewardAd(Context activity,String fromId, AdConfig adRequest, JJAdManager.LoadRewardListener listener) {
        AdLog.log("","");
        String errorMsg="";
        // Reward requests are never served and always report an error.
        notifyRewardAdError(listener,errorMsg);
    }

    /**
     * 初始化mobgi sdk
     * @param appId
     */
    private void initSdk(Context context, String appId) {
        if(mobgiSupported) {
            // Init repeats whenever either flag says not ready, so a request after the SDK lost
            // its ready state tries again; sdkReady becomes true whether or not init succeeded.
            if (!sdkReady||!MobGiAdSDK.isSdkReady()) {
                MobGiAdSDK.init(context, appId);
                sdkReady = true;
                AdLog.log("",""+MobGiAdSDK.getSdkVersion());
            }
            AdLog.log("",""+sdkReady+""+MobGiAdSDK.isSdkReady());
        }else{
            AdLog.log("","");
        }
    }

    @Override
    public void destroyAd(String adKey) {
        AdLog.log("",""+adKey);
        // The entry is dropped after onDestroy, so the next request for that key builds a new
        // wrapper.
        AdCallback adView = adViews.get(adKey);
        if(adView!=null) {
            adView.onDestroy();
            adViews.remove(adKey);
        }
    }

    @Override
    public void pauseAd(String adKey) {
        AdLog.log("",""+adKey);
        AdCallback adView = adViews.get(adKey);
        if(adView!=null) {
            adView.onPause();
        }
    }

    /**
     * Forwards the exit notice to the SDK only when it is supported and both ready checks pass;
     * otherwise nothing happens.
     */
    public void onAppExit() {
        AdLog.log("","");
        if(mobgiSupported) {
            if (!sdkReady||!MobGiAdSDK.isSdkReady()) {
                return;
            }
            MobGiAdSDK.onAppExit();
        }
    }

    @Override
    public void resumeAd(String adKey) {
        AdLog.log("",""+adKey);
        AdCallback adView = adViews.get(adKey);
        if(adView!=null) {
            adView.onResume();
        }
    }

    private void loadNativeFeedAd(Activity context,String fromId, AdConfig adRequest, int adNumber,boolean isBlack, JJAdManager.ADUnifiedListener listener) {
        // If the key holds a wrapper of another type, e.g. a banner, a new native wrapper
        // overwrites that entry and destroyAd can no longer reach the old one.
        AdCallback adView = adViews.get(adRequest.key);
        MobFixNativeAd mobNativeAd;
        if(adView instanceof MobFixNativeAd){
            mobNativeAd = (MobFixNativeAd) adView;
        }else {
            // The context, config, fromId and isBlack are fixed at creation; later requests with
            // the same key reuse them, and only adNumber is passed on each load.
            mobNativeAd = new MobFixNativeAd(context,adRequest,fromId,isBlack);
            adViews.put(adRequest.key,mobNativeAd);
        }
        mobNativeAd.loadNativeAd(adNumber,listener);
    }

    private void loadFeedAd(Activity context,String fromId, AdConfig adRequest, int adNumber,boolean isBlack, JJAdManager.ADUnifiedListener listener,AdPosition adPosition) {
        AdCallback adView = adViews.get(adRequest.key);
        MobExpressNativeAd mobExpressNativeAd;
        if(adView instanceof MobExpressNativeAd){
            mobExpressNativeAd = (MobExpressNativeAd) adView;
        }else {
            // The constructor keeps the first request's adNumber, isBlack and adPosition, while
            // loadAd still receives the current position.
            mobExpressNativeAd = new MobExpressNativeAd(context,adRequest,fromId, adNumber,isBlack,adPosition);
            adViews.put(adRequest.key,mobExpressNativeAd);
        }
        mobExpressNativeAd.loadAd(listener,adPosition);
    }

    private void loadNormalInterstitialAd(Activity activity,String fromId,AdConfig adRequest, JJAdManager.AdEventListener listener) {
        AdCallback adView = adViews.get(adRequest.key);
        MobInterstitialAd adLoader;
        if(adView instanceof MobInterstitialAd){
            adLoader = (MobInterstitialAd) adView;
        }else {
            // A reused interstitial wrapper gets the current activity and config on every load.
            adLoader = new MobInterstitialAd();
            adViews.put(adRequest.key,adLoader);
        }
        adLoader.loadInterstitialAd(activity,fromId,adRequest,listener);
    }

    private void loadExpressInterstitialAd(Activity activity,String fromId,AdConfig adRequest, JJAdManager.AdEventListener listener) {
        AdCallback adView = adViews.get(adRequest.key);
        MobgiExpressInterAd mobgiExpressInterAd;
        if(adView instanceof MobgiExpressInterAd){
            mobgiExpressInterAd = (MobgiExpressInterAd) adView;
        }else {
            // A reused express wrapper keeps the activity from its creation, but loadExpressAd
            // receives the current one.
            mobgiExpressInterAd = new MobgiExpressInterAd(activity,adRequest,fromId);
            adViews.put(adRequest.key,mobgiExpressInterAd);
        }
        mobgiExpressInterAd.loadExpressAd(activity,adRequest,listener);
    }

    private void loadBannerAd(Activity activity,String fromId, AdConfig adRequest, JJAdManager.AdEventListener listener,AdPosition adPosition) {
        AdCallback adView = adViews.get(adRequest.key);
        MobgiBannerAd mobgiBannerAd;
        if(adView instanceof MobgiBannerAd){
            mobgiBannerAd = (MobgiBannerAd) adView;
        }else {
            mobgiBannerAd = new MobgiBannerAd();
            adViews.put(adRequest.key,mobgiBannerAd);
        }
        mobgiBannerAd.showBannerView(activity,fromId,adRequest,listener,adPosition);
    }

    private void loadUnifiedAd(Context activity,String fromId, AdConfig adRequest, int adNumber,boolean isBlack,  JJAdManager.ADUnifiedListener listener) {
        AdCallback adView = adViews.get(adRequest.key);
        MobFeedAd mobFeedAd;
        if(adView instanceof MobFeedAd){
            mobFeedAd = (MobFeedAd) adView;
        }else {
            // The first request's context, adNumber and isBlack go into the constructor;
            // showFeedAd receives the current context and adNumber each time.
            mobFeedAd = new MobFeedAd(activity,adRequest,fromId, adNumber,isBlack);
            adViews.put(adRequest.key,mobFeedAd);
        }
        mobFeedAd.showFeedAd(activity,adRequest,adNumber,listener);
    }

}
