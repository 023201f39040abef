/*
 * Shows one native ad from the ad SDK as a banner view. The constructors inflate the banner layout
 * and find the dislike icon. bindAd then loads the image, wires the close tap, sets up downloads
 * for interaction type 4, and registers the whole view for click and show callbacks. Those events
 * go to statistics reporting and, for creative clicks, shows and closes, to the caller's listener.
 * The download listener and onDownloadStarted share the reportDownloadStart flag, and every report
 * uses the config and source id stored by the three-argument constructor.
 */
package com.smart.system.advertisement.expressad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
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

public class NativeBannerAdView extends AdBaseView {
    private static final String LOG_TAG = "d";
    /**
     * AQuery rooted at this view; it finds the image view by id and loads its URL.
     */
    private AQuery imageLoader;
    /**
     * The dislike icon is both the close-tap target and the dislike view handed to the SDK on
     * registration.
     */
    private ImageView dislikeView;

    public NativeBannerAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NativeBannerAdView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    /**
     * Every constructor ends here. The layout is inflated with attachToRoot true, so its children
     * can be found on this view right away.
     */
    public NativeBannerAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        LayoutInflater.from(getContext())
                .inflate(R.layout.tt_native_banner, this, true);
        
        imageLoader = new AQuery(this);
        dislikeView = findViewById(R.id.img_native_dislike);
    }
    
    /**
     * Programmatic constructor. It stores the config and source id that every statistics call in
     * this class reads.
     */
    public NativeBannerAdView(Context context, AdConfig adConfig, String fromId) {
        this(context, (AttributeSet) null);
        
        mAdConfigData = adConfig;
        mFromId = fromId;
    }

    // Reports the download start only once until the download is paused or fails
    private boolean reportDownloadStart = true;
    /**
     * Clears the flag before reporting, so later onDownloadActive callbacks in the same run skip
     * the report. The report is sent with code 1 and the app name.
     */
    void onDownloadStarted(Context context, AdConfig adConfig, String fromId, String appName) {
        this.reportDownloadStart = false;
        AdStatistics.reportAdError(context, adConfig, fromId, 1, appName);
    }

    /**
     * nativeAd must be non-null, since its title is read at once; listener may be null.
     */
    public void bindAd(TTNativeAd nativeAd, final JJAdManager.AdEventListener listener) {
        AdLog.debug(LOG_TAG, "广告" + nativeAd.getTitle());
        // The close tap notifies the listener, reports the close and cleans the ad cache, but does
        // not hide or remove this view.
        this.dislikeView.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (listener != null) {
                    listener.onAdClose();
                }

                AdStatistics.reportAdClosed(NativeBannerAdView.this.getContext(), NativeBannerAdView.this.mAdConfigData, NativeBannerAdView.this.mFromId);
                AdCacheCleaner.getInstance(NativeBannerAdView.this.getContext()).clean();
            }
        });

        // Loads only the first image, and only if it is valid. AQuery is told to skip the memory
        // cache and use the file cache.
        if (nativeAd.getImageList() != null && !nativeAd.getImageList().isEmpty()) {
            TTImage image = nativeAd.getImageList().get(0);
            if (image != null && image.isValid()) {
                imageLoader.find(R.id.iv_native_image).image(image.getImageUrl(), false, true);
            }
        }

        nativeAd.getIcon();
        int interactionType = nativeAd.getInteractionType();
        // Types 2, 3 and 5 need no setup, and type 4 gets the download activity and listener. Any
        // other value is only logged, and registration below still happens in every case.
        switch(interactionType) {
        case 2:
        case 3:
        case 5:
            break;
        case 4:
            // The SDK gets an Activity only when this view's context is one; an application
            // context skips this step.
            if (this.getContext() instanceof Activity) {
                nativeAd.setActivityForDownloadApp((Activity)this.getContext());
            }

            nativeAd.setDownloadListener(this.downloadListener);
            break;
        default:
            AdLog.debug(LOG_TAG, "交互类型异常");
        }

        // The whole view is both the click and the creative target, so the SDK decides which of
        // the two click callbacks a tap produces.
        ArrayList clickViews = new ArrayList();
        clickViews.add(this);
        ArrayList creativeViews = new ArrayList();
        creativeViews.add(this);
        // The dislike icon is passed as the SDK's dislike view, in addition to having its own
        // close listener.
        nativeAd.registerViewForInteraction(this, clickViews, creativeViews, this.dislikeView, new TTNativeAd.AdInteractionListener() {
            // A plain click only logs and reports; the caller's onAdClick is reached only through
            // onAdCreativeClick.
            public void onAdClicked(View view, TTNativeAd clickedAd) {
                if (clickedAd != null) {
                    AdLog.debug(LOG_TAG, "广告" + clickedAd.getTitle() + "被点击");
                    AdStatistics.reportAdClicked(NativeBannerAdView.this.getContext(), NativeBannerAdView.this.mAdConfigData, NativeBannerAdView.this.mFromId);
                }

            }

            public void onAdCreativeClick(View view, TTNativeAd clickedAd) {
                if (clickedAd != null) {
                    AdLog.debug(LOG_TAG, "广告" + clickedAd.getTitle() + "被创意按钮被点击");
                    if (listener != null) {
                        listener.onAdClick();
                    }

                    AdStatistics.reportAdClicked(NativeBannerAdView.this.getContext(), NativeBannerAdView.this.mAdConfigData, NativeBannerAdView.this.mFromId);
                }

            }

            public void onAdShow(TTNativeAd shownAd) {
                if (shownAd != null) {
                    AdLog.debug(LOG_TAG, "广告" + shownAd.getTitle() + "展示");
                    if (listener != null) {
                        listener.onADExposure();
                    }

                    AdStatistics.reportAdShown(NativeBannerAdView.this.getContext(), NativeBannerAdView.this.mAdConfigData, NativeBannerAdView.this.mFromId);
                }

            }
        });
    }
    
    /**
     * Created with the view, and attached by bindAd only for interaction type 4.
     */
    private final TTAppDownloadListener downloadListener = new TTAppDownloadListener() {
        @SuppressLint("SetTextI18n")
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            // For example, the sequence active, active, paused, active reports twice: on the first
            // call (flag true, then cleared), not on the second, and again after the pause sets
            // the flag back to true.
            if (NativeBannerAdView.this.reportDownloadStart) {
                AdLog.debug(LOG_TAG, "onDownloadActive -->");
                NativeBannerAdView.this.onDownloadStarted(NativeBannerAdView.this.getContext(), NativeBannerAdView.this.mAdConfigData, NativeBannerAdView.this.mFromId, appName);
            }
        }

        @SuppressLint("SetTextI18n")
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            AdLog.debug(LOG_TAG, "onDownloadPaused -->");
            NativeBannerAdView.this.reportDownloadStart = true;
        }

        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            AdLog.debug(LOG_TAG, "onDownloadFinished -->");
            // Not gated by any flag, so each finish callback reports with code 2.
            AdStatistics.reportAdError(NativeBannerAdView.this.getContext(), NativeBannerAdView.this.mAdConfigData, NativeBannerAdView.this.mFromId, 2, appName);
        }

        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            AdLog.debug(LOG_TAG, "onDownloadFailed -->");
            NativeBannerAdView.this.reportDownloadStart = true;
        }

        public void onInstalled(String fileName, String appName) {
            AdLog.debug(LOG_TAG, "onInstalled -->");
            // Reports every install callback with code 3 and the app name.
            AdStatistics.reportAdError(NativeBannerAdView.this.getContext(), NativeBannerAdView.this.mAdConfigData, NativeBannerAdView.this.mFromId, 3, appName);
        }

        public void onIdle() {
            AdLog.debug(LOG_TAG, "onIdle -->");
        }
    };
}
