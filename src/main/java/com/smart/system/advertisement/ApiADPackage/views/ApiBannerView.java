/*
 * A banner ad view that inflates a fixed layout, fills its title, description and icon from
 * ApiAdData, and reports exposure, click and close both to the bound listener and to AdStatistics.
 * The (Context, AdConfig, fromId) constructor sets the config and source id those reports carry.
 * Exposure is reported on every attach to a window, so detaching and reattaching reports it again.
 */
package com.smart.system.advertisement.ApiADPackage.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.R;
import com.smart.system.advertisement.api.ApiAdData;
import com.smart.system.advertisement.ApiADPackage.model.ImageInfo;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.statistics.AdStatistics;

import com.androidquery.AQuery;

import java.util.List;

public class ApiBannerView extends AdBaseView implements View.OnClickListener {

    private AQuery imageLoader;
    private TextView titleView;
    private TextView descView;
    private ImageView dislikeView;

    private JJAdManager.AdEventListener adEventListener;

    public ApiBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ApiBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ApiBannerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Inflated with attach set to true, so the layout becomes this view's child and later id
        // lookups search inside it.
        View rooView = LayoutInflater.from(getContext()).inflate(R.layout.api_banner_ad_view, this, true);
        View bannerView = rooView.findViewById(R.id.api_banner_ad);
        ImageView iconView = bannerView.findViewById(R.id.iv_api_icon);
        titleView = bannerView.findViewById(R.id.tv_api_title);
        descView = bannerView.findViewById(R.id.tv_api_desc);
        dislikeView = bannerView.findViewById(R.id.iv_api_dislike);
        // The whole banner counts as a click target. The dislike icon has its own listener, so a
        // tap on it reports a close, not a click.
        bannerView.setOnClickListener(this);
        dislikeView.setOnClickListener(this);
        // AQuery is bound to this view, so find resolves ids among this view's children.
        imageLoader = new AQuery(this);
    }
    public ApiBannerView(Context context, AdConfig adData,String fromId) {
        this(context, null);
        mAdConfigData = adData;
        mFromId = fromId;
    }

    public void bindAdData(ApiAdData apiADData, JJAdManager.AdEventListener adEventListener) {
        // Null data leaves the layout texts and any earlier listener untouched.
        if (apiADData == null) {
            return;
        }
        this.adEventListener = adEventListener;
        // An empty title or description keeps whatever text the view already shows.
        if (!TextUtils.isEmpty(apiADData.getTitle())) {
            titleView.setText(apiADData.getTitle());
        }
        if (!TextUtils.isEmpty(apiADData.getDesc())) {
            descView.setText(apiADData.getDesc());
        }
        List<ImageInfo> imgList = apiADData.getImgList();
        if (imgList != null && !imgList.isEmpty()) {
            // the last image of the list is shown as the icon
            String imgUrl = imgList.get(imgList.size() - 1).getUrl();
            AdLog.debug("APIBannerView","xyz api banner ad imgUrl = " + imgUrl);
            // AQuery loads the image into the icon view with the memory cache off and the file
            // cache on.
            imageLoader.find(R.id.iv_api_icon).image(imgUrl, false, true);
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is only set by bindAdData, so an attach before binding reports to
        // statistics alone.
        if (this.adEventListener != null) {
            adEventListener.onADExposure();
        }
        AdStatistics.reportAdShown(getContext(), mAdConfigData, mFromId);
    }

    @Override
    public void onClick(View v) {
        // The two ids are checked separately, so the handler serves both the banner and the
        // dislike icon.
        int id = v.getId();
        if (id == R.id.iv_api_dislike) {
            if (this.adEventListener != null) {
                adEventListener.onAdClose();
            }
            AdLog.debug("APIBannerView","xyz api onAdClose -->");
            AdStatistics.reportAdClosed(getContext(), mAdConfigData, mFromId);

        }
        if (id == R.id.api_banner_ad) {
            if (this.adEventListener != null) {
                adEventListener.onAdClick();
            }
            AdLog.debug("APIBannerView","xyz api onAdClick -->");
            AdStatistics.reportAdClicked(getContext(), mAdConfigData, mFromId);
        }
    }
}
