/*
 * Renders one TT feed ad in a fixed layout. The constructor inflates the layout and applies the
 * light or dark colors, and bindAd fills the title and image, wires the close button and registers
 * the view with the TT SDK. SDK callbacks report clicks and exposure; the close button reports the
 * close, cleans the ad cache and ends in onDestroy, which empties and detaches the view.
 */
package com.smart.system.advertisement.expressad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.R;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.statistics.AdStatistics;
import com.smart.system.advertisement.statistics.cache.AdCacheCleaner;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * Self-rendered TT feed item: the ad's title and first image, with a close button that asks the
 * caller to remove the view. Click, exposure and close are reported through AdStatistics.
 */
public class FeedAdView extends AdBaseView {
    private static final String LOG_TAG = "FeedAdView";
    private final AQuery imageLoader;
    private TextView titleView;
    private ImageView imageView;
    private ImageView closeView;

    /**
     * isBlack is the feed's dark theme flag.
     */
    public FeedAdView(Context context, AdConfig adConfig, String fromId, boolean isBlack) {
        super(context);
        mAdConfigData = adConfig;
        mFromId = fromId;
        // Inflated with this as the attached root, so the layout's views become children and
        // findViewById can reach them next.
        LayoutInflater.from(context).inflate(R.layout.tt_feed_ad_view, this, true);
        imageLoader = new AQuery(this);
        titleView = findViewById(R.id.tt_feed_title);
        imageView = findViewById(R.id.tt_feed_image);
        closeView = findViewById(R.id.tt_feed_close);
        // isBlack only switches the background and title colors; the layout stays the same.
        setBackgroundResource(isBlack ? R.color.tt_feed_bg_black : R.color.tt_feed_bg);
        titleView.setTextColor(getResources().getColor(isBlack ? R.color.tt_feed_title_black : R.color.tt_feed_title));
    }

    /**
     * Returns this with the ad bound, or null when there is no ad. Only one layout is known, so
     * every viewType gets it.
     */
    public AdBaseView bindAd(TTFeedAd ad, final JJAdManager.ADUnifiedListener listener, int viewType) {
        if (ad == null) {
            return null;
        }
        // viewType is only logged and does not change what is shown.
        AdLog.debug(LOG_TAG, "bindAd " + ad.getTitle() + ", viewType= " + viewType);
        titleView.setText(ad.getTitle());
        List<TTImage> images = ad.getImageList();
        // Only the first image is loaded, and only when the SDK marks it valid; otherwise the
        // image view keeps what the layout gives it.
        if (images != null && !images.isEmpty() && images.get(0) != null && images.get(0).isValid()) {
            // AQuery loads the URL into the view with memory caching off and file caching on.
            imageLoader.find(R.id.tt_feed_image).image(images.get(0).getImageUrl(), false, true);
        }

        // On close, the listener removes the view first; then the close is reported, the ad cache
        // is cleaned and the view is torn down. With a null listener, only onDestroy detaches the
        // view.
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.removeView(FeedAdView.this);
                }
                AdStatistics.reportAdClosed(getContext(), mAdConfigData, mFromId);
                AdCacheCleaner.getInstance(getContext()).clean();
                onDestroy();
            }
        });

        // The whole view is the click area and the image is the creative area; both SDK click
        // callbacks below report the same click event.
        List<View> clickViews = new ArrayList<>();
        clickViews.add(this);
        List<View> creativeViews = new ArrayList<>();
        creativeViews.add(imageView);
        ad.registerViewForInteraction(this, clickViews, creativeViews, closeView, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd clickedAd) {
                AdStatistics.reportAdClicked(getContext(), mAdConfigData, mFromId);
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd clickedAd) {
                AdStatistics.reportAdClicked(getContext(), mAdConfigData, mFromId);
            }

            // Exposure is reported when the SDK says the ad was shown, not when the view is
            // attached.
            @Override
            public void onAdShow(TTNativeAd shownAd) {
                AdStatistics.reportAdShown(getContext(), mAdConfigData, mFromId);
            }
        });
        return this;
    }

    @Override
    public void onDestroy() {
        AdLog.debug(LOG_TAG, "onDestroy");
        // Dropping the close listener stops a second tap from reporting another close.
        closeView.setOnClickListener(null);
        removeAllViews();
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
