/*
 * An empty container for a GDT banner. It only copies the ad config and fromId into the AdBaseView
 * fields, so code that reports on this view can read them.
 */
package com.smart.system.advertisement.nativead.view;

import android.content.Context;

import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.config.AdConfig;

/**
 * Holder of a GDT banner: GdtBannerAd adds the SDK's banner view into it.
 */
public class BannerAdView extends AdBaseView {

    public BannerAdView(Context context, AdConfig adConfigData, String fromId) {
        super(context);
        this.mAdConfigData = adConfigData;
        this.mFromId = fromId;
    }
}
