/*
 * Feed ad view that inflates a layout holding an ADView from the ad SDK and passes load requests
 * straight to it. The config constructor stores the config and source id for the base view.
 */
package com.smart.system.advertisement.playad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.adsdk.advertises.ADView;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.R;
import com.smart.system.advertisement.config.AdConfig;

public class PlayFeedView extends AdBaseView {

    private ADView feedView;

    public PlayFeedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayFeedView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PlayFeedView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        LayoutInflater.from(context).inflate(R.layout.play_feed_view_layout, this, true);

        // Looked up once after inflation and used by every later loadFeedAd call.
        feedView = findViewById(R.id.play_feed_view);
    }

    /**
     * The isBlack flag is accepted but never read. Only the config and source id are stored.
     */
    public PlayFeedView(Context context, AdConfig adConfigData, String fromId, boolean isBlack) {
        this(context,  null);
        this.mAdConfigData = adConfigData;
        this.mFromId = fromId;
    }

    /**
     * Keeps nothing itself: each call hands the image URL, item position and init listener to
     * ADView.load.
     */
    public void loadFeedAd(String imageUrl, int whereItem, ADView.OnADInitListener listener) {
        feedView.load(imageUrl, whereItem, listener);
    }

}
