/*
 * A feed ad view that, given ad data, appends a TextView holding the ad title to itself and
 * returns itself for display. Every showFeedAd call adds another TextView, so repeated calls stack
 * titles. Null data returns null and adds nothing.
 */
package com.smart.system.advertisement.ApiADPackage.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.api.ApiAdData;
import com.smart.system.advertisement.config.AdConfig;

import com.androidquery.AQuery;

public class ApiFeedView extends AdBaseView implements View.OnClickListener {

    private Context context;

    public ApiFeedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ApiFeedView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ApiFeedView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        new AQuery(this);
    }
    /**
     * Sets the config and source id that AdBaseView keeps for this ad.
     */
    public ApiFeedView(Context context, AdConfig adData,String fromId) {
        this(context, null);
        this.context = context;
        mAdConfigData = adData;
        mFromId = fromId;
    }

    public AdBaseView showFeedAd(ApiAdData apiADData, JJAdManager.ADUnifiedListener adEventListener) {
        if (apiADData == null) {
            return null;
        }
        // The TextView is created from the view's own context.
        TextView feedView = new TextView(getContext());
        feedView.setText(apiADData.getTitle());
        addView(feedView);
        return this;
    }

    @Override
    public void onClick(View v) {

    }
}
