/*
 * Satisfies the shared ad manager contract without any ad SDK: every load or show request logs and
 * at once reports failure through the matching base-class helper. destroyAd, pauseAd and resumeAd
 * only log the key, since no ad objects are ever created or cached. The single lazily created
 * instance is the only state.
 */
package com.smart.system.advertisement.google;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.factory.BaseAdManager;
import com.smart.system.advertisement.log.AdLog;

/**
 * Google广告管理类，各类广告请求均直接回调失败
 */
public final class GoogleAdManager extends BaseAdManager {
    private static volatile GoogleAdManager instance;
    /**
     * Double-checked locking on the volatile field; the lock is taken only while no instance
     * exists yet.
     */
    public static GoogleAdManager getInstance() {
        if (instance == null) {
            synchronized (GoogleAdManager.class) {
                if (instance == null) {
                    instance = new GoogleAdManager();
                }
            }
        }
        return instance;
    }
    /**
     * Returns null until getInstance has run once.
     */
    public static GoogleAdManager getExistingInstance(){
        return instance;
    }

    private GoogleAdManager(){
    }
    @Override
    public void showSplashAd(Activity activity, String fromId, ViewGroup containerView, final AdConfig adConfig, final JJAdManager.LoadSplashListener splashListener, final boolean finishOnJump) {
        AdLog.log("GoogleAdManager","showSplashAd -> GOOGLE");
        String errorMsg="";
        // Splash failures go through handleSplashError, which also receives the activity, unlike
        // the other notify helpers.
        handleSplashError(activity,splashListener,errorMsg);
    }

    @Override
    public void loadFeedAdView(Context context,String fromId,final AdConfig adRequest, int adNumber, final boolean isBlack, final JJAdManager.ADUnifiedListener listener, final AdPosition position) {
        AdLog.log("GoogleAdManager","getFeedAdView -> GOOGLE");
        String errorMsg="";
        notifyFeedAdError(listener,errorMsg);
    }

    @Override
    public void loadInterstitialAd(Context context,String fromId,final AdConfig adConfig, final JJAdManager.AdEventListener listener) {
        AdLog.log("GoogleAdManager","getInterstitialAdView -> GOOGLE");
        String errorMsg="";
        notifyInterstitialAdError(listener,errorMsg);
    }

    @Override
    public void loadInterstitialAdWithPosition(Context context,String fromId, AdConfig adRequest, final JJAdManager.AdEventListener listener, AdPosition adPosition) {
        AdLog.log("GoogleAdManager","getBannerAdView -> GOOGLE");
        String errorMsg="";
        // Positioned interstitial requests are reported with the banner error helper, the same
        // mapping the other managers use.
        notifyBannerAdError(listener,errorMsg);
    }

    @Override
    public void loadRewardAd(Context activity,String fromId, AdConfig adRequest, JJAdManager.LoadRewardListener listener) {
        AdLog.log("GoogleAdManager","showRewardAd -> GOOGLE");
        String errorMsg="";
        notifyRewardAdError(listener,errorMsg);
    }

    /**
     * Nothing is cached, so destroy, pause and resume have nothing to act on beyond logging.
     */
    @Override
    public void destroyAd(String adKey) {
        AdLog.log("GoogleAdManager",""+adKey);
    }

    @Override
    public void pauseAd(String adKey) {
        AdLog.log("GoogleAdManager",""+adKey);
    }

    @Override
    public void resumeAd(String adKey) {
        AdLog.log("GoogleAdManager",""+adKey);
    }

}
