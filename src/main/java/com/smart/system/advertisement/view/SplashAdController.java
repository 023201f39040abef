/*
 * Shows a splash ad through WinLib inside a caller-supplied container. It then leaves the splash
 * by starting the intent the listener provides and, when finishOnJump is set, by finishing the
 * activity. showSplashAdView stores activity, posId, config, listener and finishOnJump in fields
 * and calls fetchSplashAd. The ISplashAdListener created there adds the loaded view to the
 * container and forwards events to the listener and AdStatistics. Errors and an offline start
 * leave at once through jump, while skip and time-over go through shouldJump, which works with
 * onPause and onResume through canJump.
 */
package com.smart.system.advertisement.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.pw.WinLib;
import com.pw.us.ISplashAdListener;
import com.pw.us.Setting;
import com.smart.system.advertisement.AdCallback;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.statistics.util.NetworkUtils;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.statistics.AdStatistics;

public class SplashAdController extends AdCallback {
    /**
     * False after construction and after onPause. True after onResume, or after a dismissal that
     * arrived while it was false. shouldJump leaves only when it is already true.
     */
    private boolean canJump = false;
    private Activity activity;
    private String posId;
    private AdConfig adConfig;
    private JJAdManager.LoadSplashListener listener;

    /**
     * When false, leaving starts the next intent but keeps this activity open.
     */
    private boolean finishOnJump = true;

    public SplashAdController() {

    }

    /**
     * splash
     */
    public void showSplashAdView(Activity activity, String posId, AdConfig adConfig,
                                 ViewGroup viewContainer, JJAdManager.LoadSplashListener splashListener, boolean finishOnJump) {
        AdLog.log("", "showSplashAdView ->");

        this.finishOnJump = finishOnJump;
        this.activity = activity;
        this.posId = posId;
        this.adConfig = adConfig;
        this.listener = splashListener;

        fetchSplashAd(activity, adConfig, viewContainer);
    }

    /**
     * Needs both an activity and a listener; after onDestroy the listener is null, so nothing
     * starts. A null intent from the listener also starts nothing, yet jump and shouldJump still
     * finish the activity afterwards.
     */
    private void startMainActivity(Activity activity, JJAdManager.LoadSplashListener listener) {
        AdLog.log("", "startMainActivity -->");

        if (listener == null || activity == null) {
            AdLog.log("", "startMainActivity Illegal params.");
            return;
        }

        Intent intent = listener.getSplashCloseIntent();
        if (intent != null) {
            AdLog.log("", "startMainActivity --> intent=" + intent);
            activity.startActivity(intent);
        }
    }

