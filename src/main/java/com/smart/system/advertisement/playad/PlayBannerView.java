package com.smart.system.advertisement.playad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.adsdk.advertises.ADView;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.R;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.statistics.AdStatistics;
import com.smart.system.advertisement.statistics.cache.AdCacheCleaner;

/**
 * Banner that shows one custom image ad through the inflated ADView, with its own close button.
 */
public class PlayBannerView extends AdBaseView {

    private ADView feedView;
    private ImageView closeButton;

    public PlayBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PlayBannerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        LayoutInflater.from(context).inflate(R.layout.play_banner_view_layout, this, true);

        feedView = findViewById(R.id.play_feed_view);
        closeButton = findViewById(R.id.close_button);
    }

    public PlayBannerView(Context context, AdConfig adConfigData, String fromId) {
        this(context,  null);
        this.mAdConfigData = adConfigData;
        this.mFromId = fromId;
    }

    /**
     * Each call replaces the close listener, so only the latest adEventListener hears about a
     * close. adEventListener may be null, and the click still reports (when there is a config) and
     * clears the cache.
     */
    public void loadImageAd(String imageUrl, ADView.OnADInitListener listener, JJAdManager.AdEventListener adEventListener) {
        feedView.loadCustomImageAd(imageUrl, listener);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adEventListener != null) {
                    adEventListener.onAdClose();
                }
                // Order on close: the listener is told first, then reportAdClosed is sent
                // with mAdConfigData and mFromId (a view inflated without a config has none to
                // report), then the shared ad cache is cleared.
                if (mAdConfigData != null) {
                    AdStatistics.reportAdClosed(getContext(), mAdConfigData, mFromId);
                }
                AdCacheCleaner.getInstance(getContext()).clean();
            }
        });
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
