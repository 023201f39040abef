/*
 * Hosts one express ad from the ByteDance ad SDK inside a container inflated from this view's
 * layout. bindAd accepts the ad only if it is non-null and its image mode is supported, then binds
 * listeners, starts rendering and puts the ad's own view into the container. Interaction callbacks
 * report clicks and shows to AdStatistics. A dislike choice removes the view through the unified
 * listener and runs handleAdClose, which reports the close, clears the ad cache and destroys the
 * view. The download callbacks use hasClicked and shouldPromptInstall to decide when to report
 * download progress.
 */
package com.smart.system.advertisement.expressad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.R;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.statistics.AdStatistics;
import com.smart.system.advertisement.statistics.cache.AdCacheCleaner;

import java.util.List;

public class TtExpressAdView extends AdBaseView {

    private static final String TAG = "a";

    /**
     * Assigned by bindAd before its checks run, so even an ad that bindAd rejects stays referenced
     * here and is destroyed by onDestroy.
     */
    private TTNativeExpressAd expressAd;

    /**
     * Set on the first click and never cleared. It gates the download start report and the
     * finished and installed reports, so downloads without a click in this view report nothing.
     */
    boolean hasClicked = false;

    /**
     * True after the finished or installed callbacks, false again after the active, failed or
     * paused callbacks.
     */
    boolean downloadFinished;

    /**
     * Starts true. notifyDownloadStart clears it, and a failed or paused download sets it back, so
     * the start is reported once per uninterrupted download run.
     */
    private boolean shouldPromptInstall = true;

    /**
     * The inner group that receives the ad's view. It is found in the tree just inflated into this
     * view.
     */
    private ViewGroup expressContainer;

    /**
     * Set only by the config constructor. If the view is built from the attribute constructors
     * this stays null, so the Activity check skips the default dislike and the click and show
     * reports get a null context.
     */
    private Context context;

