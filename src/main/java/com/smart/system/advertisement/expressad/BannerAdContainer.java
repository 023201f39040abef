/*
 * Container view for a TT banner: addBannerView swaps in the SDK's view, and release empties the
 * container and detaches it.
 */
package com.smart.system.advertisement.expressad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.config.AdConfig;

/**
 * The view handed to the caller for a TT banner: it holds the SDK's banner view. It stays hidden
 * until the loader shows it, and release empties it and takes it off the screen.
 */
public class BannerAdContainer extends AdBaseView {

    public BannerAdContainer(Context context, AdConfig adConfig, String fromId) {
        super(context);
        mAdConfigData = adConfig;
        mFromId = fromId;
        // Starts GONE, and nothing in this class makes it visible.
        setVisibility(GONE);
    }

    /**
     * Replaces what the container shows with the SDK's banner view.
     */
    public void addBannerView(View bannerView) {
        removeAllViews();
        // Android refuses to add a view that already has a parent, so the banner is first taken
        // out of any previous one.
        if (bannerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        }
        addView(bannerView);
    }

    public void release() {
        removeAllViews();
        setVisibility(GONE);
        // Detaching as well as hiding means a released container cannot stay on screen, even if
        // the caller keeps a reference to it.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
