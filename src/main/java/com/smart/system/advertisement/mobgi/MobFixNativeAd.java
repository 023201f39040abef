/*
 * Loads one Mobgi native image ad for a block and hands it to the listener wrapped in a
 * BannerSplashView. The constructor only stores its arguments; loadNativeAd creates the SDK ad
 * object with an AdSlot for config.blockId and adNum, then calls load, and the SDK callback builds
 * the view from the returned MGImageAdInfo. A missing config, a missing SDK object, a load error
 * and an AdException all end in loadAdSuccess(null). onDestroy drops the ad object so the next
 * load obtains a new one.
 */
package com.smart.system.advertisement.mobgi;

import android.app.Activity;

import com.mobgi.ads.api.AdSlot;
import com.mobgi.openapi.MGAds;
import com.mobgi.openapi.MGNativeAd;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdCallback;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.log.AdLog;

import java.util.ArrayList;
import java.util.List;

public class MobFixNativeAd extends AdCallback {

    private Activity activity;
    private AdConfig config;
    private String fromId;
    private MGNativeAd nativeAd;
    /**
     * Passed to setBackground on each view built after a successful load.
     */
    private boolean isBackground = false;

    public MobFixNativeAd(Activity activity, AdConfig config, String fromId, boolean isBackground) {
        this.activity = activity;
        this.config = config;
        this.fromId = fromId;
        this.isBackground = isBackground;
    }

    /**
     * Success and failure both arrive through listener.loadAdSuccess, and a null list means
     * nothing loaded. With no config it returns at once, before any SDK call.
     */
    public void loadNativeAd(int adNum, final JJAdManager.ADUnifiedListener listener) {
        AdLog.debug("MobFixNativeAd", "showFeedAd ->");
        if (config == null) {
            AdLog.debug("MobFixNativeAd", "showFeedAd -> config data null.");
            listener.loadAdSuccess(null);
            return;
        }
        // The ad object is created only once until onDestroy clears it. Later calls reuse the first
        // call's adNum and listener, and ignore their own.
        if (nativeAd == null) {
            // Unlike the express slot, no accepted size is set here, only the block id and the ad
            // count.
            AdSlot adSlot = new AdSlot.Builder()
                    .setBlockId(config.blockId).setAdCount(adNum).build();
            nativeAd = MGAds.creator().nativeAdObtain(activity, adSlot, new MGNativeAd.NativeAdLoadCallback() {
                @Override
                public void onAdLoadSuccess(MGImageAdInfo mgImageAdInfo) {
                    try {
                        AdLog.debug("MobFixNativeAd", "mob native ad succ");
                        List<AdBaseView> adInfoList = new ArrayList<>();
                        BannerSplashView mobBanner = new BannerSplashView(activity);
                        // NativeView or init may throw AdException. It is reported as a load
                        // failure (a null list).
                        mobBanner.init(new NativeView(mgImageAdInfo), fromId, config);
                        // Applied after init, so the view has already been set up from the ad info
                        // when the flag is set.
                        mobBanner.setBackground(isBackground);
                        AdLog.debug("MobFixNativeAd", "mob native ad succ --> add view");
                        adInfoList.add(mobBanner);
                        listener.loadAdSuccess(adInfoList);
                    } catch (AdException e) {
                        e.printStackTrace();
                        AdLog.debug("MobFixNativeAd", "mob native ad fail " + e.getCode() + e.msg);
                        listener.loadAdSuccess(null);
                    }
                }

                @Override
                public void onAdLoadFailed(String message) {
                    AdLog.debug("MobFixNativeAd", "mob -> native fail" + message);
                    listener.loadAdSuccess(null);
                }
            });
        }
        // Null here means the SDK gave no ad object. No callback follows, so the failure is
        // reported here.
        if (nativeAd == null) {
            AdLog.debug("MobFixNativeAd", "mNativeAd null.");
            listener.loadAdSuccess(null);
            return;
        }

        // Runs on every call that gets this far, including calls that reuse the existing ad
        // object.
        nativeAd.load();
    }

    @Override
    public void onDestroy() {
        AdLog.debug("MobFixNativeAd", "onDestroy -->");
        // Only the reference is dropped; views already handed to a listener are not destroyed
        // here.
        nativeAd = null;
    }

    @Override
    public void onResume() {
        AdLog.debug("MobFixNativeAd", "onResume -->");
    }

    @Override
    public void onPause() {
        AdLog.debug("MobFixNativeAd", "onPause -->");
    }
}
