/*
 * Wraps the ad library's banner request as the fetch step of BaseBannerAdWrapper. It sizes the
 * slot with AdPosition, and sends every ad callback to analytics under the "banner_ad" event with
 * the app id. Each result is passed back to the base state machine through onAdViewLoaded or
 * onAdLoadFailed. A close from the ad hides the banner.
 */
package com.smart.game.ad;

import android.content.Context;

import com.smart.game.analytics.AnalyticsEvents;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;

public class BannerAdWrapper extends BaseBannerAdWrapper {

    private static BannerAdWrapper instance;
    public BannerAdWrapper(Context context) {
        super(context);
    }

    /**
     * Only the first call's context is used to build the shared instance; later calls return that
     * instance whatever context they pass.
     */
    public static BannerAdWrapper getInstance(Context context) {
        if (instance == null) {
            synchronized (BannerAdWrapper.class) {
                if (instance == null) {
                    instance = new BannerAdWrapper(context);
                }
            }
        }
        return instance;
    }

    @Override
    protected void fetchAdView(String appId, String posId, int adWidth, int adHeight) {
        // The request itself is logged before loading, so the count of requests can be compared
        // with loads and errors.
        AnalyticsEvents.onEventWithValues(context, "banner_ad","getBannerAdView", appId);
        AdPosition adPosition = new AdPosition.Builder()
                .setWidth(adWidth)
                .setHeight(adHeight)
                .build();
        // adWidth and adHeight arrive here already converted to dp by the base requestAd.
        JJAdManager.getInstance().getBannerAdView(context, appId, posId, new JJAdManager.AdEventListener() {
            @Override
            public void onADDismissed() {
                AnalyticsEvents.onEventWithValues(context, "banner_ad","onADDismissed", appId);
            }

            @Override
            public void onADExposure() {
                AnalyticsEvents.onEventWithValues(context, "banner_ad","onADExposure", appId);
            }

            @Override
            public void onAdClick() {
                AnalyticsEvents.onEventWithValues(context, "banner_ad","onAdClick", appId);
            }

            @Override
            public void onAdClose() {
                AnalyticsEvents.onEventWithValues(context, "banner_ad","onAdClose", appId);
                // hide() empties the container, stops the background animation and resets the
                // state to INIT, so the next show() starts a fresh request.
                hide();
            }

            @Override
            public void onAdLoaded(AdBaseView bannerAdView) {
                // A null view counts as a failure, so the base class never stores or displays a
                // null ad view.
                if (bannerAdView != null) {
                    AnalyticsEvents.onEventWithValues(context, "banner_ad","onAdLoaded", appId);

                    onAdViewLoaded(bannerAdView);
                } else {
                    AnalyticsEvents.onEventWithValues(context, "banner_ad","onAdLoadedFail", appId);
                    onAdLoadFailed();
                }
            }

            @Override
            public void onError() {
                // Treated as a failed load, so a later show() requests again.
                AnalyticsEvents.onEventWithValues(context, "banner_ad","onError", appId);
                onAdLoadFailed();
            }
        }, adPosition);
    }
}
