/*
 * Loads a rewarded video ad and shows it as soon as it is ready, relaying events to a
 * LoadRewardListener and to AdStatistics. showRewardAd stores the request and resets the per-show
 * flags. fetchRewardAd then checks the network and whether a load is already in flight, and either
 * shows an ad that is already ready or creates and loads a new RewardVideoAd. This object is that
 * ad's listener, and onVideoDownloadSuccess triggers showAd. Instance fields hold all the state,
 * so one instance handles one ad at a time. The requesting flag blocks overlapping loads,
 * rewardCount grants at most one reward per fetch, and adClosed and playCompleted let only the
 * first of close or completion report a show result.
 */
package com.smart.system.advertisement.baidu;

import android.content.Context;

import com.baidu.mobads.rewardvideo.RewardVideoAd;
import com.smart.system.advertisement.AdCallback;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.statistics.util.NetworkUtils;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.statistics.AdStatistics;

public class BaiduRewardVideoAd extends AdCallback implements RewardVideoAd.RewardVideoAdListener {
    private static final String TAG = "";
    /**
     * adClosed and playCompleted are reset on every showRewardAd, and each one suppresses the
     * other event's reportSplashShow.
     */
    private boolean adClosed = false;
    private boolean playCompleted = false;
    private int rewardCount;
    /**
     * Set when a load starts and cleared by onVideoDownloadSuccess, onAdFailed or onAdShow. A
     * showRewardAd in that window still replaces the listener, but it does not start a second
     * load.
     */
    private boolean requesting = false;
    private JJAdManager.LoadRewardListener loadRewardListener;
    private Context context;
    private RewardVideoAd rewardVideoAd;
    private AdConfig adConfig;
    private String posId;

    public void showRewardAd(Context context, String posId, AdConfig adConfig, JJAdManager.LoadRewardListener listener) {
        AdLog.debug(TAG, "showRewardAd ->");
        this.context = context;
        this.posId = posId;
        this.adConfig = adConfig;
        loadRewardListener = listener;
        adClosed = false;
        playCompleted = false;
        fetchRewardAd(context, adConfig);
    }

    private void fetchRewardAd(Context context, AdConfig adConfig) {
        AdLog.debug(TAG, "fetchRewardAd ->");
        if (!NetworkUtils.isNetworkConnected(context)) {
            AdLog.debug(TAG, "fetchRewardAd -> net disconnect");
            if (loadRewardListener != null) {
                // requesting is left untouched here, so a later call can try again.
                loadRewardListener.onError("network disconnect!");
            }
        } else if (requesting) {
            AdLog.debug(TAG, "ad is requesting.");
        } else {
            requesting = true;
            // Reset before both branches, so an ad that was already ready can reward again when it
            // is shown once more.
            rewardCount = 0;
            // An ad that is already loaded and ready is shown without a new request.
            if (rewardVideoAd != null && rewardVideoAd.isReady()) {
                AdLog.debug(TAG, "showAd for ready");
                requesting = false;
                showAd();
                return;
            }

            String adPlaceId = adConfig.placementId;
            // This object is registered as the listener, and the new instance replaces any
            // previous ad object.
            rewardVideoAd = new RewardVideoAd(context, adPlaceId, this, true);
            rewardVideoAd.load();
            AdLog.debug(TAG, "bmob load & show ->");
        }
    }

    private void showAd() {
        // Called from both the ready path and download success: it reports the fill with code 0,
        // notifies onLoaded, and then shows the ad.
        AdStatistics.reportAdResult(context, adConfig, posId, true, 0);
        if (loadRewardListener != null) {
            loadRewardListener.onLoaded();
        }
        if (rewardVideoAd != null) {
            rewardVideoAd.show();
        }
    }

    @Override
    public void onVideoDownloadSuccess() {
        AdLog.debug(TAG, "onVideoDownloadSuccess -> isReady=" + (rewardVideoAd != null ? rewardVideoAd.isReady() : false));
        // requesting is cleared before showAd so the next fetch is not blocked.
        requesting = false;
        showAd();
    }

