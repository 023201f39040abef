/*
 * Loads one interstitial ad through WinLib, draws its image and ad-choice logo into a
 * PlbInterView, and passes that view to the caller's AdEventListener. showInterView builds the
 * view, stores it in the adView field and starts the request. The IAdListener forwards load, show,
 * click and error events to both AdStatistics and the caller, and its onLoaded hands the AdInfo to
 * renderInterView. Download and install events reach only AdStatistics, tagged with the package
 * name that renderInterView last stored in pkgName.
 */
package com.smart.system.advertisement.view;

import android.app.Activity;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.pw.WinLib;
import com.pw.us.AdInfo;
import com.pw.us.IAdListener;
import com.pw.us.Setting;
import com.smart.system.advertisement.AdCallback;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.nativead2.PlbInterView;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.statistics.AdStatistics;

public class InterstitialAdController extends AdCallback {
    /**
     * Empty until the first successful render; every listener this controller creates reads the
     * same value.
     */
    private String pkgName = "";
    /**
     * Replaced on every showInterView call. Because renderInterView reads this field, it draws
     * into the view from the most recent call, even when it is answering an earlier request.
     */
    private PlbInterView adView;

    public InterstitialAdController() {

    }

    /**
     * Interstitial
     */
    public void showInterView(final Activity activity, final String posId, final AdConfig adConfig, JJAdManager.AdEventListener listener) {
        AdLog.log("", "showInterView ->");

        adView = new PlbInterView(activity, adConfig, posId, listener);

        // listener is not declared final, but the anonymous class may capture it because it is
        // never reassigned in this method.
        final Setting setting = new Setting(activity, 1, adConfig.adUnitId, new IAdListener() {
            @Override
            public void onInstalled() {
                AdLog.log("", "onInstalled ->");

                // Codes passed to reportAdError: 3 on install, 1 on download start and 2 on
                // download finish.
                AdStatistics.reportAdError(activity, adConfig, posId, 3, pkgName);
            }

            @Override
            public void onDownloadStarted() {
                AdLog.log("", "onDownloadStarted ->");

                AdStatistics.reportAdError(activity, adConfig, posId, 1, pkgName);
            }

            @Override
            public void onDownloadFinished(String path) {
                AdLog.log("", "onDownloadFinished ->");

                AdStatistics.reportAdError(activity, adConfig, posId, 2, pkgName);
            }

            @Override
            public void onLoaded(AdInfo adInfo, Setting setting) {
                AdLog.log("", "onLoaded ->");

                // Success is recorded before renderInterView runs, so an ad later rejected for a
                // missing image still counts as loaded here.
                AdStatistics.reportAdResult(activity, adConfig, posId, true, "");

                renderInterView(activity, adInfo, setting, listener);
            }

            @Override
            public void onShowed() {
                AdLog.log("", "onShowed ->");

                AdStatistics.reportAdShown(activity, adConfig, posId);

                // Exposure and click reach the caller as well as AdStatistics, whereas the feed
                // controller sends them only to statistics.
                if (listener != null) {
                    listener.onADExposure();
                }
            }

            @Override
            public void onClicked() {
                AdLog.log("", "onClicked ->");

                AdStatistics.reportAdClicked(activity, adConfig, posId);

                if (listener != null) {
                    listener.onAdClick();
                }
            }

            @Override
            public void onError(String msg) {
                AdLog.log("", "onError -> msg= " + msg);

                AdStatistics.reportAdResult(activity, adConfig, posId, false, "");

                // The caller gets onError without a message, even though one is available here.
                if (listener != null) {
                    listener.onError();
                }
            }
        });
        setting.setAdViewContainer(adView.adContainer);
        setting.setAdViewGroup(adView.nativeLayout);
        WinLib.load(setting);
    }

    /**
     * Fills adView from adInfo and reports one of three outcomes. An empty image url or a null
     * adInfo calls onError. A destroyed or finishing activity returns with no listener call.
     * Otherwise onAdLoaded receives the adView field.
     */
    private void renderInterView(final Activity activity, final AdInfo adInfo, final Setting setting, JJAdManager.AdEventListener listener) {
        AdLog.log("", "renderView ->");

        if (adInfo != null) {
            if (TextUtils.isEmpty(adInfo.getImageUrl())) {
                AdLog.log("", "image url null.");

                if (listener != null) {
                    listener.onError();
                }
                return;
            }

            // Stored so later download and install callbacks of this controller report this
            // package.
            pkgName = adInfo.getPkgName();

            AdLog.log("", String.format("renderView title= %s, desc= %s, icon= %s, image= %s, pkname= %s, adChoice= %s",
                    adInfo.getTitle(), adInfo.getDesc(), adInfo.getIconUrl(), adInfo.getImageUrl(), pkgName, adInfo.getAdChoice()));

            // Only the image and ad-choice logo are drawn; title, description and icon are read
            // only for the log line above. Neither image is written to Glide's disk cache.
            RequestOptions options = new RequestOptions().fitCenter().diskCacheStrategy(DiskCacheStrategy.NONE);
            // The application context keeps Glide detached from the activity, so this check is
            // what prevents loading and registration once the activity is going away.
            if (!activity.isDestroyed() && !activity.isFinishing()) {
                Glide.with(activity.getApplicationContext()).load(adInfo.getImageUrl()).apply(options).into(adView.imageView);
                Glide.with(activity.getApplicationContext()).load(adInfo.getAdChoice()).apply(options).into(adView.logoView);

                WinLib.regView(activity, setting);
            } else {
                AdLog.log("", "renderView -> activity is finish");
                return;
            }

            // Reached only after the images were requested and the view registered with WinLib.
            if (listener != null) {
                listener.onAdLoaded(adView);
            }

        } else {
            AdLog.log("", "renderView fail, adInfo is null.");

            if (listener != null) {
                listener.onError();
            }
        }
    }

    /**
     * The lifecycle hooks only log; adView and pkgName are kept.
     */
    @Override
    public void onDestroy() {
        AdLog.log("", "onDestroy -->");
    }

    @Override
    public void onResume() {
        AdLog.log("", "onResume -->");
    }

    @Override
    public void onPause() {
        AdLog.log("", "onPause -->");
    }
}
