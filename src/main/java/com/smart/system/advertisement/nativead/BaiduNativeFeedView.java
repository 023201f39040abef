/*
 * Feed variant of the Baidu native view: it adds no click behavior of its own and, on close, asks
 * the feed listener to remove it.
 */
package com.smart.system.advertisement.nativead;

import android.content.Context;

import com.baidu.mobad.feeds.NativeResponse;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfig;

/**
 * One Baidu feed ad: its title, a tap as a click, and a close button that asks the listener to
 * remove the view.
 */
public class BaiduNativeFeedView extends BaiduNativeAdView {
    private final JJAdManager.ADUnifiedListener adListener;

    public BaiduNativeFeedView(Context context, AdConfig adConfigData, String fromId, JJAdManager.ADUnifiedListener adListener) {
        super(context, adConfigData, fromId);
        this.adListener = adListener;
    }

    /** Returns this view showing the ad, or null without an ad. */
    public BaiduNativeFeedView renderNativeAd(NativeResponse response) {
        // A null response gives null, so callers can treat the result as no ad.
        return render(response) ? this : null;
    }

    /**
     * Empty because the base listener has already reported the click.
     */
    @Override
    void onAdClick() {
    }

    @Override
    void onAdClose() {
        // Without a listener, the view stays where it is after a close.
        if (adListener != null) {
            adListener.removeView(this);
        }
    }
}
