/*
 * Shows rewarded video ads through the ad library and turns their outcome into one RewardCallback
 * call. showRewardAd saves the caller's callback in a shared field and starts the ad with a
 * listener. The listener logs every event under "reward_ad" with the caller's event action. Of
 * onRewarded, onClosed and onError, whichever fires first while a callback is pending calls it
 * once and clears it. Later terminal events then find no callback and neither call it nor log.
 */
package com.smart.game.ad;

import android.content.Context;

import com.smart.game.analytics.AnalyticsEvents;
import com.smart.game.debug.DebugLogUtil;
import com.smart.system.advertisement.JJAdManager;

/**
 * There is one pending callback at a time. A new showRewardAd replaces it, so the earlier caller
 * never hears back.
 */
public class RewardAdWrapper {
    private static RewardAdWrapper instance;
    private RewardCallback callback;
    /**
     * The instance is created lazily with double-checked locking on the class; instance is not
     * volatile.
     */
    public static RewardAdWrapper getInstance() {
        if (instance == null) {
            synchronized (RewardAdWrapper.class) {
                if (instance == null) {
                    instance = new RewardAdWrapper();
                }
            }
        }
        return instance;
    }

    /**
     * eventAction labels the analytics events only and is not passed to the ad library.
     */
    public void showRewardAd(String eventAction, Context context, String appId, String posId, RewardCallback newCallback) {
        // The listener reads this shared field, not newCallback. Events from an earlier ad therefore
        // reach the latest caller.
        callback = newCallback;
        AnalyticsEvents.onEventWithValues(context, "reward_ad","showRewardAd", eventAction);
        JJAdManager.getInstance().showRewardAd(context, appId, posId, new JJAdManager.LoadRewardListener() {
            @Override
            public void onClicked() {
                AnalyticsEvents.onEventWithValues(context, "reward_ad","onClicked", eventAction);
            }

            @Override
            public void onClosed() {
                // Closing without a prior reward reports "rewardFail". When onRewarded already
                // fired, the callback is null here, so a normal close after a reward reports
                // nothing.
                if (callback != null) {
                    callback.onFailure("rewardFail");
                    callback = null;
                    AnalyticsEvents.onEventWithValues(context, "reward_ad","onClosed", eventAction);
                }
            }

            @Override
            public void onDownloadFinished(String packageName, String appName) {
                AnalyticsEvents.onEventWithValues(context, "reward_ad","onDownloadFinished", eventAction);
            }

            @Override
            public void onDownloadStarted(String packageName) {
                AnalyticsEvents.onEventWithValues(context, "reward_ad","onDownloadStarted", eventAction);
            }

            @Override
            public void onError(String msg) {
                // The error is logged even when no callback is pending, unlike the analytics event
                // below.
                DebugLogUtil.error("RewardAdWrapper", "showRewardAd -> onError = " + msg);
                if (callback != null) {
                    callback.onFailure(msg);
                    callback = null;
                    // The error message is recorded as a second value, giving keys valueString0
                    // and valueString1.
                    AnalyticsEvents.onEventWithValues(context, "reward_ad", "onError", eventAction, msg);
                }
            }

            @Override
            public void onInstalled(String packageName, String appName) {
                AnalyticsEvents.onEventWithValues(context, "reward_ad","onInstalled", eventAction);
            }

            @Override
            public void onLoaded() {
                AnalyticsEvents.onEventWithValues(context, "reward_ad","onLoaded", eventAction);
            }

            @Override
            public void onRewarded() {
                if (callback != null) {
                    // Clearing the callback after success means a later onClosed or onError cannot
                    // also report failure for the same caller.
                    callback.onSuccess();
                    callback = null;
                    AnalyticsEvents.onEventWithValues(context, "reward_ad","onRewarded", eventAction);
                }
            }

            @Override
            public void onShowed() {
                AnalyticsEvents.onEventWithValues(context, "reward_ad","onShowed", eventAction);
            }

            @Override
            public void onVideoComplete() {
                AnalyticsEvents.onEventWithValues(context, "reward_ad","onVideoComplete", eventAction);
            }
        });
    }

    /**
     * Exactly one of these methods runs per pending callback, unless a newer showRewardAd replaces
     * it first.
     */
    public interface RewardCallback {
        void onSuccess();
        void onFailure(String message);
    }
}
