/*
 * Shows the splash ad over a given container using a view inflated once and reused. show() moves
 * that view into the new container, logs the request and asks the ad library to fill it with fixed
 * app and position ids. Dismiss, close, skip, error and both timeout callbacks each remove the
 * splash view and empty it. Exposure, load and click callbacks only log under "splash_ad".
 * isShowing reports whether the view is currently attached.
 */
package com.smart.game.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.smart.game.analytics.AnalyticsEvents;
import com.smart.game.hulumanor.R;
import com.smart.system.advertisement.JJAdManager;

public class SplashAdWrapper {
    private static SplashAdWrapper instance;
    private Context context;
    private ViewGroup splashView;
    private ViewGroup container;
    public SplashAdWrapper(Context context) {
        this.context = context;
        // With a null root the inflated view has no parent until show() adds it.
        splashView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.splash_layout, null);
    }

    /**
     * The instance is created lazily under a class lock, and only the first call's context is
     * used.
     */
    public static SplashAdWrapper getInstance(Context context) {
        if (instance == null) {
            synchronized (RewardAdWrapper.class) {
                if (instance == null) {
                    instance = new SplashAdWrapper(context);
                }
            }
        }
        return instance;
    }

    private void removeSplashView() {
        // Uses the container from the most recent show(). Clearing the splash view's children
        // drops the ad content, so each show starts with an empty view.
        container.removeView(splashView);
        splashView.removeAllViews();
    }

    public void show(Activity activity, ViewGroup container) {
        this.container = container;
        // An Android view can have only one parent, so the reused view is detached from any
        // earlier container before being added.
        if (splashView.getParent() != null) {
            ViewGroup parent = (ViewGroup) splashView.getParent();
            parent.removeView(splashView);
        }
        container.addView(splashView);
        AnalyticsEvents.onEventMap(this.context, "splash_ad", "showSplashAd");
        // The last argument is passed as false; the splash view is where the library places the
        // ad.
        JJAdManager.getInstance().showSplashAd(activity, "11", this.splashView, "A175", new JJAdManager.LoadSplashListener() {
            @Override
            public Intent getSplashCloseIntent() {
                // Returning null gives the library no intent to launch when the splash closes.
                return null;
            }

            public void onADDismissed() {
                AnalyticsEvents.onEventMap(SplashAdWrapper.this.context, "splash_ad", "onADDismissed");
                removeSplashView();
            }

            public void onADExposure() {
                AnalyticsEvents.onEventMap(SplashAdWrapper.this.context, "splash_ad", "onADExposure");
            }

            public void onAdClick() {
                AnalyticsEvents.onEventMap(SplashAdWrapper.this.context, "splash_ad", "onAdClick");
            }

            public void onAdClose() {
                AnalyticsEvents.onEventMap(SplashAdWrapper.this.context, "splash_ad", "onAdClose");
                removeSplashView();
            }

            public void onAdLoaded() {
                AnalyticsEvents.onEventMap(SplashAdWrapper.this.context, "splash_ad", "onAdLoaded");
            }

            public void onAdSkip() {
                AnalyticsEvents.onEventMap(SplashAdWrapper.this.context, "splash_ad", "onAdSkip");
                removeSplashView();
            }

            public void onError(String code, String msg) {
                // Only the message is logged, not the code.
                AnalyticsEvents.onEventWithValues(SplashAdWrapper.this.context, "splash_ad", "onError", msg);
                removeSplashView();
            }

            public void onGlobalTimeout() {
                AnalyticsEvents.onEventMap(SplashAdWrapper.this.context, "splash_ad", "onGlobalTimeout");
                removeSplashView();
            }

            public void onTTAdClick() {
                AnalyticsEvents.onEventMap(SplashAdWrapper.this.context, "splash_ad", "onTTAdClick");
            }

            public void onTimeout() {
                AnalyticsEvents.onEventMap(SplashAdWrapper.this.context, "splash_ad", "onTimeout");
                removeSplashView();
            }
        }, false);
    }

    public boolean isShowing() {
        // True only while the splash view is attached, which lasts from show() until one of the
        // closing callbacks removes it.
        return splashView != null && splashView.getParent() != null;
    }
}
