/*
 * Supplies a native feed ad as the fetch step of BaseBannerAdWrapper and reuses that class's show
 * and preload state handling. It requests one ad sized by AdPosition and logs each callback under
 * "feed_ad" with the app id. The first ad of a non-empty result is passed to onAdViewLoaded, and
 * an empty or null result to onAdLoadFailed. A removeView callback hides the slot.
 */
package com.smart.game.ad;

import android.content.Context;

import com.smart.game.analytics.AnalyticsEvents;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;

import java.util.List;

public class FeedAdWrapper extends BaseBannerAdWrapper {

    private static FeedAdWrapper instance;
    public FeedAdWrapper(Context context) {
        super(context);
    }

    /**
     * Like the banner wrapper, only the first call's context builds the shared instance.
     */
    public static FeedAdWrapper getInstance(Context context) {
        if (instance == null) {
            synchronized (FeedAdWrapper.class) {
                if (instance == null) {
                    instance = new FeedAdWrapper(context);
                }
            }
        }
        return instance;
    }

    @Override
    protected void fetchAdView(String appId, String posId, int adWidth, int adHeight) {
        AnalyticsEvents.onEventWithValues(context, "feed_ad","getFeedAdView", appId);
        AdPosition adPosition = new AdPosition.Builder()
                .setWidth(adWidth)
                .setHeight(adHeight)
                .build();

        // The count argument of 1 asks for one ad per request.
        JJAdManager.getInstance().getFeedAdView(context, appId, posId, 1, false, new JJAdManager.ADUnifiedListener() {
            @Override
            public void loadAdSuccess(List<AdBaseView> adList) {
                // Both a null list and an empty list end in onAdLoadFailed, so the base class
                // never gets a null view.
                if (adList != null && adList.size() > 0) {
                    AnalyticsEvents.onEventWithValues(context, "feed_ad","loadAdSuccess", appId);

                    // Only the first ad is used.
                    onAdViewLoaded(adList.get(0));
                } else {
                    AnalyticsEvents.onEventWithValues(context, "feed_ad","loadAdFail", appId);
                    onAdLoadFailed();
                }

            }

            @Override
            public void removeView(AdBaseView adBaseView) {
                AnalyticsEvents.onEventWithValues(context, "feed_ad","removeView", appId);
                // hide() clears the container and resets the base state to INIT whichever ad view
                // is being removed.
                hide();

            }
        }, adPosition);
    }
}
