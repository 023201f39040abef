/*
 * Builds a feed ad view: bindAdData stores the unified listener, appends a TextView with fixed
 * text and returns the view itself, or null when no ad data is given.
 */
package com.smart.system.advertisement.ApiADPackage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.query.ViewQuery;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.ApiADPackage.ApiAdData;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfig;

public class FeedAdView extends AdBaseView implements View.OnClickListener {
    private Context context;
    private ViewQuery presenter;
    private JJAdManager.ADUnifiedListener adListener;

    public FeedAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public FeedAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        presenter = new ViewQuery(this);
    }

    /**
     * Keeps the context in its own field as well as passing it up, and stores the config and
     * source id, after chaining with null attrs.
     */
    public FeedAdView(Context context, AdConfig mAdConfigData, String mFromId) {
        this(context, null);
        this.mAdConfigData = mAdConfigData;
        this.context = context;
        this.mFromId = mFromId;
    }

    /**
     * Each call adds another TextView, so binding twice shows the text twice; callers should check
     * the result for null before adding it to a layout.
     */
    public AdBaseView bindAdData(ApiAdData adView, JJAdManager.ADUnifiedListener adListener) {
        if (adView == null) {
            return null;
        }
        this.adListener = adListener;
        TextView tvTmp = new TextView(getContext());
        tvTmp.setText("this is feed ad view");
        addView(tvTmp);
        return this;
    }

    @Override
    public void onClick(View v) {
    }
}
