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

    public GionneeSplashAd(Context context, String appid, boolean isTest) {
        if(context instanceof Activity){
            context = context.getApplicationContext();
        }
        AdManager.init(context,appid,isTest);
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

    public void showSplash(Activity activity, String parentId, AdConfig adConfig, final ViewGroup containerView, final JJAdManager.LoadSplashListener listener) {
        com.gionee.ad.sspsdk.normalAd.SplashAd gionneeSplashAd = new com.gionee.ad.sspsdk.normalAd.SplashAd(activity, null, adConfig.blockId);
        Intent targetIntent = listener.getSplashCloseIntent();
        if (targetIntent != null) {
            gionneeSplashAd.setTargetIntent(targetIntent);
        }
        gionneeSplashAd.setIsJumpTargetWhenFail(true);
        gionneeSplashAd.showCountDown(true);
        SplashAd.SplashAdView splashAdView = gionneeSplashAd.getAdView();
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
            public void onError(int i) {
                listener.onError(String.valueOf(i), "showSplashAd error");
            }

            @Override
            public void onSplash() {

            }

            @Override
            public void onVideoReward() {

            }

            @Override
            public void onVideoReward(int i) {

            }
        });
    }
}
