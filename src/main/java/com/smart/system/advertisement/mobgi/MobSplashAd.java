/*
 * Shows a Mobgi splash ad in a container, then leaves the splash screen by starting the listener's
 * close intent and, if asked, finishing the activity. showSplashAdView stores the activity, config
 * and listener, and fetchSplashAd either leaves at once when offline or has the SDK load and show
 * the ad, with this object as the SDK callback. Errors leave straight away through jump. Dismiss
 * and click go through shouldJump instead, which leaves only when canJump is set; onResume sets
 * canJump and onPause clears it, so after a pause the jump waits for the next resume.
 */
package com.smart.system.advertisement.mobgi;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.mobgi.openapi.MGAds;
import com.mobgi.openapi.MGSplashAd;
import com.smart.system.advertisement.AdCallback;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.statistics.util.NetworkUtils;

public class MobSplashAd extends AdCallback implements MGSplashAd.SplashCallback {

    private MGSplashAd splashAd;
    /**
     * Taken from finishOnJump; when false, leaving the splash starts the close intent but keeps
     * this activity open.
     */
    private boolean shouldFinish = true;
    private Activity activity;
    private AdConfig config;
    private String fromId;
    private JJAdManager.LoadSplashListener splashListener;
    /**
     * Starts false; onResume and the first shouldJump set it, and onPause clears it.
     */
    private boolean canJump = false;

    public void showSplashAdView(Activity activity, String fromId, AdConfig config, ViewGroup container,
                                 JJAdManager.LoadSplashListener listener, boolean finishOnJump) {
        AdLog.debug("MobSplashAd", "showSplashAdView ->");
        this.shouldFinish = finishOnJump;
        this.activity = activity;
        this.fromId = fromId;
        this.config = config;
        this.splashListener = listener;
        fetchSplashAd(activity, config, container);
    }

    private void fetchSplashAd(Activity activity, AdConfig config, ViewGroup container) {
        AdLog.debug("MobSplashAd", "fetchSplashAd ->");
        // When offline, no SDK call is made: the screen is left first, then the listener gets
        // onError with code "-1".
        boolean isConnected = NetworkUtils.isNetworkConnected(activity);
        if (!isConnected) {
            AdLog.debug("MobSplashAd", "fetchSplashAd -> net disconnect");
            jump();
            if (null != splashListener) {
                splashListener.onError("-1", "network disconnect!");
            }
            return;
        }
        // config must not be null here, since its blockId is read; this object receives every SDK
        // callback.
        splashAd = MGAds.creator().splashObtain(activity, config.blockId, container, null, this);
        if (splashAd == null) {
            AdLog.debug("MobSplashAd", "mSplashAd null.");
            // onError(null) reports "splash Error" and jumps, the same path as an error from the
            // SDK.
            onError(null);
            return;
        }
        splashAd.loadAndShow();
        AdLog.debug("MobSplashAd", "fetchSplashAd -> end");
    }

    @Override
    public void success(String blockId) {
        AdLog.debug("MobSplashAd", "onSuccess -> blockId = " + blockId);
        if (splashListener != null) {
            splashListener.onAdLoaded();
        }
    }

    @Override
    public void onError(MGErrorModel errorModel) {
        // The listener code is always "-1"; the message is the SDK error code as text, or "splash
        // Error" when there is no error model.
        String msg = "";
        if (null != errorModel) {
            msg = errorModel.getCode() + "";
        } else {
            msg = "splash Error";
        }

        if (null != splashListener)
            splashListener.onError("-1", msg);
        // The error path skips canJump and leaves at once, whatever the lifecycle state.
        jump();
    }

    @Override
    public void dismissed() {
        AdLog.debug("MobSplashAd", "onDismissed -> ");
        shouldJump();
    }

    @Override
    public void onShow() {
        AdLog.debug("MobSplashAd", "onShow -> ");
        if (null != splashListener)
            splashListener.onADExposure();
    }

    @Override
    public void onClick() {
        AdLog.debug("MobSplashAd", "onADClicked");
        // Blocks the calling thread for 300 ms before shouldJump runs.
        SystemClock.sleep(300);
        shouldJump();
    }

    private void jump() {
        AdLog.debug("MobSplashAd", "jump");
        startMainActivity(activity, this.splashListener);
        // Finishes only when shouldFinish is set and the activity is not already finishing.
        if (activity != null && !activity.isFinishing() && shouldFinish) {
            activity.finish();
            AdLog.debug("MobSplashAd", "jump -> finish");
        }
    }

    private void startMainActivity(Activity activity, JJAdManager.LoadSplashListener splashListener) {
        AdLog.debug("MobSplashAd", "startMainActivity -->");
        // After onDestroy the listener is null, so a later jump starts nothing but can still
        // finish the activity.
        if (splashListener == null || activity == null) {
            AdLog.debug("MobSplashAd", "startMainActivity Illegal params.");
            return;
        }
        // The listener supplies the next screen; a null intent means no activity is started.
        Intent intent = splashListener.getSplashCloseIntent();
        if (intent != null) {
            AdLog.debug("MobSplashAd", "startMainActivity --> intent=" + intent);
            activity.startActivity(intent);
        }
    }

    // Jumps only on the second request; the first one just arms the jump.
    private void shouldJump() {
        AdLog.debug("MobSplashAd", "shouldJump --> mCanJump = " + canJump);
        if (canJump) {
            // 跳转到主界面
            startMainActivity(activity, this.splashListener);
            // Unlike jump, this does not check isFinishing first.
            if (activity != null && shouldFinish) {
                activity.finish();
            }
        } else {
            canJump = true;
        }
        AdLog.debug("MobSplashAd", "shouldJump --> mCanJump = " + canJump);
    }

    @Override
    public void onDestroy() {
        AdLog.debug("MobSplashAd", "onDestroy -->");
        // The activity and config stay referenced; only the SDK object and the listener are
        // dropped.
        splashAd = null;
        splashListener = null;
    }

    @Override
    public void onResume() {
        AdLog.debug("MobSplashAd", "onResume --> mCanJump = " + canJump);
        // Coming back after onPause reset canJump does not jump; it only re-arms. A resume while
        // already armed jumps.
        if (canJump) {
            shouldJump();
        }
        // canJump is always true after onResume. For example, pause, then dismissed (arms), then
        // resume jumps once.
        canJump = true;
        AdLog.debug("MobSplashAd", "onResume end--> mCanJump = " + canJump);
    }

    @Override
    public void onPause() {
        AdLog.debug("MobSplashAd", "onPause --> mCanJump = " + canJump);
        // A dismiss or click during the pause only arms the jump, which then happens on the next
        // onResume.
        canJump = false;
        AdLog.debug("MobSplashAd", "onPause end--> mCanJump = " + canJump);
    }
}
