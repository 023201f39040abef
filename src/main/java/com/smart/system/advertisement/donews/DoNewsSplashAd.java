/*
 * Shows a splash ad in a caller-supplied container, then hands control to the app's next screen.
 * showSplash stores the activity, listener and finish flag, then calls fetchSplashAd. With no
 * network, fetchSplashAd jumps at once and reports an error; otherwise it requests the ad. onPause
 * clears canJump and onResume sets it, jumping first if it was already set.
 */
package com.smart.system.advertisement.donews;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.donews.b.main.DoNewsAdNative;
import com.donews.b.main.info.DoNewsAD;
import com.donews.b.start.DoNewsAdManagerHolder;
import com.smart.system.advertisement.AdCallback;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.statistics.util.NetworkUtils;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.log.AdLog;

public class DoNewsSplashAd extends AdCallback {

    /**
     * Cleared by onPause and set by onResume. For example, two resumes with no pause between them
     * make the second one jump.
     */
    private boolean canJump;

    private Activity activity;
    private String fromId;
    private AdConfig adInfo;
    private JJAdManager.LoadSplashListener listener;

    /**
     * Defaults to true; showSplash overwrites it with the caller's choice on every call.
     */
    private boolean finishOnJump;

    public DoNewsSplashAd() {
        canJump = false;
        finishOnJump = true;
    }

    /**
     * Needs both a listener and an activity, and only logs if either is null. A null close intent
     * from the listener also means nothing is started.
     */
    private void startMainActivity(Activity activity, JJAdManager.LoadSplashListener listener) {
        AdLog.debug("DNSplashAd", "startMainActivity -->");
        if (listener != null && activity != null) {
            Intent intent = listener.getSplashCloseIntent();
            if (intent != null) {
                AdLog.debug("DNSplashAd", "startMainActivity --> intent=" + intent);
                activity.startActivity(intent);
            }
        } else {
            AdLog.debug("DNSplashAd", "startMainActivity Illegal params.");
        }
    }

    private void fetchSplashAd(final Activity activity, final AdConfig adInfo, ViewGroup parent) {
        AdLog.debug("DNSplashAd", "fetchSplashAd ->");
        if (!NetworkUtils.isNetworkConnected(activity)) {
            AdLog.debug("DNSplashAd", "fetchSplashAd -> net disconnect");

            // Jumps before reporting the error, so the next screen is already starting when the
            // listener receives onError.
            jump();

            if (listener != null) {
                listener.onError("-1", "network disconnect!");
            }
        } else {
            DoNewsAD.Builder builder = new DoNewsAD.Builder();
            DoNewsAD doNewsAdParam = builder
                    //广告位id
                    .setPositionid(adInfo.positionId)
                    //开屏广告展示的容器
                    .setView(parent)
                    .build();
            DoNewsAdNative doNewsAdNative = DoNewsAdManagerHolder.get().createDoNewsAdNative();

            doNewsAdNative.onCreateAdSplash(activity, doNewsAdParam, new DoNewsAdNative.SplashListener() {
            });
        }
    }


    /**
     * Unlike shouldJump, this ignores canJump and finishes the activity only if it is not already
     * finishing.
     */
    private void jump() {
        AdLog.debug("DNSplashAd", "jump");
        startMainActivity(activity, listener);

        if (activity != null) {
            if (!activity.isFinishing() && finishOnJump) {
                activity.finish();
                AdLog.debug("DNSplashAd", "jump -> finish");
            }
        }
    }

    /**
     * Called only from onResume and only when canJump is true, so it takes the first branch.
     */
    private void shouldJump() {
        AdLog.debug("DNSplashAd", "shouldJump --> mCanJump = " + canJump);
        if (canJump) {
            startMainActivity(activity, listener);

            if (activity != null) {
                if (finishOnJump) {
                    activity.finish();
                }
            }
        } else {
            canJump = true;
        }
        AdLog.debug("DNSplashAd", "shouldJump --> mCanJump = " + canJump);
    }

    @Override
    public void onDestroy() {
        AdLog.debug("DNSplashAd", "onDestroy -->");

        // With the listener gone, a later jump still finishes the activity but starts no close
        // intent, because startMainActivity requires a listener.
        listener = null;

     }


    public void showSplash(final Activity activity, String fromId, final AdConfig adInfo, final ViewGroup parent, final JJAdManager.LoadSplashListener listener, boolean finishOnJump) {
        AdLog.debug("DNSplashAd", "showSplashAdView ->");
        this.finishOnJump = finishOnJump;

        this.activity = activity;
        this.fromId = fromId;
        this.adInfo = adInfo;
        this.listener = listener;
        this.fetchSplashAd(activity, adInfo, parent);
    }


    @Override
    public void onResume() {
        //回到前台时，若已可跳转则跳转到主页面
        AdLog.debug("DNSplashAd", "onResume --> mCanJump = " + canJump);
        if (canJump) {
            shouldJump();
        }
        // Set after the check, so the first resume after a pause never jumps but arms the next
        // one.
        canJump = true;
        AdLog.debug("DNSplashAd", "onResume end--> mCanJump = " + canJump);
    }

    @Override
    public void onPause() {
        AdLog.debug("DNSplashAd", "onPause --> mCanJump = " + canJump);
        canJump = false;
        AdLog.debug("DNSplashAd", "onPause end--> mCanJump = " + canJump);
     }
}
