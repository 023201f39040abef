/*
 * Loads one banner express ad through the SDK loader, renders it, and hands the rendered view to
 * the caller inside a BannerAdContainer. loadExpressAd builds the slot and sends the request. When
 * the ad arrives, the first one is kept, setupAdListeners attaches the click, render, dislike and
 * download callbacks, and only then is render() called. onRenderSuccess puts the view into the
 * container and delivers it through onAdLoaded. The boolean flags are shared by the click,
 * download and dislike callbacks and decide when to unlock and which statistics to send.
 */
package com.smart.system.advertisement.tt;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.smart.system.advertisement.AdCallback;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.R;
import com.smart.system.advertisement.expressad.BannerAdContainer;
import com.smart.system.advertisement.common.util.AdActionHelper;
import com.smart.system.advertisement.common.util.ToastHelper;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.statistics.AdStatistics;
import com.smart.system.advertisement.statistics.cache.AdCacheCleaner;

import java.util.List;

public class TtExpressBannerAd extends AdCallback {

    private final static String logTag = "";

    private TTAdNative adNative;
    private TTNativeExpressAd expressAd;
    /**
     * Created again on each load; the same container is handed to the listeners, released on a
     * load error or a dislike, and delivered on render success.
     */
    private BannerAdContainer expressView;
    /**
     * Replaced on each load and set to null by onDestroy, which is why every callback checks it
     * for null.
     */
    private JJAdManager.AdEventListener adEventListener;

    /**
     * True once the ad's app has finished downloading or is installed. A click then unlocks at
     * once. It is cleared on render failure, load error, each active, paused or failed download
     * callback, and after each successful load.
     */
    boolean isUnlock = false;
    boolean isDownloading = false;
    /**
     * Set by any click, so that a later download finish or install only acts for an ad the user
     * clicked.
     */
    boolean isClicked = false;
    /**
     * True while a download is active. It gates the finish report, so that report goes out only if
     * an active callback was seen since the last pause, failure, dislike or finish.
     */
    boolean isReportDownload = false;
    /**
     * Lets only the first of the repeated onDownloadActive progress callbacks send the start
     * report; pause or failure re-arms it. Example: active, active, active sends one report; then
     * pause, active sends a second one.
     */
    private boolean canStartDownload = true;
    /**
     * Set just before render() and used only to log how long rendering took.
     */
    private long renderStartTime = 0;

    public TtExpressBannerAd(Activity activity) {
        super();
        AdLog.debug(logTag, "TTExpressBanner ->");

        adNative = ((activity instanceof Activity) ?
                TtSdkHelper.getAdManager().createAdNative(activity.getApplicationContext()) :
                TtSdkHelper.getAdManager().createAdNative(activity));
    }

    /**
     * Called from onNativeExpressAdLoad before render(), so the render callbacks reach these
     * listeners.
     */
    private void setupAdListeners(final Activity activity, TTNativeExpressAd ad, BannerAdContainer container, AdConfig config, String posId) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @TargetApi(26)
            @Override
            public void onAdClicked(View view, int type) {
                AdLog.debug(logTag, "onAdClicked -> isUnlock=" + isUnlock);
                if (adEventListener != null) {
                    adEventListener.onAdClick();
                }

                // Remembered so that a download finishing later can still unlock for this click.
                isClicked = true;
                AdStatistics.reportAdClicked(activity, config, posId);
                // If the app was already downloaded or installed, the click unlocks straight away.
                if (isUnlock) AdActionHelper.unlock(activity);
            }

