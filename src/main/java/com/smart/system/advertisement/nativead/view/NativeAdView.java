/*
 * Adds nothing to NativeInterAdView. It passes the config and fromId straight up, so the banner
 * behaves exactly like the interstitial.
 */
package com.smart.system.advertisement.nativead.view;

import android.content.Context;

import com.smart.system.advertisement.config.AdConfig;

/**
 * The GDT native banner (show type 3): the same self-rendered view as the interstitial.
 */
public class NativeAdView extends NativeInterAdView {

    public NativeAdView(Context context, AdConfig adConfigData, String fromId) {
        super(context, adConfigData, fromId);
    }
}
