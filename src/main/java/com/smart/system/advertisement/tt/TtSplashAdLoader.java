/*
 * Loads one splash ad into a host container and decides when to leave the splash screen.
 * loadSplashAd stores the host activity, listener, id and config, then starts an asynchronous
 * load. Its SplashLoadCallback and SplashInteractionCallback read these fields and call jumpToMain
 * on error, timeout, skip or countdown end. jumpToMain starts the listener's close intent and, if
 * finishOnJump is set, finishes the host. onPause makes jumpToMain do nothing until onResume,
 * which clears the block and jumps itself.
 */
package com.smart.system.advertisement.tt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.smart.system.advertisement.AdCallback;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.log.AdLog;

/**
 * 加载开屏广告。
 */
public class TtSplashAdLoader extends AdCallback {
    static final String TAG = "d";
    private JJAdManager.LoadSplashListener listener;
    private TTAdNative adNative;
    /**
     * Taken from the last loadSplashAd; jumpToMain starts the close intent from it and may finish
     * it.
     */
    private Activity hostActivity;
    /**
     * Set by onPause; while true, the next onResume calls jumpToMain itself.
     */
    private boolean forceGoMain = false;
    private boolean unresponsive = false; // 暂停后为 true，此时不执行跳转
    /**
     * loadSplashAd overwrites this default on every call.
     */
    private boolean finishOnJump = true;

    boolean adClicked;
    AdConfig adInfo;
    String adId;

    /**
     * The SDK must already be initialised, since getAdManager throws SecurityException otherwise.
     * Only an Activity is swapped for its application context before createAdNative.
     */
    public TtSplashAdLoader(Context context) {
        TTAdManager adManager = null;
        if (context instanceof Activity) {
            adManager = TtSdkHelper.getAdManager();
            context = context.getApplicationContext();
        } else {
            adManager = TtSdkHelper.getAdManager();
        }
        adNative = adManager.createAdNative(context);
    }

    private void launchSplashCloseIntent(Activity activity, JJAdManager.LoadSplashListener listener) {
        if (listener != null && activity != null) {
            Intent adEndActivityIntent = listener.getSplashCloseIntent();
            if (adEndActivityIntent != null) {
                activity.startActivity(adEndActivityIntent);
            }
        }
    }

    /**
     * 进入宿主；暂停后的无响应状态下不跳转
     */
    final void jumpToMain() {
        if (unresponsive) {
            AdLog.debug(TAG, "shouldJump Unresponsive state");
            return;
        }

        launchSplashCloseIntent(hostActivity, listener);
        // With finishOnJump false, the host stays open after the close intent starts.
        if (hostActivity != null && finishOnJump) {
            hostActivity.finish();
        }
    }

    /**
     * 加载开屏广告
     *
     * @param activity     上下文
     * @param adId         广告 id
     * @param adInfo       广告配置
     * @param viewGroup    广告视图容器
     * @param listener     开屏广告的事件回调
     * @param timeoutMS    加载广告超时时间
     * @param finishOnJump 跳转走，是否退出这个activity界面
     */
    public void loadSplashAd(Activity activity, final String adId, AdConfig adInfo, final ViewGroup viewGroup,
                             final JJAdManager.LoadSplashListener listener, final int timeoutMS,
                             boolean finishOnJump) {
        AdLog.debug(TAG, "loadSplashAd ->");
        this.finishOnJump = finishOnJump;
        this.hostActivity = activity;
        this.listener = listener;
        this.adId = adId;
        this.adInfo = adInfo;

        // Images are requested at the activity's full display size in pixels, for example 1080 by
        // 2340 on such a screen.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adInfo.codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(activity.getResources().getDisplayMetrics().widthPixels, activity.getResources().getDisplayMetrics().heightPixels)
                .build();
        adNative.loadSplashAd(adSlot, new SplashLoadCallback(this, activity, listener, viewGroup), timeoutMS);
    }

    /**
     * 释放资源
     */
    @Override
    public void onDestroy() {
        AdLog.debug(TAG, "onDestroy -->");
        // After this, adNative is null, so loadSplashAd must not be called on this loader again.
        unresponsive = false;
        if (listener != null) {
            listener = null;
        }
        adNative = null;
    }

    @Override
    public void onResume() {
        AdLog.debug(TAG, String.format("onPause --> mForceGoMain= %b, mUnresponsive= %b", forceGoMain, unresponsive));
        unresponsive = false;
        // forceGoMain stays true once onPause has run, so a resume after any pause jumps to the
        // host; before the first pause nothing happens.
        if (forceGoMain) {
            jumpToMain();
        }
        AdLog.debug(TAG, String.format("onPause --> mForceGoMain= %b, mUnresponsive= %b", forceGoMain, unresponsive));
    }

    @Override
    public void onPause() {
        AdLog.debug(TAG, String.format("onPause --> mForceGoMain= %b, mUnresponsive= %b", forceGoMain, unresponsive));
        // Blocks jumps now and defers the jump to onResume.
        forceGoMain = true;
        unresponsive = true;
        AdLog.debug(TAG, String.format("onPause --> mForceGoMain= %b, mUnresponsive= %b", forceGoMain, unresponsive));
    }
}
