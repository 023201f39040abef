/*
 * Shows an API banner ad as an inflated layout with an icon, title, description and dislike
 * button, and turns its lifecycle into listener callbacks and reports. Callers create it with the
 * config constructor, then call bindAdData to fill in the text and image and to store the
 * listener. Attaching to a window counts as an exposure, a tap on the dislike icon as a close, and
 * a tap on the banner root as a click. The listener is optional; AdEventReporter is called in
 * every case, with the config and source id.
 */
package com.smart.system.advertisement.ApiADPackage.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.query.ViewQuery;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.ApiADPackage.ApiAdData;
import com.smart.system.advertisement.ApiADPackage.model.ImageInfo;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.R;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.report.AdEventReporter;

import java.util.List;

public class BannerAdView extends AdBaseView implements View.OnClickListener {

    private ImageView iconView;
    private TextView titleView;
    private TextView descView;
    private ImageView dislikeView;
    private ViewQuery presenter;
    private JJAdManager.AdEventListener adListener;

    public BannerAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Inflates api_banner_ad_view into this view and wires both the banner root and the dislike
     * icon to onClick; the ViewQuery presenter is rooted at this view so that bindAdData can find
     * iv_api_icon later.
     */
    public BannerAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.api_banner_ad_view, this,
                true).findViewById(R.id.api_banner_ad);
        iconView = (ImageView) view.findViewById(R.id.iv_api_icon);
        titleView = (TextView) view.findViewById(R.id.tv_api_title);
        descView = (TextView) view.findViewById(R.id.tv_api_desc);
        dislikeView = (ImageView) view.findViewById(R.id.iv_api_dislike);
        view.setOnClickListener(this);
        dislikeView.setOnClickListener(this);
        presenter = new ViewQuery(this);
    }

    /**
     * Chains to the attribute constructor with null attrs, then stores the config and source id
     * that every report call passes on.
     */
    public BannerAdView(Context context, AdConfig mAdConfigData, String mFromId) {
        this(context, null);
        this.mAdConfigData = mAdConfigData;
        this.mFromId = mFromId;
    }

    /**
     * A null ad leaves the view and any earlier listener untouched. An empty title or description
     * keeps whatever text the layout already had, and with no images the method returns before
     * loading anything; with images [a, b, c], only c's URL is loaded into the icon.
     */
    public void bindAdData(ApiAdData adView, JJAdManager.AdEventListener adListener) {
        if (adView == null) {
            return;
        }
        this.adListener = adListener;
        if (!TextUtils.isEmpty(adView.getTitle())) {
            titleView.setText(adView.getTitle());
        }
        if (!TextUtils.isEmpty(adView.getDescription())) {
            descView.setText(adView.getDescription());
        }
        List<ImageInfo> imagesList = adView.getImages();
        if (imagesList == null || imagesList.isEmpty()) {
            return;
        }

        String imgUrl = imagesList.get(imagesList.size() - 1).getUrl();
        AdLog.d("APIBannerView", "dev api banner ad imgUrl = " + imgUrl);
        ((ViewQuery) presenter.find(R.id.iv_api_icon)).loadImage(imgUrl, false, true);
    }

    /**
     * Runs on every attach, so a view that is removed and added again reports another exposure.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (adListener != null) {
            adListener.onADExposure();
        }

        // 上报相关
        AdEventReporter.reportExposure(getContext(), mAdConfigData, mFromId);
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        if (viewId == R.id.iv_api_dislike) {

            if (adListener != null) {
                adListener.onAdClose();
            }
            AdLog.d("APIBannerView", "dev api onAdClose -->");
            // 上报相关
            AdEventReporter.reportClose(getContext(), mAdConfigData, mFromId);
        }
        if (viewId == R.id.api_banner_ad) {
            if (adListener != null) {
                adListener.onAdClick();
            }
            AdLog.d("APIBannerView", "dev api onAdClick -->");
            // 上报相关
            AdEventReporter.reportClick(getContext(), mAdConfigData, mFromId);

        }
    }
}
