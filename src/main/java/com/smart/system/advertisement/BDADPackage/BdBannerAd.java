/*
 * Requests one native banner ad from the BD SDK for a given config and provides lifecycle hooks
 * that the manager forwards to; those hooks only log.
 */
package com.smart.system.advertisement.BDADPackage;

import android.app.Activity;

import com.baidu.video.adsdk.NativeAd;
import com.baidu.video.adsdk.NativeAdListener;
import com.smart.system.advertisement.AdCallback;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.BDADPackage.view.BdBannerView;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.log.AdLog;

public class BdBannerAd extends AdCallback {

    /**
     * Each call builds a new view and a new NativeAd, so a cached BdBannerAd reused by the manager
     * still issues a fresh request with the config's appId and placementId.
     */
    public void showBannerView(Activity activity, String fromId, AdConfig adConfigData, JJAdManager.AdEventListener adEventListener) {
        AdLog.log("BdBannerAd", "showBannerView ->");
        BdBannerView bdBannerView = new BdBannerView(activity, adConfigData, fromId, adEventListener);
        NativeAdListener nativeAdListener = new NativeAdListener() {
        };
        // 初始化一个NativeAd对象
        NativeAd nativeAd = new NativeAd(activity, adConfigData.appId, adConfigData.placementId, nativeAdListener);
        // 发起广告请求,参数为需要的广告条数，横幅广告一次请求一条。
        nativeAd.loadAd(1);
    }


    @Override
    public void onDestroy() {
        AdLog.log("BdBannerAd", "onDestroy -->");

    }

    @Override
    public void onResume() {
        AdLog.log("BdBannerAd", "onResume -->");
    }

    @Override
    public void onPause() {
        AdLog.log("BdBannerAd", "onPause -->");
    }

}
