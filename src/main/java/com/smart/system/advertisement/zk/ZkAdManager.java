/*
 * A lazily created singleton that serves splash ads through ZkSplashAd objects kept per position
 * id, and forwards destroy, pause and resume to them by the same id. Whether the SDK is usable is
 * decided once, in the constructor, and a false result makes every splash request fail at once.
 * Feed, interstitial and banner loads only check the config type and report an error on a
 * mismatch; reward loads always report an error.
 */
package com.smart.system.advertisement.zk;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.smart.system.advertisement.AdCallback;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.factory.BaseAdManager;
import com.smart.system.advertisement.log.AdLog;

import java.util.Map;
import java.util.WeakHashMap;

public final class ZkAdManager extends BaseAdManager {

    /**
     * With weak keys, an entry can disappear once its position-id string is no longer strongly
     * referenced elsewhere. A later lookup then misses, so showSplashAd creates a new ZkSplashAd
     * and lifecycle calls for that id do nothing.
     */
    private Map<String, AdCallback> adMap = new WeakHashMap<>();

    private static volatile ZkAdManager instance;
    // 是否可以调用Zk的SDK
    private boolean supportZkSdk = false;

    /**
     * Uses double-checked locking. The volatile field lets the unlocked first check see a fully
     * built instance, and the locked second check stops two threads from both constructing one.
     */
    public static ZkAdManager getInstance() {
        if (instance == null) {
            synchronized (ZkAdManager.class) {
                if (instance == null) {
                    instance = new ZkAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null if getInstance has never run, so callers can reach the manager without creating
     * it.
     */
    public static ZkAdManager getExistingInstance() {
        return instance;
    }

    private ZkAdManager() {
        supportZkSdk = checkSdkSupport();
        AdLog.debug("ZKAdManager", "mIsSupportZKSdk = " + supportZkSdk);
    }

    private boolean checkSdkSupport() {
        boolean result = false;
        // Class.forName throws ClassNotFoundException when the named class cannot be loaded, which
        // leaves the result false; only the once-run constructor calls this.
        try {
            Class.forName("");
            result = true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 显示开屏广告
     */
    @Override
    public void showSplashAd(Activity context, String fromId, ViewGroup container, AdConfig adConfig, JJAdManager.LoadSplashListener adListener, boolean finishOnJump) {
        AdLog.debug("ZKAdManager", "showSplashAd -> ZK");
        // Both failure paths return before any ZkSplashAd is created or stored.
        if (!isSplashAd(adConfig)) {
            handleSplashError(context, adListener, "");
            return;
        }

        if (!supportZkSdk) {
            handleSplashError(context, adListener, "");
            return;
        }

        ZkSplashAd zkSplashAd;
        // Reuses the ZkSplashAd already stored for this position; any other callback type under
        // that key is replaced by a new ZkSplashAd.
        AdCallback adCallback = adMap.get(adConfig.getPosId());
        if (adCallback instanceof ZkSplashAd) {
            zkSplashAd = (ZkSplashAd) adCallback;
        } else {
            zkSplashAd = new ZkSplashAd();
            adMap.put(adConfig.posId, zkSplashAd);
        }
        zkSplashAd.showSplash(context, container, adListener, adConfig, fromId , finishOnJump);
    }

    @Override
    public void loadFeedAdView(Context context, String fromId, AdConfig adConfig, int adCount, boolean isBlack, JJAdManager.ADUnifiedListener unifiedListener, AdPosition adPosition) {
        AdLog.debug("ZKAdManager", "getFeedAdView -> ZK");
        if (!isFeedAd(adConfig)) {
            notifyFeedAdError(unifiedListener, "");
            return;
        }

    }

    @Override
    public void loadRewardAd(Context context, String fromId, AdConfig adConfig, JJAdManager.LoadRewardListener rewardListener) {
        AdLog.debug("ZKAdManager", "showRewardAd -> ZK");
        // Every reward request fails here, whatever the config.
        notifyRewardAdError(rewardListener, "");
    }

    @Override
    public void loadInterstitialAd(Context context, String fromId, AdConfig adConfig, JJAdManager.AdEventListener listener) {
        AdLog.debug("ZKAdManager", "getInterstitialAdView -> ZK");
        if (!isInterstitialAd(adConfig)) {
            notifyInterstitialAdError(listener, "");
            return;
        }

    }

    @Override
    public void loadInterstitialAdWithPosition(Context context, String fromId, AdConfig adConfig, JJAdManager.AdEventListener listener, AdPosition adPosition) {
        AdLog.debug("ZKAdManager", "getBannerAdView -> ZK");
        if (!isBannerAd(adConfig)) {
            notifyBannerAdError(listener, "");
            return;
        }

    }

    @Override
    public void destroyAd(String posId) {
        AdLog.debug("ZKAdManager", "" + posId);
        // onDestroy runs before removal so the splash view is destroyed; an unknown id is ignored.
        AdCallback callback = adMap.get(posId);
        if (callback != null) {
            callback.onDestroy();
            adMap.remove(posId);
        }
    }

    @Override
    public void pauseAd(String posId) {
        AdLog.debug("ZKAdManager", "" + posId);
        // Passes pause to the callback stored for this id; for ZkSplashAd, pause and resume drive
        // its jump to the close intent.
        AdCallback callback = adMap.get(posId);
        if (callback != null) {
            callback.onPause();
        }
    }

    @Override
    public void resumeAd(String posId) {
        AdLog.debug("ZKAdManager", "" + posId);
        AdCallback callback = adMap.get(posId);
        if (callback != null) {
            callback.onResume();
        }
    }

}
