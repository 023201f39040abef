/*
 * Shows a native ad as a poster with a close button. It ties the ad's click, show and download
 * callbacks to the caller's listener, statistics reports and a downloaded-app action. showAd loads
 * the first valid image, resets downloadFinished, registers the poster through bindInteraction,
 * and wires the close button to hide the view and call onDestroy. The click callbacks and the
 * download listener share the boolean fields, so the order of clicks and download events decides
 * whether the downloaded-app action runs and which download stages are reported. onDestroy nulls
 * the poster and close button, and showAd needs both to be non-null.
 */
package com.smart.system.advertisement.expressad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.R;
import com.smart.system.advertisement.common.util.AdActionHelper;
import com.smart.system.advertisement.common.util.ToastHelper;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.statistics.AdStatistics;
import com.smart.system.advertisement.statistics.cache.AdCacheCleaner;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

import java.util.ArrayList;
import java.util.List;

public class NativeFeedAdView extends AdBaseView {
    private static final String LOG_TAG = "e";
    private ImageView posterView;
    private ImageButton closeButton;
    private AQuery imageLoader;
    /**
     * Set by showAd and read by the click and show callbacks; it may be null.
     */
    private JJAdManager.AdEventListener adEventListener;
    /**
     * Set by finish or install, and cleared by active, pause, fail, showAd and onDestroy. It lets
     * a click that arrives after the download run the downloaded-app action.
     */
    boolean downloadFinished = false;
    /**
     * True only from an active callback until the next finish, so the completion toast appears
     * only when progress was seen in this view.
     */
    boolean downloading = false;
    /**
     * Set by either click callback and never cleared here. It gates the post-finish action and the
     * install report.
     */
    boolean adClicked = false;
    /**
     * True until the first active callback, and set back to true by a pause or failure. This makes
     * the start report fire once per active run.
     */
    boolean canDownload = true;
    /**
     * Set by active, and cleared by pause, failure, finish and the close tap. Finish is reported
     * with code 2 only while it is set.
     */
    boolean pendingInstallReport = false;

    public NativeFeedAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NativeFeedAdView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    /**
     * Inflates the interstitial layout into this view before looking up the poster and close
     * button.
     */
    public NativeFeedAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        AdLog.debug(LOG_TAG, "FeedAdView: ");
        LayoutInflater.from(context).inflate(R.layout.tt_native_inter_ad_view, this, true);

