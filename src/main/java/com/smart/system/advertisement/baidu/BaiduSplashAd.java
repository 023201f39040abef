/*
 * Shows a splash ad inside a given ViewGroup and then leaves the splash screen. Leaving starts the
 * listener's close intent and, if finishEnabled is set, finishes the activity. showSplashAdView
 * stores the request and calls fetchSplashAd, which leaves at once when there is no network and
 * otherwise builds a SplashAd whose SplashLpCloseListener forwards events to LoadSplashListener
 * and AdStatistics. A failed load leaves immediately. A dismissal goes through shouldJump, which
 * shares mCanJump with onPause and onResume, so the exit waits until the activity has also been
 * resumed.
 */
package com.smart.system.advertisement.baidu;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashLpCloseListener;
import com.smart.system.advertisement.AdCallback;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.statistics.util.NetworkUtils;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.statistics.AdStatistics;

public class BaiduSplashAd extends AdCallback {
    private static final String TAG = "";
    private Activity activity;
    private AdConfig adConfig;
    private String posId;
    /**
     * Cleared by onPause and set by onResume or by a shouldJump that is not yet armed; the exit
     * happens on whichever of dismissal or resume comes second.
     */
    private boolean mCanJump = false;
    private JJAdManager.LoadSplashListener splashListener;
    private SplashAd splashAd;
    /**
     * When false, leaving starts the close intent but keeps the splash activity open.
     */
    private boolean finishEnabled = true;

    private void startMainActivity(Activity activity, JJAdManager.LoadSplashListener listener) {
        AdLog.debug(TAG, "startMainActivity -->");
        if (listener == null || activity == null) {
            AdLog.debug(TAG, "startMainActivity Illegal params.");
            return;
        }
        // With a null intent nothing is started, but jump may still finish the activity.
        Intent intent = listener.getSplashCloseIntent();
        if (intent != null) {
            AdLog.debug(TAG, "startMainActivity --> intent=" + intent);
            activity.startActivity(intent);
        }
    }

    private void fetchSplashAd(Activity activity, AdConfig adConfig, ViewGroup adsParent) {
        AdLog.debug(TAG, "fetchSplashAd ->");
        if (!NetworkUtils.isNetworkConnected(activity)) {
            AdLog.debug(TAG, "fetchSplashAd -> net disconnect");
            // The exit happens before onError, so the listener sees the error after navigation has
            // already begun.
            jump();
            if (splashListener != null) {
                splashListener.onError("", "network disconnect!");
            }
            return;
        }

        SplashLpCloseListener listener = new SplashLpCloseListener() {
            @Override
            public void onADLoaded() {
                AdLog.debug(TAG, "onADLoaded ->");
                if (splashListener != null) {
                    splashListener.onAdLoaded();
                }
                // The fields read here hold the same values that showSplashAdView stored before
                // this listener was created.
                AdStatistics.reportAdResult(BaiduSplashAd.this.activity, BaiduSplashAd.this.adConfig, posId, true, 0);
            }

            @Override
            public void onAdFailed(String msg) {
                AdLog.debug(TAG, "onAdFailed -> reason= " + msg);
                // A failure leaves right away, without the mCanJump handshake that a dismissal
                // uses.
                jump();
                if (splashListener != null) {
                    splashListener.onError("", msg);
                }
                AdStatistics.reportAdResult(BaiduSplashAd.this.activity, BaiduSplashAd.this.adConfig, posId, false, 0);
            }

            @Override
            public void onAdPresent() {
                AdLog.debug(TAG, "onAdPresent ->");
                if (splashListener != null) {
                    splashListener.onADExposure();
                }
                AdStatistics.reportAdShown(BaiduSplashAd.this.activity, BaiduSplashAd.this.adConfig, posId);
                AdStatistics.markSplashBeginTime();
            }

            @Override
            public void onAdDismissed() {
                AdLog.debug(TAG, "onAdDismissed ->");
                // The exit is deferred to shouldJump, so a dismissal while paused only arms it.
                shouldJump();
                if (splashListener != null) {
                    splashListener.onADDismissed();
                }
                // Recorded with value 1 whether or not the exit happened on this call.
                AdStatistics.reportSplashShow(BaiduSplashAd.this.activity, BaiduSplashAd.this.adConfig, posId, 1);
            }

            @Override
            public void onAdClick() {
                AdLog.debug(TAG, "");
                if (splashListener != null) {
                    splashListener.onAdClick();
                }
                AdStatistics.reportAdClicked(BaiduSplashAd.this.activity, BaiduSplashAd.this.adConfig, posId);
            }

            @Override
            public void onLpClosed() {
                AdLog.debug(TAG, "onLpClosed ->");
            }
        };

        String adPlaceId = adConfig.placementId;
        // Only construction happens here; the listener above then receives the ad's events.
        splashAd = new SplashAd(activity, adsParent, listener, adPlaceId);
        AdLog.debug(TAG, "fetchSplashAd -> end");
    }

    private void jump() {
        AdLog.debug(TAG, "jump");
        startMainActivity(activity, splashListener);
        // Finishing is skipped if the activity is already finishing or finishEnabled is false.
        if (activity != null && !activity.isFinishing() && finishEnabled) {
            activity.finish();
            AdLog.debug(TAG, "jump -> finish");
        }
    }

    // Leaves the splash only on the second call; the first one just arms the jump.
    private void shouldJump() {
        // Trace: resume sets mCanJump true, and a dismissal then exits. If the ad was clicked and
        // the activity paused, mCanJump is false, so the dismissal only sets it true and the next
        // onResume exits.
        AdLog.debug(TAG, "shouldJump --> mCanJump = " + mCanJump);
        if (mCanJump) {
            startMainActivity(activity, splashListener);
            if (activity != null && finishEnabled) {
                activity.finish();
            }
        } else {
            mCanJump = true;
        }
        AdLog.debug(TAG, "shouldJump --> mCanJump = " + mCanJump);
    }

    /**
     * Must be called before any lifecycle callback so that activity and splashListener are in
     * place when shouldJump runs.
     */
    public void showSplashAdView(Activity activity, String posId, AdConfig adConfig, ViewGroup adsParent, JJAdManager.LoadSplashListener listener, boolean finishEnabled) {
        AdLog.debug(TAG, "showSplashAdView ->");
        this.finishEnabled = finishEnabled;
        this.activity = activity;
        this.posId = posId;
        this.adConfig = adConfig;
        this.splashListener = listener;
        fetchSplashAd(activity, adConfig, adsParent);
    }

    @Override
    public void onDestroy() {
        AdLog.debug(TAG, "onDestroy -->");
        if (splashAd != null) {
            splashAd.destroy();
        }
        splashAd = null;
        // With the listener cleared, events that arrive later reach only the statistics.
        splashListener = null;
    }

    @Override
    public void onResume() {
        AdLog.debug(TAG, "onResume --> mCanJump = " + mCanJump);
        // An armed flag means a dismissal happened while paused, so resuming completes the exit;
        // otherwise resume only arms it.
        if (mCanJump) {
            shouldJump();
        } else {
            mCanJump = true;
        }
        AdLog.debug(TAG, "onResume end--> mCanJump = " + mCanJump);
    }

    @Override
    public void onPause() {
        AdLog.debug(TAG, "onPause --> mCanJump = " + mCanJump);
        // Pausing disarms the exit so that a dismissal in the background does not leave the
        // screen.
        mCanJump = false;
        AdLog.debug(TAG, "onPause end--> mCanJump = " + mCanJump);
    }
}
