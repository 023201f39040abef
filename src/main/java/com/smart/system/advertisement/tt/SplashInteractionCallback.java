/*
 * Relays user actions on a displayed splash ad. Each handler logs, notifies the host listener held
 * by the owning load callback, and reports statistics with the loader's ad config and id. Skip and
 * countdown end both call the loader's jumpToMain before notifying, and report the splash-show
 * outcome with 2 and 1 respectively. A click also sets the loader's adClicked flag.
 */
package com.smart.system.advertisement.tt;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.statistics.AdStatistics;

/**
 * 开屏交互回调
 */
class SplashInteractionCallback implements TTSplashAd.AdInteractionListener {
    /**
     * Source of the loader, activity and host listener for every handler below.
     */
    final SplashLoadCallback callback;

    SplashInteractionCallback(SplashLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAdClicked(View view, int type) {
        AdLog.debug(TtSplashAdLoader.TAG, "onAdClicked");
        //广告被点击的事件
        callback.listener.onTTAdClick();

        callback.loader.adClicked = true;

        AdStatistics.reportAdClicked(callback.activity, callback.loader.adInfo, callback.loader.adId);
    }

    @Override
    public void onAdShow(View view, int type) {
        AdLog.debug(TtSplashAdLoader.TAG, "onAdShow");
        // 标记开屏起始时间
        AdStatistics.markSplashBeginTime();
        AdStatistics.reportAdShown(callback.activity, callback.loader.adInfo, callback.loader.adId);
        callback.listener.onADExposure();
    }

    @Override
    public void onAdSkip() {
        AdLog.debug(TtSplashAdLoader.TAG, "onAdSkip");
        //开屏广告跳过
        callback.loader.jumpToMain();

        callback.listener.onAdSkip();

        AdStatistics.reportSplashShow(callback.activity, callback.loader.adInfo, callback.loader.adId, 2);
    }

    @Override
    public void onAdTimeOver() {
        AdLog.debug(TtSplashAdLoader.TAG, "onAdTimeOver");
        //开屏广告倒计时结束
        callback.loader.jumpToMain();

        callback.listener.onADDismissed();

        AdStatistics.reportSplashShow(callback.activity, callback.loader.adInfo, callback.loader.adId, 1);

    }
}
