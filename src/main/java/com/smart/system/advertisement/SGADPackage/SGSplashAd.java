/*
 * Shows a Sogou splash ad inside a caller-supplied container and relays the SDK's AdViewListener
 * events to the framework's LoadSplashListener, reporting statistics alongside each relayed event.
 * The SDK is given the listener's splash-close intent as its target and is configured to finish
 * when loading fails. onDestroy releases the SDK view and clears the reference, so a handler
 * reused by the manager starts from an empty state.
 */
package com.smart.system.advertisement.SGADPackage;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.smart.system.advertisement.AdCallback;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.R;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.statistics.AdStatistics;
import com.sogou.feedads.api.AdClient;
import com.sogou.feedads.api.AdViewListener;
import com.sogou.feedads.api.view.SplashADView;
import com.sogou.feedads.data.entity.response.AdImageInfo;

public class SGSplashAd extends AdCallback{

    private static final String TAG = "SGSplashAd";
    /**
     * Holds the SDK-returned splash view between showSplashAdView and onDestroy; it is null before
     * the first show and after destroy.
     */
    private SplashADView splashView;

    @Override
    public void onDestroy() {
        AdLog.log(TAG, "onDestroy -->");
        if (splashView != null) {
            splashView._destroy();
        }
        splashView = null;
    }

    @Override
    public void onResume() {
        AdLog.log(TAG, "onResume -->");
    }

    @Override
    public void onPause() {
        AdLog.log(TAG, "onPause -->");
    }

    private Intent getTargetIntent(JJAdManager.LoadSplashListener listener){
        if (listener == null){
            AdLog.log(TAG, "getTargetIntent listener null");
            return null;
        }
        // The intent comes from the listener, so the caller decides where the app goes when the
        // splash closes.
        return listener.getSplashCloseIntent();
    }

    //显示开屏广告
    public void showSplashAdView(Activity activity, String fromId, AdConfig adConfig, ViewGroup container, final JJAdManager.LoadSplashListener listener) {
        AdLog.log(TAG, "showSplashAdView ->");
        // A new client is created per show with two splash templates; the application context
        // keeps the client from holding the Activity.
        AdClient client = AdClient.newClient(activity.getApplicationContext())//新建一个客户端实例
                .pid(adConfig.pid)
                .mid(adConfig.mid)//输入板块id
                .addAdTemplate(103)//输入模版id
                .addAdTemplate(203)
                .debug(true)
                .create();
        // The view is given a fixed id and added to the container before the SDK lookup, because
        // getSplashADView receives only that id.
        SplashADView splashAdView = new SplashADView(activity);
        splashAdView.setId(R.id.sogou_splash_view);
        container.addView(splashAdView);
        splashView = splashAdView;
        // The field is then replaced by the view the SDK returns, which is the one later
        // destroyed.
        splashView = client.with(activity)
                .getSplashADView(splashAdView.getId())
                .cancelable(true)
                .setTimeout(5)
                .finishIfFailed(true)
                .setTargetIntent(getTargetIntent(listener))
                .setAdViewListener(new AdViewListener() {
                    @Override
                    public void onAdReady(AdImageInfo info) {
                        AdLog.log(TAG, "showSplashAdView -> onAdReady");
                        if (listener != null) {
                            listener.onAdLoaded();
                            AdStatistics.reportAdShown(activity, adConfig, fromId);
                        }
                    }

                    @Override
                    public void onAdFailed(String message) {
                        AdLog.log(TAG, "showSplashAdView -> onAdFailed");
                        if (listener != null) {
                            // Unlike the banner path, the error carries both the fromId and the
                            // SDK's message to the listener.
                            listener.onError(fromId, message);
                            AdStatistics.reportAdResult(activity, adConfig, fromId, false, "");
                        }
                    }

                    @Override
                    public void onAdClick() {
                        AdLog.log(TAG, "showSplashAdView -> onAdClick");
                        if (listener != null) {
                            listener.onAdClick();
                            AdStatistics.reportAdClicked(activity, adConfig, fromId);
                        }
                    }

                    @Override
                    public void onAdClose() {
                        AdLog.log(TAG, "showSplashAdView -> onAdClose");
                        if (listener != null) {
                            listener.onAdClose();
                            AdStatistics.reportAdClosed(activity, adConfig, fromId);
                        }
                    }
                });
        // The request is sent only after the listener and target intent are attached, so no early
        // callback is missed.
        splashView.getAd();
    }
}