    @Override
    public void onVideoDownloadFailed() {
        AdLog.debug(TAG, "onVideoDownloadFailed -> ->");
        // the load waits for the video: a failed download ends it as a failed load
        onAdFailed("video download failed");
    }

    @Override
    public void onAdShow() {
        AdLog.debug(TAG, "");
        requesting = false;
        AdStatistics.markSplashBeginTime();
        AdStatistics.reportAdShown(context, adConfig, posId);
        if (loadRewardListener != null) {
            loadRewardListener.onShowed();
        }
    }

    @Override
    public void onAdClick() {
        AdLog.debug(TAG, "");
        AdStatistics.reportAdClicked(context, adConfig, posId);
        if (loadRewardListener != null) {
            loadRewardListener.onClicked();
        }
    }

    @Override
    public void onAdClose(float playScale) {
        AdLog.debug(TAG, playScale + "");
        adClosed = true;
        // Any playback counts: closing at playScale 0.3 grants the reward, while closing at 0.0
        // does not; dispatchReward stops a second grant after playCompletion.
        if (playScale > 0.0f) {
            dispatchReward();
        }

        if (loadRewardListener != null) {
            loadRewardListener.onClosed();
        }
        // When completion came first, it has already reported value 1, so the close report of
        // value 2 is skipped.
        if (playCompleted) {
            AdLog.debug(TAG, "no statistical close");
            return;
        }
        AdStatistics.reportSplashShow(context, adConfig, posId, 2);
    }

    @Override
    public void playCompletion() {
        AdLog.debug(TAG, "playCompletion ->");
        playCompleted = true;
        if (loadRewardListener != null) {
            loadRewardListener.onVideoComplete();
        }
        // Runs after onVideoComplete; if onAdClose already rewarded, this call does nothing.
        dispatchReward();
        if (adClosed) {
            AdLog.debug(TAG, "no statistical complete");
            return;
        }
        AdStatistics.reportSplashShow(context, adConfig, posId, 1);
    }

    // Each loaded ad grants the reward at most once.
    private void dispatchReward() {
        // Trace: with rewardCount 0 and a listener, it becomes 1 and onRewarded fires, and any
        // later call returns early. With no listener the count stays 0, so a later call could
        // still reward.
        AdLog.debug(TAG, "onRewardVerify -> ");
        if (rewardCount > 0) {
            AdLog.debug(TAG, "one ad only reward once.");
            return;
        }

        if (loadRewardListener != null) {
            rewardCount++;
            loadRewardListener.onRewarded();
        }
    }

    @Override
    public void onAdFailed(String errCode) {
        AdLog.debug(TAG, "onAdFailed -> reason= " + errCode);
        // Clearing requesting lets the next showRewardAd start a fresh load; the statistics get
        // code 0, while the listener gets the reason text.
        requesting = false;
        AdStatistics.reportAdResult(context, adConfig, posId, false, 0);
        if (loadRewardListener != null) {
            loadRewardListener.onError(errCode);
        }
    }

    @Override
    public void onDestroy() {
        AdLog.debug(TAG, "onDestroy ->");
        // Only the references are dropped; no method is called on the ad object. Later callbacks
        // find a null listener and only report statistics.
        if (rewardVideoAd != null) {
            rewardVideoAd = null;
        }
        loadRewardListener = null;
    }

    @Override
    public void onResume() {
        AdLog.debug(TAG, "onResume ->");
        // onResume and onPause are forwarded to the current ad object, if there is one.
        if (rewardVideoAd != null) {
            rewardVideoAd.resume();
        }
    }

    @Override
    public void onPause() {
        AdLog.debug(TAG, "onPause ->");
        if (rewardVideoAd != null) {
            rewardVideoAd.pause();
        }
    }
}
