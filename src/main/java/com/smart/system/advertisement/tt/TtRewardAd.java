/*
 * Requests a rewarded video through the ByteDance ad SDK and plays it as soon as it loads.
 * showRewardAd stores the activity, position id, config and listener and resets the per-play
 * flags. fetchRewardAd then checks the network, blocks overlapping requests with the requesting
 * flag, and asks the TTAdNative loader for a video built from config.codeId. When the video
 * arrives, interaction and download listeners are attached that forward events to the
 * LoadRewardListener and report them to AdStatistics, and showAd plays it once. Every callback
 * reads the shared fields, so onDestroy clearing the listener stops later listener notifications.
 */
package com.smart.system.advertisement.tt;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.smart.system.advertisement.AdCallback;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.statistics.AdStatistics;
import com.smart.system.statistics.util.NetworkUtils;

import java.util.Locale;

/**
 *  穿山甲激励视频
 */
public class TtRewardAd extends AdCallback {
    private Context context;
    private JJAdManager.LoadRewardListener rewardListener;
    private TTAdNative adNative;
    private String posId;
    private AdConfig adConfig;
    /**
     * closedByUser and videoCompleted let only the first of close or completion report a playback
     * outcome. If close comes first it reports 2 and completion then only logs; if completion
     * comes first it reports 1 and close then only logs.
     */
    private boolean closedByUser = false;

    private boolean videoCompleted = false;
    /**
     * Makes the download-start report and onDownloadStarted fire once per download: set by the
     * first onDownloadActive, cleared only by onIdle, and not reset by showRewardAd.
     */
    private boolean downloadActive = false;
    private boolean rewardCached;
    /**
     * True from the load call until onError, onRewardVideoCached or onRewardVideoAdLoad; while
     * true, fetchRewardAd returns without notifying the listener.
     */
    private boolean requesting = false;

    /**
     * Holds the loaded ad between onRewardVideoAdLoad and showAd; showAd clears it after showing,
     * so each loaded ad is shown at most once.
     */
    private TTRewardVideoAd rewardVideoAd;

    /**
     * When given an Activity, builds the native loader from the application context so the loader
     * does not keep the Activity; both branches use the same TtSdkHelper manager. The context
     * field is not set here; showRewardAd sets it.
     */
    public TtRewardAd(Context context) {
        TTAdManager adManager;
        if (context instanceof Activity) {
            adManager = TtSdkHelper.getAdManager();
            context = context.getApplicationContext();
        } else {
            adManager = TtSdkHelper.getAdManager();
        }
        adNative = adManager.createAdNative(context);
    }

    @Override
    public void onResume() {
        AdLog.debug("TTRewardAd", "onResume ->");
    }

    @Override
    public void onPause() {
        AdLog.debug("TTRewardAd", "onPause ->");
    }

    @Override
    public void onDestroy() {
        AdLog.debug("TTRewardAd", "onDestroy ->");
        if (rewardVideoAd != null) {
            rewardVideoAd = null;
        }
        rewardListener = null;
    }

    /**
     * 加载并展示激励视频
     */
    public void showRewardAd(Activity activity, String posId, AdConfig adConfig, JJAdManager.LoadRewardListener rewardListener) {
        AdLog.debug("TTRewardAd", "showRewardAd ->");
        // Fields are replaced before the pending-request check in fetchRewardAd. If a request is
        // still pending, its callbacks report with this call's listener, config and position id,
        // while the ad is shown in the earlier call's activity.
        this.context = activity;
        this.posId = posId;
        this.adConfig = adConfig;
        this.rewardListener = rewardListener;
        this.closedByUser = false;
        this.videoCompleted = false;

        fetchRewardAd(activity, adConfig);
    }


