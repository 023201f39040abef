/*
 * Inflates the gdt_express_ad layout, which holds the close button, then puts the GDT express view
 * underneath it. render and onDestroy act only while an express view is bound.
 */
package com.smart.system.advertisement.nativead.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.qq.e.ads.nativ.NativeExpressADView;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.R;
import com.smart.system.advertisement.config.AdConfig;

/**
 * Holder of one GDT express ad under a close button; the loader shows or hides the button.
 */
public class ExpressAdView extends AdBaseView {
    public View closeButton;
    private NativeExpressADView expressView;

    public ExpressAdView(Context context, AdConfig adConfigData, String fromId) {
        super(context);
        this.mAdConfigData = adConfigData;
        this.mFromId = fromId;
        LayoutInflater.from(context).inflate(R.layout.gdt_express_ad, this, true);
        closeButton = findViewById(R.id.close_button);
    }

    public void bindAdView(NativeExpressADView expressView) {
        this.expressView = expressView;
        // Index 0 makes the express view the first child, so children added later, such as the
        // inflated close button, draw over it.
        addView(expressView, 0);
    }

    public void render() {
        // Calling render before bindAdView, or after onDestroy, does nothing.
        if (expressView != null) {
            expressView.render();
        }
    }

    @Override
    public void onDestroy() {
        // The view is removed, destroyed and set to null, so a second onDestroy call does nothing.
        if (expressView != null) {
            removeView(expressView);
            expressView.destroy();
            expressView = null;
        }
    }
}
