/*
 * Requests one native banner ad and, when the SDK returns it, binds it into a new
 * NativeBannerAdView that is delivered through onAdLoaded. There is no render step and no list of
 * tracked views. The view is created only after a successful load, and onDestroy only drops the
 * loader.
 */
package com.smart.system.advertisement.tt;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.smart.system.advertisement.AdCallback;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.expressad.NativeBannerAdView;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.statistics.AdStatistics;

import java.util.List;

public class TtNativeBannerAd extends AdCallback {

    private final static String logTag = "";

    private TTAdNative adNative;

    public TtNativeBannerAd(Activity activity) {
        super();
        adNative = ((activity instanceof Activity) ?
                TtSdkHelper.getAdManager().createAdNative(activity.getApplicationContext()) :
                TtSdkHelper.getAdManager().createAdNative(activity));
    }

    @Override
    public void onDestroy() {
        AdLog.debug(logTag, "onDestroy ->");

        if (adNative != null) {
            adNative = null;
        }
    }

    public void loadBannerAd(final Activity activity, final String posId, final AdConfig config, final JJAdManager.AdEventListener adListener) {
        AdLog.debug(logTag, "loadBannerAd ->");

        // Asks for a single banner with a fixed accepted image size of 600x257 pixels.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(config.getCodeId())
                .setSupportDeepLink(true)
                .setImageAcceptedSize(600, 257)
                .setNativeAdType(1) //banner
                .setAdCount(1)
                .build();

        adNative.loadNativeAd(adSlot, new TTAdNative.NativeAdListener() {

            @Override
            public void onError(int code, String message) {
                AdLog.debug(logTag, "onError -> code= " + code + ", msg= " + message);
                // The failure is reported with the SDK code before the caller gets onError.
                AdStatistics.reportAdResult(activity, config, posId, false, code);
                if (adListener != null) {
                    adListener.onError();
                }
            }

            @Override
            public void onNativeAdLoad(List<TTNativeAd> ad) {
                AdLog.debug(logTag, "onNativeAdLoad -> " + (ad == null));
                // Success is reported before the list is checked; a null list, an empty list or a
                // null first ad is still passed on as onError.
                AdStatistics.reportAdResult(activity, config, posId, true, 0);

                if (ad == null || ad.isEmpty() || ad.get(0) == null) {
                    if (adListener != null) {
                        adListener.onError();
                    }
                    return;
                }

                // The view is built with the activity itself rather than its application context,
                // and it is bound before delivery even when no listener is set.
                NativeBannerAdView adView = new NativeBannerAdView(activity, config, posId);
                adView.bindAd(ad.get(0), adListener);

                if (adListener != null) {
                    adListener.onAdLoaded(adView);
                }

                AdLog.debug(logTag, "onNativeAdLoad end");
            }
        });
    }

    /**
     * These lifecycle hooks only log.
     */
    @Override
    public void onResume() {
        AdLog.debug(logTag, "onResume ->");
    }

    @Override
    public void onPause() {
        AdLog.debug(logTag, "onPause ->");
    }

}
