/*
 * Loads a reward video ad through WinLib and shows it as soon as it loads, relaying each event to
 * the caller's LoadRewardListener and to AdStatistics. showRewardAd stores the call's context,
 * posId, config and listener in fields and resets the per-show flags. fetchRewardAd then checks
 * the network, refuses to start a second request while one is in flight, and starts the load. The
 * IRewardAdListener callbacks read those fields, so a later showRewardAd call changes what
 * callbacks of an earlier request report. onDestroy drops the listener, after which events reach
 * only AdStatistics.
 */
package com.smart.system.advertisement.view;

import android.content.Context;
import android.content.res.Configuration;

import com.pw.WinLib;
import com.pw.us.IRewardAdListener;
import com.pw.us.Setting;
import com.smart.system.advertisement.AdCallback;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.statistics.util.NetworkUtils;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.statistics.AdStatistics;

public class RewardAdController extends AdCallback {
    /**
     * Set by onClosed and cleared by showRewardAd; onVideoComplete reads it to decide whether to
     * report.
     */
    private boolean closed = false;
    /**
     * Set by onVideoComplete and cleared by showRewardAd; onClosed reads it to decide whether to
     * report.
     */
    private boolean videoCompleted = false;
    /**
     * True from the start of a load until onLoaded or onError. While it is set, fetchRewardAd
     * returns without loading or calling the listener. showRewardAd does not reset it, so a load
     * that never reports back blocks later requests on this instance.
     */
    private boolean requesting = false;

    /**
     * These values are held as fields so the callbacks report against the values of the latest
     * showRewardAd call.
     */
    private Context context;
    private String posId;
    private AdConfig adConfig;
    private JJAdManager.LoadRewardListener listener;
    public RewardAdController() {

    }

    /**
     * Reward
     */
    public void showRewardAd(Context context, String posId, AdConfig config, JJAdManager.LoadRewardListener listener) {
        AdLog.log("", "showRewardAd ->");

        this.context = context;
        this.posId = posId;
        this.adConfig = config;
        this.listener = listener;
        // Both flags are reset before each fetch so the close and complete state of a previous
        // show cannot suppress this show's report.
        closed = false;
        videoCompleted = false;

        fetchRewardAd(context, config);
    }