        imageLoader = new AQuery(this);
        posterView = findViewById(R.id.img_poster);
        closeButton = findViewById(R.id.close_button);
    }

    /**
     * Stores the config and source id in inherited fields. The interaction, download and close
     * reports in this class use the config and fromId passed to showAd instead.
     */
    public NativeFeedAdView(Context context, AdConfig adConfig, String fromId) {
        this(context, (AttributeSet) null);

        mAdConfigData = adConfig;
        mFromId = fromId;
    }

    /**
     * The poster is both the click view and the creative view, and no dislike view is registered.
     * Only interaction type 4 also gets the download listener.
     */
    private void bindInteraction(TTNativeAd nativeAd, final AdConfig finalAdConfig, final String finalFromId) {
        List<View> clickViewList = new ArrayList<>();
        clickViewList.add(posterView);
        List<View> creativeViewList = new ArrayList<>();
        creativeViewList.add(posterView);

        nativeAd.registerViewForInteraction(this, clickViewList, creativeViewList, new com.bytedance.sdk.openadsdk.TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                if (ad != null) {
                    AdLog.info(LOG_TAG, "广告" + ad.getTitle() + "被点击");
                    adClicked = true;
                    if (adEventListener != null) {
                        adEventListener.onAdClick();
                    }
                    AdStatistics.reportAdClicked(getContext(), finalAdConfig, finalFromId);
                    // If the download already finished, the click runs the downloaded-app action
                    // itself. Otherwise the later finish callback runs it, because adClicked is
                    // now true.
                    if (downloadFinished) {
                        AdActionHelper.handleDownloadedApp(getContext());
                    }
                }
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                if (ad != null) {
                    AdLog.info(LOG_TAG, "广告" + ad.getTitle() + "被创意按钮被点击");
                    adClicked = true;
                    if (adEventListener != null) {
                        adEventListener.onAdClick();
                    }
                    AdStatistics.reportAdClicked(getContext(), finalAdConfig, finalFromId);
                    if (downloadFinished) {
                        AdActionHelper.handleDownloadedApp(getContext());
                    }
                }
            }

            @Override
            public void onAdShow(com.bytedance.sdk.openadsdk.TTNativeAd ad) {
                if (ad != null) {
                    AdLog.info(LOG_TAG, "广告" + ad.getTitle() + "展示");
                    if (adEventListener != null) {
                        adEventListener.onADExposure();
                    }
                    AdStatistics.reportAdShown(getContext(), finalAdConfig, finalFromId);
                }
            }
        });

        if (nativeAd.getInteractionType() == 4) {
            bindDownloadListener(nativeAd, finalFromId, finalAdConfig);
        }
    }

    private void bindDownloadListener(TTNativeAd nativeAd, final String finalFromId, final AdConfig finalAdConfig) {
        // These callbacks only exist for type 4 ads, and they write the shared flags that the
        // click callbacks read.
        nativeAd.setDownloadListener(new TTAppDownloadListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                downloadFinished = false;
                downloading = true;
                pendingInstallReport = true;
                // For example, active, active, paused, active reports code 1 twice: on the first
                // call and after the pause sets canDownload back to true.
                if (canDownload) {
                    AdStatistics.reportAdError(getContext(), finalAdConfig, finalFromId, 1, appName);
                }
                canDownload = false;
                AdLog.info(LOG_TAG, "onDownloadActive" + appName);
            }

            @Override
            @SuppressLint("SetTextI18n")
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                downloadFinished = false;
                canDownload = true;
                pendingInstallReport = false;
                AdLog.info(LOG_TAG, "onDownloadPaused" + appName);
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                downloadFinished = false;
                canDownload = true;
                pendingInstallReport = false;
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                AdLog.info(LOG_TAG, "onDownloadFinished" + appName);
                downloadFinished = true;
                // If the SDK reports a finished file without an earlier active callback,
                // downloading is false and no toast appears.
                if (downloading) {
                    ToastHelper.showToast(getContext(), appName + getContext().getResources().getString(R.string.download_complete));
                }
                downloading = false;
                // If the user clicked before the download ended, the downloaded-app action runs
                // now.
                if (adClicked) {
                    AdActionHelper.handleDownloadedApp(getContext());
                }
                // Only a run that went active without a pause, failure or close reports code 2.
                // Clearing the flag afterwards stops a repeated finish from reporting again.
                if (pendingInstallReport) {
                    AdStatistics.reportAdError(getContext(), finalAdConfig, finalFromId, 2, appName);
                }
                pendingInstallReport = false;
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                AdLog.info(LOG_TAG, "onInstalled" + appName);
                downloadFinished = true;
                // Install is reported with code 3 only if the ad was clicked in this view.
                if (adClicked) {
                    AdStatistics.reportAdError(getContext(), finalAdConfig, finalFromId, 3, appName);
                }
            }

            @Override
            public void onIdle() {
                AdLog.info(LOG_TAG, "onIdle");
            }
        });
    }

    /**
     * The adConfig and fromId passed here are the ones captured by the interaction, download and
     * close callbacks.
     */
    public void showAd(final TTNativeAd nativeAd, final JJAdManager.AdEventListener adListener, final AdConfig adConfig, final String fromId) {
        AdLog.debug(LOG_TAG, "showAdView callback: " + nativeAd.getTitle());

        adEventListener = adListener;

        posterView.setVisibility(VISIBLE);
        if (nativeAd.getImageList() != null && !nativeAd.getImageList().isEmpty()) {
            TTImage ttImage = nativeAd.getImageList().get(0);
            if (ttImage != null && ttImage.isValid()) {
                final String imageUrl = ttImage.getImageUrl();
                AdLog.debug(LOG_TAG, "showAdView2222 " + imageUrl);
                // AQuery arguments: no memory cache, file cache on, and 0 for target width and
                // fallback. The bitmap is applied only if the image view itself is still VISIBLE
                // when loading completes.
                imageLoader.find(R.id.img_poster).image(imageUrl, false, true, 0, 0, new BitmapAjaxCallback() {
                    @Override
                    protected void callback(String url, ImageView view, Bitmap loadedBitmap, AjaxStatus imageLoadInfo) {
                        AdLog.debug(LOG_TAG, "renderAdUi callback: " + url);
                        if (view.getVisibility() == VISIBLE) {
                            view.setImageBitmap(loadedBitmap);
                        }
                    }
                });
            }
        }

        // Resets the flag before binding, so an earlier finished state cannot trigger the
        // downloaded-app action on the first click.
        downloadFinished = false;

        bindInteraction(nativeAd, adConfig, fromId);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Order on close: hide, notify the listener, report the close, clean the cache,
                // clear pendingInstallReport so a later finish won't report code 2, then tear
                // down.
                setVisibility(GONE);

                if (posterView != null) {
                    posterView = null;
                }

                if (adListener != null) {
                    adListener.onAdClose();
                }

                AdStatistics.reportAdClosed(getContext(), adConfig, fromId);
                AdCacheCleaner.getInstance(getContext()).clean();
                pendingInstallReport = false;
                onDestroy();
            }
        });
    }

    /**
     * Thanks to the null checks, calling this a second time skips listener clearing but still
     * removes views and cleans the cache.
     */
    @Override
    public void onDestroy() {
        AdLog.debug(LOG_TAG, "onDestroy");

        if (posterView != null) {
            posterView.setOnClickListener(null);
            posterView = null;
        }

        if (closeButton != null) {
            closeButton.setOnClickListener(null);
            closeButton = null;
        }

        // Resets only these two flags; adClicked, canDownload and pendingInstallReport keep their
        // values.
        downloading = false;
        downloadFinished = false;

        removeAllViews();

        // Detaches this view from its parent when the parent is a ViewGroup.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }

        AdCacheCleaner.getInstance(getContext()).clean();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }


}