            @Override
            public void onAdShow(View view, int type) {
                AdLog.debug(logTag, "");
                if (adEventListener != null) {
                    adEventListener.onADExposure();
                }
                AdStatistics.reportAdShown(activity, config, posId);
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                AdLog.debug(logTag, "onRenderFail: code= " + code + ", msg= " + msg);

                //加载失败
                isUnlock = false;
                // Nothing is added to the container, so on a render failure the caller only ever
                // receives onError.
                if (adEventListener != null) {
                    adEventListener.onError();
                }
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                AdLog.debug(logTag, "onRenderSuccess :" + (System.currentTimeMillis() - renderStartTime));

                // The container becomes visible and reaches the caller only after rendering
                // succeeds, not when the ad is loaded.
                container.addBannerView(view);
                container.setVisibility(View.VISIBLE);

                if (adEventListener != null) {
                    adEventListener.onAdLoaded(container);
                }
            }
        });

        // Dislike handling is attached to every ad, before the interaction-type check below can
        // return early.
        setDislikeListener(activity, ad, false, container, config, posId);

        //APP下载监听器，仅下载类广告（交互类型4）设置
        if (ad.getInteractionType() != 4) {
            return;
        }

        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                AdLog.debug(logTag, "下载中，点击暂停" + fileName + appName);
                // Every progress tick marks the download as active and a finish report as pending,
                // but canStartDownload lets only the first tick of a run send the start report.
                isUnlock = false;
                isDownloading = true;
                isReportDownload = true;
                if (canStartDownload) {
                    AdLog.debug(logTag, "onDownloadActive -->");
                    startDownloadReport(activity, config, posId, appName);
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                AdLog.debug(logTag, "" + fileName + appName);
                isUnlock = false;
                isDownloading = false;
                // A pause re-arms the start report and cancels the pending finish report, so
                // resuming counts as a new start.
                canStartDownload = true;
                isReportDownload = false;
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                AdLog.debug(logTag, "下载失败，点击重新下载" + fileName + appName);
                isUnlock = false;
                isDownloading = false;
                canStartDownload = true;
                isReportDownload = false;
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                AdLog.debug(logTag, "" + fileName + appName);
                // From now on clicks unlock at once, and if the user had already clicked, the
                // unlock happens here.
                isUnlock = true;
                if (isDownloading && activity != null) {
                    ToastHelper.showToast(activity, appName + activity.getResources().getString(R.string.download_complete));
                }
                if (isClicked) AdActionHelper.unlock(activity);

                // Passes code 2 and the app name, and is sent at most once per active run because
                // the flag is cleared right after.
                if (isReportDownload) {
                    AdStatistics.reportAdError(activity, config, posId, 2, appName);
                }
                isReportDownload = false;
            }

            @Override
            public void onIdle() {
                AdLog.debug(logTag, "点击开始下载");
                AdLog.debug(logTag, "onIdle -->");
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                AdLog.debug(logTag, "安装完成，点击图片打开" + fileName + appName);
                // Install also enables unlock on click. The report with code 3 is sent only for an
                // ad that was clicked, and unlike finish this callback does not call unlock
                // itself.
                isUnlock = true;
                if (isClicked) {
                    AdStatistics.reportAdError(activity, config, posId, 3, appName);
                }
            }
        });
    }

    /**
     * Choosing a dislike reason releases the container, forwards onAdClose, reports the close,
     * cleans the ad cache and cancels a pending finish report. Cancel and refuse only log and
     * leave the ad showing.
     */
    private void setDislikeListener(final Activity activity, TTNativeExpressAd ad, boolean direct, final BannerAdContainer container, AdConfig config, String posId) {
        ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {
                AdLog.debug(logTag, "onSelected -> " + value);
                container.release();
                if (adEventListener != null) {
                    adEventListener.onAdClose();
                }
                AdStatistics.reportAdClosed(activity, config, posId);
                AdCacheCleaner.getInstance(activity).clean();
                isReportDownload = false;
            }

            @Override
            public void onCancel() {
                AdLog.debug(logTag, "onCancel ->");
            }

            @Override
            public void onRefuse() {
                AdLog.debug(logTag, "onRefuse ->");
            }
        });
    }

    /**
     * Needs non-null activity, config and adPosition. adNative is recreated if onDestroy had
     * cleared it, so the object can load again after being destroyed.
     */
    public void loadExpressAd(final Activity activity, String posId, AdConfig config, JJAdManager.AdEventListener adEventListener, AdPosition adPosition) {
        AdLog.debug(logTag, "loadExpressAd ->");

        if (adNative == null) {
            adNative = ((activity instanceof Activity) ?
                    TtSdkHelper.getAdManager().createAdNative(activity.getApplicationContext()) :
                    TtSdkHelper.getAdManager().createAdNative(activity));
        }

        this.adEventListener = adEventListener;

        expressView = new BannerAdContainer(activity.getApplicationContext(), config, posId);

        int expressW = 0;
        try {
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            expressW = dm.widthPixels;
        } catch (Exception e) {
        }

        // A width of 0 falls back to 600, but the height is passed on unchanged. Example: 0x150
        // requests a 600x150 view.
        int width = adPosition.getWidth();
        int height = adPosition.getHeight();
        if (width == 0) width = 600;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(config.getCodeId())
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(width, height) //期望的express view size
                .setImageAcceptedSize(320, 320)
                .build();

        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {

            @Override
            public void onError(int code, String message) {
                AdLog.debug(logTag, "onError code= " + code + ", msg= " + message);
                // The failure is reported with the SDK code, and the container is released before
                // the caller gets onError.
                AdStatistics.reportAdResult(activity, config, posId, false, code);
                expressView.release();
                if (adEventListener != null) {
                    adEventListener.onError();
                }
                isUnlock = false;
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                AdLog.debug(logTag, "onNativeExpressAdLoad ->");
                // Success is reported as soon as the callback arrives; a null or empty list is
                // still turned into onError for the caller.
                AdStatistics.reportAdResult(activity, config, posId, true, 0);

                if (ads == null || ads.size() == 0) {
                    if (adEventListener != null) {
                        adEventListener.onError();
                    }
                    return;
                }

                // With an ad count of 1, only the first ad is used. It is kept in a field so that
                // onDestroy can destroy it.
                expressAd = ads.get(0);
                AdLog.debug(logTag, "onNativeExpressAdLoad " + expressAd);
                setupAdListeners(activity, expressAd, expressView, config, posId);

                renderStartTime = System.currentTimeMillis();
                expressAd.render(); //调用render开始渲染广告
                // Clears unlock state left over from a previous ad, so a click on the new ad does
                // not unlock until its own download finishes.
                isUnlock = false;
            }
        });
    }

    @Override
    public void onDestroy() {
        AdLog.debug(logTag, "onDestroy ->");

        // Destroys the SDK ad and drops the loader and listener. Only the download flags are reset
        // here.
        if (expressAd != null) {
            expressAd.destroy();
            expressAd = null;
        }

        if (adNative != null) {
            adNative = null;
        }

        if (adEventListener != null) {
            adEventListener = null;
        }

        this.isDownloading = false;
        this.isReportDownload = false;
    }

    /**
     * Disarms further start reports until a pause or failure, then reports with code 1 and the app
     * name.
     */
    void startDownloadReport(Context context, AdConfig config, String posId, String appName) {
        canStartDownload = false;
        AdStatistics.reportAdError(context, config, posId, 1, appName);
    }


    /**
     * The lifecycle hooks only log; the ad does not pause or resume anything.
     */
    @Override
    public void onResume() {
        AdLog.debug(logTag, "onResume ->");
    }

    @Override
    public void onPause() {
        AdLog.debug(logTag, "onPause ->");
    }

}
