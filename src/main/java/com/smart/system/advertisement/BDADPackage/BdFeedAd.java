/*
 * Requests native feed ads from the BD SDK, passing the caller's ad count through unchanged, and
 * keeps the latest NativeAd on the instance; its lifecycle hooks only log.
 */
package com.smart.system.advertisement.BDADPackage;

import android.app.Activity;

import com.baidu.video.adsdk.NativeAd;
import com.baidu.video.adsdk.NativeAdListener;
import com.smart.system.advertisement.AdCallback;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.BDADPackage.view.BdFeedView;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.log.AdLog;

public class BdFeedAd extends AdCallback {
    /**
     * Overwritten by every showFeedView call, so only the most recent request is held.
     */
    private NativeAd nativeAd;
    /**
     * adCount goes straight to loadAd; for example, a count of 3 asks the SDK for three ads in a
     * single request.
     */
    public void showFeedView(Activity activity, String fromId, AdConfig adConfigData, int adCount, JJAdManager.ADUnifiedListener adEventListener) {
        AdLog.log(TAG, "showFeedView ->");
        BdFeedView bdFeedView = new BdFeedView(activity, adConfigData, fromId, adEventListener);
        NativeAdListener nativeAdListener = new NativeAdListener() {
        };
        // 初始化一个NativeAd对象
        nativeAd = new NativeAd(activity, adConfigData.appId, adConfigData.placementId, nativeAdListener);
        // 发起广告请求,参数为需要的广告条数。
        nativeAd.loadAd(adCount);
    }
    /**
     * Static, so it is already set when showFeedView first runs, even though it is declared below
     * that method.
     */
    private final static String TAG = "";
    @Override
    public void onDestroy() {
        AdLog.log(TAG, "onDestroy -->");

    }

    @Override
    public void onResume() {
        AdLog.log(TAG, "onResume -->");
    }

    @Override
    public void onPause() {
        AdLog.log(TAG, "onPause -->");
    }

}