    /**
     * 请求激励视频广告，加载成功后直接展示
     */
    private void fetchRewardAd(final Activity activity, AdConfig config) {
        AdLog.debug("TTRewardAd", "fetchRewardAd ->");
        // Checked before the requesting guard, so a disconnected call reports onError even while
        // an earlier request is pending.
        if (!NetworkUtils.isNetworkConnected(activity)) {
            AdLog.debug("TTRewardAd", "fetchRewardAd -> net disconnect");
            if (rewardListener != null) {
                rewardListener.onError("network disconnect!");
            }
            return;
        }

        if (requesting) {
            AdLog.debug("TTRewardAd", "ad is requesting.");
            return;
        }
        requesting = true;
        String rewardSlotId = config.codeId;
        int orientation = 1;

        // 创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(rewardSlotId)
                // 期望模板广告的大小,单位dp
                .setExpressViewAcceptedSize(500, 500)
                .setOrientation(orientation) // 期望视频的播放方向
                .build();

        // 请求广告，对请求回调的广告作渲染处理
        adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {

            @Override
            public void onError(int code, String message) {
                AdLog.debug("TTRewardAd", String.format("onError -> code= %d, msg= %s", code, message));
                // Clearing the guard lets the next showRewardAd retry; the SDK error code goes to
                // statistics while the listener only gets the message.
                requesting = false;
                if (rewardListener != null) {
                    rewardListener.onError(message);
                }
                AdStatistics.reportAdResult(context, adConfig, posId, false, code);
            }

            @Override
            public void onRewardVideoCached() {
                AdLog.debug("TTRewardAd", "onRewardVideoCached ->");
                // Clears the guard too, so whichever of the cached or loaded callbacks arrives
                // ends the pending request.
                rewardCached = true;
                requesting = false;
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // Listeners are attached before the success report and onLoaded, and showAd runs
                // last, so every playback and download event of this ad is caught.
                requesting = false;
                rewardCached = false;
                AdLog.debug("TTRewardAd", "onRewardVideoAdLoad -> 广告类型：" + describeAdType(ad.getRewardVideoAdType()));
                rewardVideoAd = ad;
                rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        AdLog.debug("TTRewardAd", "");
                        // Marks a begin time before the shown report and the listener's onShowed.
                        AdStatistics.markSplashBeginTime();
                        AdStatistics.reportAdShown(context, adConfig, posId);
                        if (rewardListener != null) {
                            rewardListener.onShowed();
                        }
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        AdLog.debug("TTRewardAd", "onAdVideoBarClick ->");
                        AdStatistics.reportAdClicked(context, adConfig, posId);
                        if (rewardListener != null) {
                            rewardListener.onClicked();
                        }
                    }

                    @Override
                    public void onAdClose() {
                        AdLog.debug("TTRewardAd", "");
                        closedByUser = true;
                        if (rewardListener != null) {
                            rewardListener.onClosed();
                        }
                        if (videoCompleted) {
                            AdLog.debug("TTRewardAd", "no statistical 1");
                        } else {
                            AdStatistics.reportSplashShow(context, adConfig, posId, 2);
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        AdLog.debug("TTRewardAd", "onVideoComplete ->");
                        videoCompleted = true;
                        if (rewardListener != null) {
                            rewardListener.onVideoComplete();
                        }
                        if (closedByUser) {
                            AdLog.debug("TTRewardAd", "no statistical 2");
                        } else {
                            AdStatistics.reportSplashShow(context, adConfig, posId, 1);
                        }
                    }

                    @Override
                    public void onVideoError() {
                        AdLog.debug("TTRewardAd", "onVideoError ->");
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg) {
                        AdLog.debug("TTRewardAd", "onRewardVerify -> rewardVerify= " + rewardVerify);
                        if (rewardVerify) {
                            if (rewardListener != null) {
                                rewardListener.onRewarded();
                            }
                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                        AdLog.debug("TTRewardAd", "onSkippedVideo ->");
                    }
                });

                rewardVideoAd.setDownloadListener(new TTAppDownloadListener() {

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        // This callback repeats as progress changes; the downloadActive check
                        // limits the stage-1 report and onDownloadStarted to the first call after
                        // construction or onIdle.
                        AdLog.debug("TTRewardAd", String.format(Locale.US, "onDownloadActive -> total= %d, cur= %d, fileName= %s, appName= %s", totalBytes, currBytes, fileName, appName));
                        AdLog.debug("TTRewardAd", "mHasShowDownloadActive= " + downloadActive);
                        if (!downloadActive) {
                            downloadActive = true;
                            AdStatistics.reportAdError(context, adConfig, posId, 1, appName);
                            if (rewardListener != null) {
                                rewardListener.onDownloadStarted(appName);
                            }
                        }
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        AdLog.debug("TTRewardAd", String.format(Locale.US, "onDownloadPaused -> total= %d, cur= %d, fileName= %s, appName= %s", totalBytes, currBytes, fileName, appName));
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        AdLog.debug("TTRewardAd", String.format(Locale.US, "onDownloadFailed -> total= %d, cur= %d, fileName= %s, appName= %s", totalBytes, currBytes, fileName, appName));
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        AdLog.debug("TTRewardAd", String.format(Locale.US, "onDownloadFinished -> total= %d, fileName= %s, appName= %s", totalBytes, fileName, appName));
                        // Stage 2 marks a finished download, between stage 1 on start and stage 3
                        // on install; unlike stage 1 it is sent on every call.
                        AdStatistics.reportAdError(context, adConfig, posId, 2, appName);
                        if (rewardListener != null) {
                            rewardListener.onDownloadFinished(appName, fileName);
                        }
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        AdLog.debug("TTRewardAd", String.format(Locale.US, "onInstalled -> fileName= %s, appName= %s", fileName, appName));
                        AdStatistics.reportAdError(context, adConfig, posId, 3, appName);
                        if (rewardListener != null) {
                            rewardListener.onInstalled(appName, fileName);
                        }
                    }

                    @Override
                    public void onIdle() {
                        // Re-arms the one-time download-start report for the next download.
                        downloadActive = false;
                    }
                });

                AdStatistics.reportAdResult(context, adConfig, posId, true, 0);

                if (rewardListener != null) {
                    rewardListener.onLoaded();
                }

                // Plays immediately in the Activity passed to fetchRewardAd; there is no separate
                // show call.
                showAd(activity);
            }
        });

        AdLog.debug("TTRewardAd", "tt load ->");
    }

    private void showAd(Activity activity) {
        AdLog.debug("TTRewardAd", "showAd ->");
        // A null ad, as after a previous show or onDestroy, is skipped silently.
        if (rewardVideoAd != null) {
            rewardVideoAd.showRewardVideoAd(activity);
            rewardVideoAd = null;
        }
    }

    /**
     * Builds a log label. Only type 2 gets text, so 2 gives "纯Playable，type=2", while 0, 1 or any
     * other value gives just the number, such as "1".
     */
    private String describeAdType(int adType) {
        switch (adType) {
            case 0:
                return "" + adType;
            case 1:
                return "" + adType;
            case 2:
                return "纯Playable，type=" + adType;
            default:
                return "" + adType;
        }
    }
}
