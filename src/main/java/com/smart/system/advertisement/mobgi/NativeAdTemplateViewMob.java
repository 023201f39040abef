/*
 * Keeps a loaded Mobgi express ad in a final field of a feed view; the constructor only passes the
 * context to AdBaseView and stores the ad.
 */
package com.smart.system.advertisement.mobgi;

import android.content.Context;

import com.mobgi.openapi.MGExpressAd;
import com.smart.system.advertisement.AdBaseView;

/**
 * Feed ad view holding a loaded Mobgi express (template) ad.
 */
public class NativeAdTemplateViewMob extends AdBaseView {

    private final MGExpressAd expressAd;

    public NativeAdTemplateViewMob(Context context, MGExpressAd expressAd) {
        super(context);
        this.expressAd = expressAd;
    }
}