    public TtExpressAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TtExpressAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public TtExpressAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // With attachToRoot true, inflate returns this view itself, so findViewById searches the
        // freshly attached layout.
        expressContainer = LayoutInflater.from(context).inflate(R.layout.tt_express_native_ad_view, this, true)
                .findViewById(R.id.iv_listitem_express);
    }

    public TtExpressAdView(Context context, AdConfig adConfigData, String fromId) {
        // Chains to the inflating constructor first, so the container exists before the config and
        // source id are stored.
        this(context,  null);
        this.context = context;
        this.mAdConfigData = adConfigData;
        this.mFromId = fromId;
    }

    /**
     * Attaches the interaction listener and then calls render(), so the render callbacks reach
     * this listener. A render failure is only logged: the view stays in place with an empty
     * container.
     */
    private void bindRenderListener(TTNativeExpressAd ad) {
        AdLog.debug(TAG, "bindAdListener -->");
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                AdLog.debug(TAG, "onAdClicked -->");
                hasClicked = true;
                AdStatistics.reportAdClicked(context, mAdConfigData, mFromId);
            }

            @Override
            public void onAdShow(View view, int type) {
                AdLog.debug(TAG,"onAdShow -->");
                AdStatistics.reportAdShown(context, mAdConfigData, mFromId);
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                AdLog.debug(TAG,"onRenderFail --> code=" + code + ", msg= " + msg);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                AdLog.debug(TAG,"onRenderSuccess -->");
            }
        });
        ad.render();
    }

    /**
     * With customStyle false, the template dislike is used, and only when the stored context is an
     * Activity. With true, a DislikeDialog is built from the ad's filter words. In both branches a
     * selection removes this view through adListener, when one is given, and then closes it.
     */
    private void bindDislikeListener(TTNativeExpressAd ad,
        boolean customStyle, JJAdManager.ADUnifiedListener adListener
    ) {
        AdLog.debug(TAG, "bindAdListener --> customStyle=" + customStyle);
        // Dislike监听
        if (!customStyle) {
            //使用默认个性化模板中默认dislike弹出样式
            if (context instanceof Activity) {
                ad.setDislikeCallback((Activity) context, new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onCancel() {
                        AdLog.debug(TAG, "onCancel ->");
                    }

                    @Override
                    public void onRefuse() {
                        AdLog.debug(TAG, "onRefuse ->");
                    }

                    @Override
                    public void onSelected(int position, String value) {
                        AdLog.debug(TAG, "onSelected -> " + value);
                        if (adListener != null) {
                            // Removal through the listener comes before handleAdClose, which
                            // destroys the ad and detaches this view from whatever parent is left.
                            adListener.removeView(TtExpressAdView.this);
                        }
                        handleAdClose();
                    }
                });
                AdLog.debug(TAG, "bindAdListener --> use express callback");
            } else {
                AdLog.debug(TAG, "bindAdListener --> no available dislike");
            }
        } else {
            List<FilterWord> words = ad.getFilterWords();
            // With null or empty filter words there is nothing to offer, so no dislike is attached
            // at all.
            if (words == null || words.isEmpty()) {
                return;
            }
            DislikeDialog dialog = new DislikeDialog(getContext(), words);
            dialog.setItemClickListener(new DislikeDialog.DislikeListener() {
                @Override
                public void onWordSelected(FilterWord filterWord) {
                    AdLog.debug(TAG, "onItemClick -> " + filterWord.getName());
                    if (adListener != null) {
                        adListener.removeView(TtExpressAdView.this);
                    }
                    handleAdClose();
                }
            });
            ad.setDislikeDialog(dialog);
            AdLog.debug(TAG, "bindAdListener --> use dislike dialog");
        }
    }

    /**
     * Every callback goes through shouldHandle first. The reports use getContext() and pass the
     * SDK's app name along with the codes 1, 2 and 3.
     */
    private void bindDownloadListener(TtExpressAdView adView, TTNativeExpressAd ad) {
        AdLog.debug(TAG,"bindDownloadListener -->");
        ad.setDownloadListener(new TTAppDownloadListener() {
            private boolean activated = false;

            @SuppressLint("SetTextI18n")
            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                if (!shouldHandle()) return;

                downloadFinished = false;

                if (!activated) {
                    activated = true;
                }

                AdLog.debug(TAG,"bindDownloadListener --> onDownloadActive");
                // Example: click, then download active, reports code 1 and clears the flag. Later
                // active ticks report nothing. A pause sets the flag again, so the next active
                // tick reports code 1 once more.
                if (hasClicked && shouldPromptInstall) {
                    notifyDownloadStart(appName);
                }
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                if (!shouldHandle()) return;

                downloadFinished = false;
                AdLog.debug(TAG,"bindDownloadListener --> onDownloadFailed");
                shouldPromptInstall = true;
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                if (!shouldHandle()) return;

                downloadFinished = false;
                AdLog.debug(TAG,"bindDownloadListener --> onDownloadPaused");
                shouldPromptInstall = true;
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                if (!shouldHandle()) return;

                downloadFinished = true;
                AdLog.debug(TAG,"bindDownloadListener --> onDownloadFinished");
                if (hasClicked) {
                    // Reported only if this view was clicked. It is not guarded by
                    // shouldPromptInstall, so each call of this callback reports.
                    AdStatistics.reportAdError(getContext(), mAdConfigData, mFromId, 2, appName);
                }
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                if (!shouldHandle()) return;

                downloadFinished = true;
                AdLog.debug(TAG,"bindDownloadListener --> onInstalled");
                if (hasClicked) {
                    AdStatistics.reportAdError(getContext(), mAdConfigData, mFromId, 3, appName);
                }
            }

            @Override
            public void onIdle() {
                if (!shouldHandle()) return;

                AdLog.debug(TAG,"bindDownloadListener --> onIdle");
            }

            private boolean shouldHandle() {
                return true;
            }

        });
    }

    /**
     * Clears the flag before reporting, so further active ticks do not report again.
     */
    private void notifyDownloadStart(String appName) {
        shouldPromptInstall = false;
        AdStatistics.reportAdError(getContext(), mAdConfigData, mFromId, 1, appName);
    }

    /**
     * Modes 2, 3, 4, 5, 15 and 16 are accepted. Any other value, including 0, makes bindAd return
     * null.
     */
    private boolean isSupportedImageMode(int imageMode) {
        switch (imageMode) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 15:
            case 16:
                return true;

            default: {
                return false;
            }
        }
    }

    /**
     * The order is: report the close, clear the shared ad cache, then destroy. Destroying also
     * removes this view from its parent.
     */
    private void handleAdClose() {
        AdLog.debug(TAG, "handleAdClose ->");
        AdStatistics.reportAdClosed(getContext(), mAdConfigData, mFromId);
        //广告关闭，清除缓存
        AdCacheCleaner.getInstance(getContext()).clean();
        onDestroy();
    }

    /**
     * The render listener is bound first, and that call also starts render(). Dislike is always
     * bound with the template style. The download listener is added only for the interaction type
     * below.
     */
    private void bindAdListeners(TTNativeExpressAd ad, JJAdManager.ADUnifiedListener adListener) {
        bindRenderListener(ad);
        bindDislikeListener(ad, false, adListener);

        // 4: download interaction type
        if (ad.getInteractionType() == 4) {
            bindDownloadListener(this, ad);
        }

    }

    /**
     * Returns this on success. It returns null when the ad is null or its mode is unsupported, and
     * in that case no listener is bound and nothing is added.
     */
    public TtExpressAdView bindAd(TTNativeExpressAd ad, JJAdManager.ADUnifiedListener adListener) {
        expressAd = ad;
        if (expressAd == null) {
            AdLog.debug(TAG, "isAdModeMatch --> express ad null");
            return null;
        }

        if (!isSupportedImageMode(ad.getImageMode())) {
            AdLog.debug(TAG, "isAdModeMatch --> no match mode");
            return null;
        }

        bindAdListeners(ad, adListener);
        if (expressContainer != null) {
            View express = ad.getExpressAdView();
            // The ad view is moved in only if it has no parent yet. removeAllViews drops any
            // previous ad view, so rebinding replaces it. An already attached view leaves the
            // container as it was.
            if (express != null && express.getParent() == null) {
                expressContainer.removeAllViews();
                expressContainer.addView(express);
            }
        }
        return this;
    }

    /**
     * Destroys the bound ad, drops the click listener and all children, including the container,
     * then detaches from a ViewGroup parent if there is one.
     */
    @Override
    public void onDestroy() {
        AdLog.debug(TAG,"onDestroy");
        if (expressAd != null) {
            expressAd.destroy();
        }
        setOnClickListener(null);
        removeAllViews();
        if (this.getParent() instanceof ViewGroup) {
            ((ViewGroup) this.getParent()).removeView(this);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
}