    private void fetchRewardAd(Context context, AdConfig config) {
        AdLog.log("", "fetchRewardAd ->");

        // The network check runs before the requesting guard. An offline call therefore reports
        // onError even while another request is in flight, and it leaves requesting unchanged.
        final boolean connected = NetworkUtils.isNetworkConnected(context);
        if (!connected) {
            AdLog.log("", "fetchRewardAd -> net disconnect");

            if (listener != null) {
                listener.onError("network disconnect!");
            }
            return;
        }

        if (requesting) {
            AdLog.log("", "ad is requesting.");
            return;
        }
        requesting = true;

        // Unlike the feed and splash controllers, this Setting is built without a context.
        Setting setting = new Setting(3, config.adUnitId, new IRewardAdListener() {
            @Override
            public void onInstalled(String pkgName, String apkPath) {
                AdLog.log("", String.format("onInstalled -> pkgName= %s, apkPath= %s", pkgName, apkPath));

                if (listener != null) {
                    listener.onInstalled(pkgName, apkPath);
                }

                // RewardAdController.this.context names the field, because the method parameter
                // context would otherwise shadow it. The reportAdError codes are 3 on install, 1
                // on download start and 2 on download finish.
                AdStatistics.reportAdError(RewardAdController.this.context, adConfig, posId, 3, pkgName);
            }

            @Override
            public void onDownloadStarted(String pkgName) {
                AdLog.log("", "onDownloadStarted -> pkgName= " + pkgName);

                if (listener != null) {
                    listener.onDownloadStarted(pkgName);
                }

                AdStatistics.reportAdError(RewardAdController.this.context, adConfig, posId, 1, pkgName);
            }

            @Override
            public void onDownloadFinished(String pkgName, String apkPath) {
                AdLog.log("", String.format("onDownloadFinished -> pkgName= %s, apkPath= %s", pkgName, apkPath));

                if (listener != null) {
                    listener.onDownloadFinished(pkgName, apkPath);
                }

                AdStatistics.reportAdError(RewardAdController.this.context, adConfig, posId, 2, pkgName);
            }


            @Override
            public void onLoaded(Setting setting) {
                AdLog.log("", "onLoaded ->");

                // Cleared before showing, so a new fetch is allowed once this ad has loaded.
                requesting = false;
                if (listener != null) {
                    listener.onLoaded();
                }

                // The ad is shown immediately. The listener hears onLoaded before WinLib.show is
                // called, and the success statistic is sent after it.
                showAd(setting);

                AdStatistics.reportAdResult(RewardAdController.this.context, adConfig, posId, true, 0);
            }

            @Override
            public void onShowed() {
                AdLog.log("", "onShowed ->");

                if (listener != null) {
                    listener.onShowed();
                }

                // The begin time is marked when the ad shows, the same point at which the splash
                // controller marks it.
                AdStatistics.markSplashBeginTime();
                AdStatistics.reportAdShown(RewardAdController.this.context, adConfig, posId);
            }

            @Override
            public void onClicked() {
                AdLog.log("", "onClicked ->");

                if (listener != null) {
                    listener.onClicked();
                }

                AdStatistics.reportAdClicked(RewardAdController.this.context, adConfig, posId);
            }

            @Override
            public void onRewarded() {
                AdLog.log("", "onRewarded ->");

                // Only the listener hears about the reward; no statistic is sent for it.
                if (listener != null) {
                    listener.onRewarded();
                }
            }

            @Override
            public void onClosed() {
                AdLog.log("", "onClosed ->");

                closed = true;

                if (listener != null) {
                    listener.onClosed();
                }

                // Only one of close / complete is reported per show
                if (!videoCompleted) {
                    AdStatistics.reportSplashShow(RewardAdController.this.context, adConfig, posId, 2);
                } else {
                    AdLog.log("", "no statistical 1");
                }
            }

            @Override
            public void onError(String msg) {
                AdLog.log("", "onError, msg = " + msg);

                // Cleared on failure as well, so the next showRewardAd can retry.
                requesting = false;
                if (listener != null) {
                    listener.onError(msg);
                }

                AdStatistics.reportAdResult(RewardAdController.this.context, adConfig, posId, false, 0);
            }

            @Override
            public void onVideoComplete() {
                AdLog.log("", "onVideoComplete ->");

                // Trace: if the video completes and then closes, this callback reports 1 and
                // onClosed only logs. If it closes first, onClosed reports 2 and this callback
                // takes the logging branch.
                videoCompleted = true;

                if (listener != null) {
                    listener.onVideoComplete();
                }

                if (!closed) {
                    AdStatistics.reportSplashShow(RewardAdController.this.context, adConfig, posId, 1);
                } else {
                    AdLog.log("", "no statistical 2");
                }
            }
        });
        // The orientation is fixed to portrait for every reward ad this controller loads.
        setting.setOrientation(Configuration.ORIENTATION_PORTRAIT);

        AdLog.log("","");

        WinLib.load(setting);
    }

    private void showAd(Setting setting) {
        AdLog.log("", "showAd ->");

        // Called from onLoaded with the Setting WinLib passed back, so showing needs no separate
        // call from the caller.
        WinLib.show(setting);
    }

    @Override
    public void onDestroy() {
        AdLog.log("", "onDestroy ->");
        // Dropping the listener means later WinLib callbacks still report to AdStatistics but no
        // longer reach the caller.
        listener = null;
    }

    @Override
    public void onResume() {
        AdLog.log("", "onResume ->");
    }

    @Override
    public void onPause() {
        AdLog.log("", "onPause ->");
    }
}
