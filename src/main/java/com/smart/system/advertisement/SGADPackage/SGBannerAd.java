/*
 * Requests a single Sogou banner and places it inside the framework's BannerAdView wrapper,
 * translating the SDK's AdViewListener callbacks into the framework's AdEventListener calls. Each
 * successful callback also reports a statistics event, but only when a listener was given. Resume
 * and pause only log; destroy tears down the last SDK banner view.
 */
package com.smart.system.advertisement.SGADPackage;

import android.content.Context;
import android.view.View;

import com.smart.system.advertisement.AdCallback;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.statistics.AdStatistics;
import com.smart.system.advertisement.SGADPackage.banner.BannerAdView;
import com.sogou.feedads.api.AdClient;
import com.sogou.feedads.api.AdViewListener;
import com.sogou.feedads.api.view.BannerADView;
import com.sogou.feedads.data.entity.response.AdImageInfo;

public class SGBannerAd extends AdCallback {

    private static final String TAG = "SGBannerAd";
    /**
     * Holds the SDK view from the most recent showBannerView call, since each call overwrites it;
     * onDestroy releases only that one.
     */
    private BannerADView bannerView;

    @Override
    public void onDestroy() {
        AdLog.log(TAG, "onDestroy -->");
        if (bannerView != null) {
            bannerView._destroy();
        }
    }

    @Override
    public void onResume() {
        AdLog.log(TAG, "onResume -->");
    }

    @Override
    public void onPause() {
        AdLog.log(TAG, "onPause -->");
    }

    //显示Banner广告
    public void showBannerView(Context activity, String fromId, AdConfig adConfig, BannerAdView bannerAdView, final JJAdManager.AdEventListener listener) {
        AdLog.log(TAG, "showBannerView ->");
        // A new client is built for every request, with the config's pid and mid and the template
        // values passed through unchanged.
        AdClient client = AdClient.newClient().pid(adConfig.pid)
                .mid(adConfig.mid)
                .addAdTemplate(104, 20, 6)
                .debug(true)
                .create();

        BannerADView bannerView = client.with().getBannerADView(activity);
        this.bannerView = bannerView;
        // With a null listener the callbacks only log and no statistics are reported, since
        // reporting sits inside the listener check.
        bannerView.setAdViewListener(new AdViewListener() {
                    @Override
                    public void onAdReady(AdImageInfo info) {
                        AdLog.log(TAG, "showBannerView -> onAdReady");
                        if (listener != null) {
                            // The listener receives the framework wrapper, not the SDK view, so
                            // callers handle one view type for every ad source.
                            listener.onAdLoaded(bannerAdView);
                            AdStatistics.reportAdShown(activity, adConfig, fromId);
                        }
                    }

                    @Override
                    public void onAdFailed(String message) {
                        AdLog.log(TAG, "showBannerView -> onAdFailed");
                        if (listener != null) {
                            listener.onError();
                            AdStatistics.reportAdResult(activity, adConfig, fromId, false, "");
                        }
                    }

                    @Override
                    public void onAdClick() {
                        AdLog.log(TAG, "showBannerView -> onAdClick");
                        if (listener != null) {
                            listener.onAdClick();
                            AdStatistics.reportAdClicked(activity, adConfig, fromId);
                        }
                    }

                    @Override
                    public void onAdClose() {
                        AdLog.log(TAG, "showBannerView -> onAdClose");
                        if (listener != null) {
                            listener.onAdClose();
                            AdStatistics.reportAdClosed(activity, adConfig, fromId);
                        }
                    }
                }).getAd();
        // The SDK view is attached and the wrapper shown straight after getAd is called, without
        // waiting for onAdReady.
        bannerAdView.setContent(bannerView);
        bannerAdView.setVisibility(View.VISIBLE);
    }
}
