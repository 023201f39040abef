/*
 * A container that records its AdConfig and fromId in the AdBaseView fields and shows one child at
 * a time.
 */
package com.smart.system.advertisement.SGADPackage.banner;

import android.content.Context;
import android.view.View;

import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfig;

/**
 * Banner container for the Sogou banner: SGBannerAd puts the SDK's BannerADView into it.
 */
public class BannerAdView extends AdBaseView {

    public BannerAdView(Context context, AdConfig adConfigData, String fromId, JJAdManager.AdEventListener listener) {
        super(context);
        this.mAdConfigData = adConfigData;
        this.mFromId = fromId;
    }

    /**
     * Replaces whatever the banner showed with the given view.
     */
    public void setContent(View content) {
        // Cleared first so that a reloaded banner replaces the old one instead of stacking beside
        // it.
        removeAllViews();
        addView(content);
    }
}