    private void fetchSplashAd(final Activity activity, AdConfig adConfig, final ViewGroup container) {
        AdLog.log("", "fetchSplashAd ->");

        // When offline, the splash is left first; the listener hears the error only after jump has
        // started the next screen.
        final boolean connected = NetworkUtils.isNetworkConnected(activity);
        if (!connected) {
            AdLog.log("", "fetchSplashAd -> net disconnect");

            jump();

            if (listener != null) {
                listener.onError("-1", "network disconnect!");
            }
            return;
        }

        Setting setting = new Setting(activity, 5, adConfig.adUnitId, new ISplashAdListener() {
            @Override
            public void onInstalled(String pkgName, String apkPath) {
                AdLog.log("", "onInstalled ->");

                // Codes passed to reportAdError: 3 on install, 1 on download start and 2 on
                // download finish.
                AdStatistics.reportAdError(SplashAdController.this.activity, SplashAdController.this.adConfig, posId, 3, pkgName);
            }

            @Override
            public void onDownloadStarted(String pkgName) {
                AdLog.log("", "onDownloadStarted ->");

                AdStatistics.reportAdError(SplashAdController.this.activity, SplashAdController.this.adConfig, posId, 1, pkgName);
            }

            @Override
            public void onDownloadFinished(String pkgName, String apkPath) {
                AdLog.log("", "onDownloadFinished ->");

                AdStatistics.reportAdError(SplashAdController.this.activity, SplashAdController.this.adConfig, posId, 2, pkgName);
            }

            @Override
            public void onLoaded(View adView, Setting setting) {
                AdLog.log("", "onLoaded ->");

                // A View can have only one parent, and addView throws IllegalStateException for a
                // child that is still attached, so the ad view is detached first.
                ViewGroup parent = (ViewGroup) adView.getParent();
                if (parent != null) {
                    parent.removeView(adView);
                }

                container.addView(adView);

                if (listener != null) {
                    listener.onAdLoaded();
                }

                AdStatistics.reportAdResult(SplashAdController.this.activity, SplashAdController.this.adConfig, posId, true, 0);
            }

            @Override
            public void onShowed() {
                AdLog.log("", "onShowed ->");

                if (listener != null) {
                    listener.onADExposure();
                }

                AdStatistics.reportAdShown(SplashAdController.this.activity, SplashAdController.this.adConfig, posId);
                // The begin time is marked after the shown report has been sent.
                AdStatistics.markSplashBeginTime();
            }

            @Override
            public void onClicked() {
                AdLog.log("", "onClicked ->");

                if (listener != null) {
                    listener.onAdClick();
                }

                AdStatistics.reportAdClicked(SplashAdController.this.activity, SplashAdController.this.adConfig, posId);
            }

            @Override
            public void onSkip() {
                AdLog.log("", "onSkip ->");

                // Skip and time-over do the same work except for the code given to
                // reportSplashShow: 1 for skip and 2 for time-over.
                shouldJump();

                if (listener != null) {
                    listener.onADDismissed();
                }

                AdStatistics.reportSplashShow(SplashAdController.this.activity, SplashAdController.this.adConfig, posId, 1);
            }

            @Override
            public void onTimeOver() {
                AdLog.log("", "onTimeOver ->");

                shouldJump();

                if (listener != null) {
                    listener.onADDismissed();
                }

                AdStatistics.reportSplashShow(SplashAdController.this.activity, SplashAdController.this.adConfig, posId, 2);
            }

            @Override
            public void onError(String msg) {
                AdLog.log("", "onError, msg = " + msg);

                // Errors leave immediately through jump and ignore canJump, so a failure while
                // paused still starts the next screen.
                jump();

                if (listener != null) {
                    listener.onError("-1", msg);
                }

                AdStatistics.reportAdResult(SplashAdController.this.activity, SplashAdController.this.adConfig, posId, false, 0);
            }

        });

        WinLib.load(activity, setting);
    }

    /**
     * Leaves the splash regardless of canJump. Unlike shouldJump, it skips finish when the
     * activity is already finishing.
     */
    private void jump() {
        AdLog.log("", "jump");

        startMainActivity(activity, listener);
        if (activity != null && !activity.isFinishing() && finishOnJump) {
            activity.finish();
            AdLog.log("", "jump -> finish");
        }
    }

    /**
     * Trace while resumed: canJump is true, so the call starts the intent and finishes. Trace
     * while paused: canJump is false, so the call only sets it to true, and onResume calls back
     * here later.
     */
    private void shouldJump() {
        AdLog.log("", "shouldJump --> mCanJump = " + canJump);

        // While paused, the jump is deferred until the next resume
        if (canJump) {
            startMainActivity(activity, listener);
            if (activity != null && finishOnJump) {
                activity.finish();
            }
        } else {
            canJump = true;
        }

        AdLog.log("", "shouldJump --> mCanJump = " + canJump);
    }

    @Override
    public void onDestroy() {
        AdLog.log("", "onDestroy -->");
        // After this, startMainActivity rejects its arguments, so any later dismissal or error
        // starts no intent but can still finish the activity.
        listener = null;
    }

    /**
     * Trace: onPause sets canJump to false, a skip then sets it to true, and this resume sees true
     * and leaves through shouldJump. With no pending dismissal, the resume only sets canJump so
     * that the next dismissal leaves at once.
     */
    @Override
    public void onResume() {
        AdLog.log("", "onResume --> mCanJump = " + canJump);

        if (canJump) {
            shouldJump();
        }
        canJump = true;

        AdLog.log("", "onResume end--> mCanJump = " + canJump);
    }

    @Override
    public void onPause() {
        AdLog.log("", "onPause --> mCanJump = " + canJump);

        // From here until the next resume, a skip or time-over only records that a jump is
        // pending.
        canJump = false;

        AdLog.log("", "onPause end--> mCanJump = " + canJump);
    }
}
