/*
 * Loads one banner through WinLib and fills a PlbBannerView with the returned title, description,
 * icon and ad-choice image. showBannerView builds the view and a Setting whose IAdListener reports
 * clicks, exposure, errors and download or install progress to AdStatistics and to the caller's
 * listener. WinLib.load then starts the request. When onLoaded fires, renderView binds the data,
 * registers the view with WinLib and reports the view as loaded. The lifecycle overrides only log.
 */
package com.smart.system.advertisement.view;

import android.app.Activity;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.pw.WinLib;
import com.pw.us.AdInfo;
import com.pw.us.IAdListener;
import com.pw.us.Setting;
import com.smart.system.advertisement.AdCallback;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.nativead2.PlbBannerView;
import com.smart.system.advertisement.statistics.AdStatistics;

public class WinBannerAd extends AdCallback {
    /**
     * Replaced on every showBannerView call. renderView writes into whichever view is current when
     * the callback arrives.
     */
    private PlbBannerView bannerView;
    /**
     * The package name of the most recently rendered ad, used by the download and install reports.
     * It stays empty until renderView has processed an ad.
     */
    private String pkgName = "";

    public WinBannerAd() {
        super();
    }

    private void renderView(final Activity activity, AdInfo adInfo, Setting setting,
            JJAdManager.AdEventListener listener) {
        AdLog.log("", "renderView ->");
        if (null != adInfo) {
            // An ad without an icon URL counts as a failure. The listener gets onError and no text
            // is bound.
            if (TextUtils.isEmpty(adInfo.getIconUrl())) {
                AdLog.log("", "image url null.");
                if (listener != null) {
                    listener.onError();
                }
                return;
            }
            pkgName = adInfo.getPkgName();

            AdLog.log("",
                    String.format("renderView title= %s, desc= %s, icon= %s, pkname= %s, adChoice= %s",
                            adInfo.getTitle(), adInfo.getDesc(),
                            adInfo.getIconUrl(), pkgName, adInfo.getAdChoice()));
            bannerView.titleView.setText(adInfo.getTitle());
            bannerView.descView.setText(adInfo.getDesc());

            // Images are loaded and the view registered only while the activity is alive.
            // Otherwise the method returns without calling the listener at all.
            if (!activity.isDestroyed() && !activity.isFinishing()) {
                // Using the application context ties these Glide requests to the application's
                // lifecycle rather than the activity's.
                Glide.with(activity.getApplicationContext()).load(adInfo.getIconUrl())
                        .into(bannerView.iconView);
                Glide.with(activity.getApplicationContext()).load(adInfo.getAdChoice())
                        .into(bannerView.logoView);
                // The Setting is registered after the images are queued and before onAdLoaded is
                // sent.
                WinLib.regView(setting);
            } else {
                AdLog.log("", "renderView -> activity is finish");
                return;
            }

            if (listener != null) {
                listener.onAdLoaded(bannerView);
            }
        } else {
            AdLog.log("", "renderView fail, adInfo is null.");
            if (listener != null) {
                listener.onError();
            }
        }
    }

    public void showBannerView(final Activity activity, final String posId,
            final AdConfig adConfig,
            JJAdManager.AdEventListener listener) {
        AdLog.log("", "showBannerView ->");
        // The view is created before the Setting, so the listener's callbacks and the container
        // setters below can reach it.
        bannerView = new PlbBannerView(activity, adConfig, posId, listener);
        Setting setting = new Setting(activity, 1,
                adConfig.posId, new IAdListener() {
            @Override
            public void onClicked() {
                AdLog.log("", "onClicked ->");
                AdStatistics.reportAdClicked(activity, adConfig, posId);
                if (listener != null) {
                    listener.onAdClick();
                }
            }

            @Override
            public void onDownloadFinished(String path) {
                AdLog.log("", "onDownloadFinished ->");
                // Download and install events go to reportAdError with codes 1 for started, 2 for
                // finished and 3 for installed, each tagged with the last rendered package name.
                AdStatistics.reportAdError(activity, adConfig, posId, 2, pkgName);
            }

            @Override
            public void onDownloadStarted() {
                AdLog.log("", "onDownloadStarted ->");
                AdStatistics.reportAdError(activity, adConfig, posId, 1, pkgName);
            }

            @Override
            public void onError(String msg) {
                AdLog.log("", "onError -> msg= " + msg);
                // The failure is recorded in statistics before the caller's listener is told.
                AdStatistics.reportAdResult(activity, adConfig, posId, false, "");
                if (listener != null) {
                    listener.onError();
                }
            }

            @Override
            public void onInstalled() {
                AdLog.log("", "onInstalled ->");
                AdStatistics.reportAdError(activity, adConfig, posId, 3, pkgName);
            }

            @Override
            public void onLoaded(AdInfo adInfo, Setting setting) {
                AdLog.log("", "onLoaded ->");
                // Success is recorded before rendering. If renderView then rejects the ad for a
                // missing icon, statistics have already counted it as a success.
                AdStatistics.reportAdResult(activity, adConfig, posId, true, "");
                renderView(activity, adInfo, setting, listener);
            }

            @Override
            public void onShowed() {
                AdLog.log("", "onShowed ->");
                AdStatistics.reportAdShown(activity, adConfig, posId);
                if (listener != null) {
                    listener.onADExposure();
                }
            }
        });
        // The container and view group are attached to the Setting before WinLib.load starts the
        // request.
        setting.setAdViewContainer(bannerView.adContainer);
        setting.setAdViewGroup(bannerView.nativeLayout);
        WinLib.load(setting);
    }

    @Override
    public void onDestroy() {
        AdLog.log("", "onDestroy -->");
    }

    @Override
    public void onPause() {
        AdLog.log("", "onPause -->");
    }

    @Override
    public void onResume() {
        AdLog.log("", "onResume -->");

    }
}
