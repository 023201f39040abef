/*
 * Wraps the SDK's splash ad: the constructor initializes the SDK, and each showSplash call builds
 * a new splash, puts its view into the caller's container and starts it. SDK error codes reach the
 * listener as strings; success callbacks and the lifecycle overrides do nothing beyond logging.
 */
package com.smart.system.advertisement.gionee;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.gionee.ad.sspsdk.AdManager;
import com.gionee.ad.sspsdk.listener.AdListener;
import com.gionee.ad.sspsdk.normalAd.SplashAd;
import com.smart.system.advertisement.AdCallback;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.log.AdLog;

public class GionneeSplashAd extends AdCallback {

    public GionneeSplashAd(Context context, String appId, boolean isTest) {
        // An Activity is swapped for its application context before init; any other context is
        // passed unchanged.
        if(context instanceof Activity){
            context = context.getApplicationContext();
        }
        AdManager.init(context,appId,isTest);
    }

    @Override
    public void onDestroy() {
        AdLog.log("GNSplashAd","onDestroy ->");
    }


    @Override
    public void onResume() {
        AdLog.log("GNSplashAd","onResume ->");
    }

    @Override
    public void onPause() {
        AdLog.log("GNSplashAd","onPause ->");
    }

    public void showSplash(Activity activity, String fromId, AdConfig adConfig, final ViewGroup containerView, final JJAdManager.LoadSplashListener listener) {
        // A fresh SDK splash is created on every call and kept in no field, which is why onDestroy
        // has nothing to release.
        SplashAd gionneeSplashAd = new SplashAd(activity, null, adConfig.blockId);
        // The listener is dereferenced here, so it must not be null; a close intent, when present,
        // becomes the SDK's target intent.
        Intent targetIntent = listener.getSplashCloseIntent();
        if (targetIntent != null) {
            gionneeSplashAd.setTargetIntent(targetIntent);
        }
        gionneeSplashAd.setIsJumpTargetWhenFail(true);
        gionneeSplashAd.showCountDown(true);
        SplashAd.SplashAdView splashAdView = gionneeSplashAd.getAdView();
        // Clearing the container first leaves the splash view as its only child.
        containerView.removeAllViews();
        containerView.addView(splashAdView);
        AdManager.showSplashAd(activity, gionneeSplashAd, new AdListener() {
            @Override
            public Activity getHostActivity() {
                return null;
            }

            @Override
            public void onBanner() {

            }

            @Override
            public void onError(int code) {
                listener.onError(String.valueOf(code), "showSplashAd error");
            }

            // The success callbacks are empty, so the listener is told only about errors.
            @Override
            public void onSplash() {

            }

            @Override
            public void onVideoReward() {

            }

            @Override
            public void onVideoReward(int amount) {

            }
        });
    }
}
