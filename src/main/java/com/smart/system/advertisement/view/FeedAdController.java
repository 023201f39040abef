/*
 * Loads one native feed ad through WinLib, fills a PlbFeedView with its text and images, and then
 * hands that view to the caller's unified listener. showFeedView builds the view and a Setting
 * whose IAdListener receives every ad event. Its onLoaded passes the AdInfo to renderFeedView,
 * while download, install, show and click events go only to AdStatistics. The pkgName field is the
 * state these callbacks share: renderFeedView writes it, and the download and install callbacks
 * read it. The lifecycle overrides only log.
 */
package com.smart.system.advertisement.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.pw.WinLib;
import com.pw.us.AdInfo;
import com.pw.us.IAdListener;
import com.pw.us.Setting;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdCallback;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.nativead2.PlbFeedView;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.statistics.AdStatistics;

import java.util.ArrayList;
import java.util.List;

public class FeedAdController extends AdCallback {
    /**
     * Package name of the most recently rendered ad, used by the download and install reports. It
     * stays empty until renderFeedView has stored one, so such events arriving before that report
     * an empty name.
     */
    private String pkgName = "";

    public FeedAdController() {

    }

    /**
     * Feed
     */
    public void showFeedView(final Activity activity, final String posId, final AdConfig adConfig, final JJAdManager.ADUnifiedListener unifiedListener) {
        AdLog.log("", "showFeedView ->");

        // The view is created before the request so its container and native layout can be
        // attached to the Setting below; renderFeedView later fills this same instance.
        final PlbFeedView feedView = new PlbFeedView(activity, adConfig, posId, unifiedListener);
        // Each callback in this listener tags its AdStatistics report with the activity, adConfig
        // and posId captured from this call.
        final Setting setting = new Setting(activity, 1, adConfig.adUnitId, new IAdListener() {
            @Override
            public void onInstalled() {
                AdLog.log("", "onInstalled ->");

                // Download and install events go through reportAdError with a code per event: 3
                // here on install, 1 on download start and 2 on download finish, each with the
                // last stored package name.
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

                // Success is reported before rendering, so a load that renderFeedView then rejects
                // for an empty image url or null info is still counted as a success here.
                AdStatistics.reportAdResult(activity, adConfig, posId, true, "");

                renderFeedView(activity, adInfo, setting, unifiedListener, feedView);
            }

            @Override
            public void onShowed() {
                AdLog.log("", "onShowed ->");

                AdStatistics.reportAdShown(activity, adConfig, posId);
            }

            @Override
            public void onClicked() {
                AdLog.log("", "onClicked ->");

                AdStatistics.reportAdClicked(activity, adConfig, posId);
            }

            @Override
            public void onError(String msg) {
                AdLog.log("", "onError -> msg= " + msg);

                // The failure goes to AdStatistics, and the caller learns of it through
                // loadAdSuccess with null, the same call renderFeedView makes for an ad with no
                // image url.
                AdStatistics.reportAdResult(activity, adConfig, posId, false, "");

                if (unifiedListener != null) {
                    unifiedListener.loadAdSuccess(null);
                }
            }
        });
        // The view targets are attached before WinLib.load, so the Setting carries them from the
        // start of the request.
        setting.setAdViewContainer(feedView.adContainer);
        setting.setAdViewGroup(feedView.nativeLayout);
        WinLib.load(setting);
    }

    /**
     * Fills feedView from adInfo and reports one of four outcomes. An empty image url gives
     * loadAdSuccess(null). A destroyed or finishing activity returns with no listener call. A null
     * adInfo asks the listener to remove the view. Otherwise the listener gets a one-element list
     * holding feedView.
     */
    private void renderFeedView(final Activity activity, final AdInfo adInfo, final Setting setting, JJAdManager.ADUnifiedListener unifiedListener, PlbFeedView feedView) {
        AdLog.log("", "renderView ->");

        if (adInfo != null) {
            if (TextUtils.isEmpty(adInfo.getImageUrl())) {
                AdLog.log("", "image url null.");

                if (unifiedListener != null) {
                    unifiedListener.loadAdSuccess(null);
                }
                return;
            }

            List<AdBaseView> clickViews = new ArrayList<>();
            // Stored in the field so this controller's later download and install callbacks report
            // this package.
            pkgName = adInfo.getPkgName();

            AdLog.log("", String.format("renderView title= %s, desc= %s, image= %s, pkname= %s, adChoice= %s", adInfo.getTitle(), adInfo.getDesc(), adInfo.getImageUrl(), pkgName, adInfo.getAdChoice()));

            feedView.descView.setText(adInfo.getDesc());
            feedView.clickButton.setText(adInfo.getBtnText());

            // Images are fitted inside their views and kept out of Glide's disk cache.
            RequestOptions options = new RequestOptions().fitCenter().diskCacheStrategy(DiskCacheStrategy.NONE);
            // Glide is given the application context, so the requests are not bound to this
            // activity; this check is what stops image loading and view registration once the
            // activity is going away.
            if (!activity.isDestroyed() && !activity.isFinishing()) {
                Glide.with(activity.getApplicationContext()).load(adInfo.getImageUrl()).apply(options).into(feedView.imageView);
                Glide.with(activity.getApplicationContext()).load(adInfo.getAdChoice()).apply(options).into(feedView.logoView);

                // Registration with WinLib happens only after the image requests are started and
                // only for a live activity.
                WinLib.regView(activity, setting);
            } else {
                AdLog.log("", "renderView -> activity is finish");
                return;
            }

            clickViews.add(feedView);

            // removeAllViews clears every child of feedView's current parent, feedView included,
            // so the view is detached before the listener receives it and can attach it elsewhere.
            if (feedView.getParent() instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) feedView.getParent();
                viewGroup.removeAllViews();
                AdLog.log("", "renderView -> removeAllViews");
            }
            if (unifiedListener != null) {
                unifiedListener.loadAdSuccess(clickViews);
            }
        } else {
            AdLog.log("", "renderView fail, adInfo is null");

            // With no ad data, the view is handed back through removeView instead of being passed
            // in a list.
            if (unifiedListener != null && feedView != null) {
                unifiedListener.removeView(feedView);
            }
        }
    }

    /**
     * The lifecycle hooks only log; nothing here releases the views or the listener.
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
