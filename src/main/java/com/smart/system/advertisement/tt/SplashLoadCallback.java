/*
 * Handles the outcome of one splash load request made by a TtSplashAdLoader. An error or timeout
 * calls jumpToMain, reports a failed result and tells the listener. A loaded ad is reported,
 * announced, placed into the container and wired to a SplashInteractionCallback that reuses this
 * object's fields. The loader's adInfo and adId are read when each callback fires, so they hold
 * whatever loadSplashAd last stored.
 */
package com.smart.system.advertisement.tt;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.statistics.AdStatistics;

/**
 * 开屏广告加载回调
 */
class SplashLoadCallback implements TTAdNative.SplashAdListener {
    final TtSplashAdLoader loader;
    final Activity activity;
    final JJAdManager.LoadSplashListener listener;
    final ViewGroup container;

    SplashLoadCallback(TtSplashAdLoader loader, Activity activity, JJAdManager.LoadSplashListener listener, ViewGroup container) {
        this.loader = loader;
        this.activity = activity;
        this.listener = listener;
        this.container = container;
    }

    @Override
    public void onError(int code, String message) {
        AdLog.debug(TtSplashAdLoader.TAG, String.format("onError -> code= %d, msg= %s", code, message));
        loader.jumpToMain();

        AdStatistics.reportAdResult(activity, loader.adInfo, loader.adId, false, code);
        // The numeric SDK code is passed on as a string, so -2 becomes "-2".
        this.listener.onError(code + "", message);
    }

    @Override
    public void onSplashAdLoad(TTSplashAd ad) {
        AdLog.debug(TtSplashAdLoader.TAG, "onSplashAdLoad ->");
        // Unlike onError and onTimeout, a null ad neither calls jumpToMain nor reports a result;
        // only the listener hears of it.
        if (ad == null) {
            // 没有广告让回调告诉外部业务
            this.listener.onError("无广告", "wuguanggao");
            return;
        }

        AdStatistics.reportAdResult(activity, loader.adInfo, loader.adId, true, 0);

        listener.onAdLoaded();
        View splashView = ad.getSplashView();
        // Clearing first leaves the splash view as the container's only child, even when the
        // container held earlier views.
        container.removeAllViews();
        container.addView(splashView);
        ad.setSplashInteractionListener(new SplashInteractionCallback(this));
    }

    @Override
    public void onTimeout() {
        AdLog.debug(TtSplashAdLoader.TAG, "onTimeout");
        loader.jumpToMain();

        listener.onTimeout();

        AdStatistics.reportAdResult(activity, loader.adInfo, loader.adId, false, 0);
    }
}
