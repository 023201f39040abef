/*
 * Wraps one Baidu feed response as an interstitial view and passes its events to the caller's
 * AdEventListener: click and close come from the base view's hooks, and exposure is sent from the
 * window attach. A null listener is allowed, and then every event is dropped.
 */
package com.smart.system.advertisement.nativead;

import android.content.Context;

import com.baidu.mobad.feeds.NativeResponse;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfig;

/**
 * One Baidu interstitial ad: its title, exposure when shown, a tap as a click, and a close button.
 */
public class BaiduNativeInterAdView extends BaiduNativeAdView {
    private final JJAdManager.AdEventListener adListener;

    public BaiduNativeInterAdView(Context context, AdConfig adConfigData, String fromId, JJAdManager.AdEventListener adListener) {
        super(context, adConfigData, fromId);
        this.adListener = adListener;
    }

    /** Returns this view showing the ad, or null without an ad. */
    public BaiduNativeInterAdView renderInterAd(NativeResponse response) {
        // render reports whether the response could be shown. When it cannot, the caller gets null
        // instead of an empty view.
        return render(response) ? this : null;
    }

    @Override
    void onAdClick() {
        if (adListener != null) {
            adListener.onAdClick();
        }
    }

    @Override
    void onAdClose() {
        if (adListener != null) {
            adListener.onAdClose();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (adListener != null) {
            // This fires on every attach, so a view that is detached and attached again reports
            // exposure again.
            adListener.onADExposure();
        }
    }
}
