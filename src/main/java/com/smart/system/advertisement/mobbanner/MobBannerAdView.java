/*
 * Ad banner view that inflates its layout into itself and stores the config and source id from the
 * config constructor. Its isShown override lets callers make the view count as shown whatever its
 * real visibility is.
 */
package com.smart.system.advertisement.mobbanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.R;
import com.smart.system.advertisement.config.AdConfig;

public class MobBannerAdView extends AdBaseView {

    // When false, isShown() always reports the view as shown
    public boolean overrideVisibility;

    public MobBannerAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MobBannerAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public MobBannerAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        LayoutInflater.from(getContext()).inflate(R.layout.mob_banner_ad, this, true);
        FrameLayout adContainer = findViewById(R.id.ad_container);
    }

    public MobBannerAdView(Context context, AdConfig adConfigData, String fromId) {
        this(context,  null);
        this.mAdConfigData = adConfigData;
        this.mFromId = fromId;
    }


    @Override
    public boolean isShown() {
        // The field defaults to false, so unless a caller sets it, this returns true even when the
        // view or an ancestor is hidden or detached. When set, it defers to View.isShown.
        if(!overrideVisibility) {
            return true;
        }
        return super.isShown();
    }
}
