/*
 * Shows an ADSDK splash by initializing the SDK, building a screen-sized Splash view with the ad
 * ids and close intent, and adding it to the caller's container. After that, the activity
 * lifecycle drives navigation: onPause clears canJump, and onResume either jumps or arms canJump
 * for a later resume. A jump starts the listener's close intent and can also finish the activity.
 * onDestroy destroys the view and drops the listener.
 */
package com.smart.system.advertisement.zk;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.main.sdk.v2.SplashViewCallBack;
import com.sadsdk.ADSDK;
import com.sadsdk.Splash;
import com.smart.system.advertisement.AdCallback;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.utils.device.DeviceInfoUtil;

public class ZkSplashAd extends AdCallback {

    private Activity activity;
    private Splash splash;
    private JJAdManager.LoadSplashListener closeListener;
    private String fromId;
    private AdConfig adConfig;
    /**
     * canJump starts false, so the first onResume only arms it; onPause clears it again, and a
     * jump happens only when onResume finds it still true.
     */
    private boolean canJump = false;
    private boolean finishOnJump = true; // 跳转要不要finish掉当前的Activity

    /**
     * Starts nothing when the listener or activity is null or the listener returns no intent.
     */
    private void launchCloseIntent(Activity activity, JJAdManager.LoadSplashListener listener) {
        if (listener != null && activity != null) {
            Intent intent = listener.getSplashCloseIntent();
            if (intent != null) {
                activity.startActivity(intent);
            }
        }
    }

    /**
     * If called with canJump false, it only arms the flag instead of jumping.
     */
    private void tryJump() {
        AdLog.debug("ZKSplashAd", "shouldJump -> mCanJump= " + canJump);
        if (canJump) {
            launchCloseIntent(activity, closeListener);
            if (activity != null && finishOnJump) {
                activity.finish();
            }
        } else {
            canJump = true;
        }

        AdLog.debug("ZKSplashAd", "shouldJump -> mCanJump= " + canJump);
    }

    @Override
    public void onDestroy() {
        AdLog.debug("ZKSplashAd", "onDestroy ->");
        if (splash != null) {
            splash.destroy();
        }
        splash = null;
        closeListener = null;
    }

    /**
     * 显示开屏广告
     */
    public void showSplash(Activity activity,
                           ViewGroup adContainer, JJAdManager.LoadSplashListener adListener,
                           AdConfig config, String fromId , boolean finishOnJump) {
        this.finishOnJump = finishOnJump;
        this.activity = activity;
        this.closeListener = adListener;
        this.fromId = fromId;
        this.adConfig = config;
        // The SDK is initialized on every showSplash with the application context and
        // config.appId; its result is only logged.
        AdLog.debug("ZKSplashAd", "showSplashView init:" + ADSDK.init(activity.getApplicationContext(), config.appId));
        splash = new Splash(activity);
        // 空回调
        splash.setAdLoadCallBack(new SplashViewCallBack() {
        });
        int width = DeviceInfoUtil.getScreenWidth(activity);
        int height = DeviceInfoUtil.getScreenHeight(activity);
        splash.setAdBound(width, height);
        splash.setAdJumpView(null, 5);
        // adListener must be non-null here; the close intent is passed to the splash as a URI
        // string from toUri(0).
        final Intent intent = adListener.getSplashCloseIntent();
        if (intent != null) {
            splash.setAdDetailCloseIntent(intent.toUri(0));
        }
        splash.setAdIds(config.codeId, config.appKey);
        // The view is added only after all settings are applied.
        adContainer.addView(splash);
    }

    @Override
    public void onResume() {
        AdLog.debug("ZKSplashAd", "onResume ->");
        if (canJump) {
            tryJump();
        }
        canJump = true;

        if (splash != null) {
            splash.onResume();
        }
    }

    @Override
    public void onPause() {
        AdLog.debug("ZKSplashAd", "onPause ->");
        canJump = false;
        if (splash != null) {
            splash.onPause();
        }
    }
}
