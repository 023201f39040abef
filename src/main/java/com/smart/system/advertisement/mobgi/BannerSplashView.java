/*
 * Carries a Mobgi native ad's data and a background flag, alongside the ad config and source id it
 * inherits from AdBaseView; init stores the ad and sets the other two.
 */
package com.smart.system.advertisement.mobgi;

import android.app.Activity;

import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.config.AdConfig;

/**
 * Feed ad view for a Mobgi self-rendered native ad.
 */
public class BannerSplashView extends AdBaseView {

    private NativeView nativeView;
    private boolean background;

    public BannerSplashView(Activity activity) {
        super(activity);
    }

    /**
     * Takes a NativeView, whose constructor already rejects null ad info.
     */
    public void init(NativeView nativeView, String fromId, AdConfig adConfig) throws AdException {
        this.nativeView = nativeView;
        setAdConfigData(adConfig);
        setFromId(fromId);
    }

    public void setBackground(boolean background) {
        this.background = background;
    }
}
