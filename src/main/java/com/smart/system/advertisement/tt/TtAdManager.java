/*
 * Routes splash, feed, interstitial, banner and reward requests to a per-kind TT loader. A request
 * passes only if the SDK classes are present, the config's kind and ad mode are accepted, and, on
 * some paths, the context is an Activity. Each private helper first initialises the SDK through
 * TtSdkHelper, then reuses the loader cached under the config's seat id if it has the right class,
 * or builds and caches a new one. Rejections go to the base class's error notifiers: e100 when the
 * SDK is absent, e101 when an Activity is required, e102 when the kind or mode does not match.
 * destroyAd, pauseAd and resumeAd look up the same map with the id they get and forward the
 * lifecycle call.
 */
package com.smart.system.advertisement.tt;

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

public class TtAdManager extends BaseAdManager {
    /**
     * volatile, so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile TtAdManager instance;
    /**
     * Evaluated once, when the singleton is constructed, so the class probe runs only once.
     */
    private boolean mIsSupportTTSdk = isTtSdkAvailable();
    /**
     * Loader cache keyed by seat id. Keys are held weakly, so an entry can vanish once its key
     * string is no longer strongly reachable; the next lookup then misses and a new loader is
     * built. A cached loader of another class under the same key is overwritten.
     */
    private Map<String,AdCallback> adsById = new WeakHashMap<>();

    private TtAdManager() {
        AdLog.debug("TTAdManager", "mIsSupportTTSdk = " + mIsSupportTTSdk);
    }

    public static TtAdManager getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both saw null from building two instances.
        if (instance == null) {
            synchronized (TtAdManager.class) {
                if (instance == null) {
                    instance = new TtAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * 加载激励视频
     */
    private void loadRewardAd(Activity activity, String adId, AdConfig adInfo, JJAdManager.LoadRewardListener listener) {
        // Only the first init in the process takes effect, so this appId matters only if no
        // earlier request initialised the SDK.
        TtSdkHelper.init(activity, adInfo.appId, this.appId);
        TtRewardAd ad = null;
        // Reuse applies only when the cached object is a TtRewardAd; anything else under this seat
        // id is replaced.
        AdCallback callback = adsById.get(adInfo.seatId);
        if (callback instanceof TtRewardAd) {
            ad = (TtRewardAd) callback;
        } else {
            ad = new TtRewardAd(activity);
            adsById.put(adInfo.seatId, ad);
        }
        ad.showRewardAd(activity, adId, adInfo, listener);
    }

    private void loadNativeBannerAd(JJAdManager.AdEventListener listener,String adId,Activity context, AdConfig adInfo) {
        // The SDK gets the application context, while the loader itself is given the Activity.
        TtSdkHelper.init(context.getApplicationContext(), adInfo.appId, this.appId);
        TtNativeBannerAd ad =null;
        AdCallback callback = adsById.get(adInfo.seatId);
        if(callback instanceof  TtNativeBannerAd){
            ad = (TtNativeBannerAd) callback;
        }else {
            ad = new TtNativeBannerAd(context);
            adsById.put(adInfo.seatId,ad);
        }
        ad.loadBannerAd(context,adId,adInfo,listener);
    }

    private void loadExpressBannerAd(JJAdManager.AdEventListener listener,String adId, Activity context, AdConfig adInfo, AdPosition adPosition) {
        TtSdkHelper.init(context.getApplicationContext(), adInfo.appId, this.appId);
        TtExpressBannerAd ad = null;
        AdCallback callback = adsById.get(adInfo.seatId);
        if(callback instanceof TtExpressBannerAd){
            ad = (TtExpressBannerAd) callback;
        }else {
            ad = new TtExpressBannerAd(context);
            adsById.put(adInfo.seatId,ad);
        }

        ad.loadExpressAd(context,adId,adInfo,listener, adPosition);
    }

    /**
     * 加载banner广告
     */
    private void loadBannerAd(JJAdManager.AdEventListener listener,String adId,Context context, AdConfig adInfo){
        TtSdkHelper.init(context.getApplicationContext(), adInfo.appId, this.appId);
        TtBannerAdLoader ad =null;
        AdCallback callback = adsById.get(adInfo.seatId);
        if(callback instanceof TtBannerAdLoader){
            ad = (TtBannerAdLoader) callback;
        }else {
            ad = new TtBannerAdLoader(context);
            adsById.put(adInfo.seatId,ad);
        }
        ad.loadBannerAd(context,adId,adInfo,listener);
    }

    /**
     * 加载插屏广告
     */
    private void loadInterstitialAd(String adId, JJAdManager.AdEventListener listener,Context context,AdConfig adInfo){
        TtSdkHelper.init(context,adInfo.appId,this.appId);
        TtInteractionAd ad =null;
        AdCallback callback = adsById.get(adInfo.seatId);
        if(callback instanceof TtInteractionAd){
            ad = (TtInteractionAd) callback;
        }else {
            ad = new TtInteractionAd(context);
            adsById.put(adInfo.seatId,ad);
        }
        ad.loadInteractionAd(adId,context, adInfo,listener);
    }

    /**
     * 加载信息流，自渲染
     */
    private void loadNativeFeedAd(String adId,String seatId,int adCount,boolean isBlack,final JJAdManager.ADUnifiedListener listener,Context context, AdConfig adInfo){
        TtSdkHelper.init(context, adInfo.appId, this.appId);
        FeedAdLoader ad =null;
        // Looked up by the seatId parameter but stored under adInfo.seatId; loadFeedAdView passes
        // adInfo.seatId for both, so they match.
        AdCallback callback = adsById.get(seatId);
        if(callback instanceof FeedAdLoader){
            ad = (FeedAdLoader)callback;
        }else {
            ad = new FeedAdLoader(context);
            adsById.put(adInfo.seatId,ad);
        }
        ad.loadListAd(context,adId,adCount, adInfo, isBlack, listener);
    }

    /**
     * 加载信息流，模板渲染
     */
    private void loadExpressFeedAd(String adId,String seatId, int adCount, boolean isBlack, final JJAdManager.ADUnifiedListener listener, Context context, AdConfig adInfo, AdPosition adPosition) {
        TtSdkHelper.init(context, adInfo.appId, this.appId);
        ExpressFeedAdLoader ad =null;
        AdCallback callback = adsById.get(seatId);
        if(callback instanceof ExpressFeedAdLoader){
            ad =(ExpressFeedAdLoader)callback;
        }else {
            ad = new ExpressFeedAdLoader(context);
            adsById.put(adInfo.seatId,ad);
        }
        ad.loadExpressListAd(context,adId, adCount, adInfo, isBlack, listener, adPosition);
    }


    /**
     * Returns the instance without creating it, so it is null until getInstance has run.
     */
    public static TtAdManager peekInstance() {
        return instance;
    }

    /**
     * Probes by class name so the manager can exist without the TT SDK packaged; with the class
     * missing, load methods report e100 once their earlier checks pass.
     */
    private boolean isTtSdkAvailable() {
        try {
            Class.forName("com.bytedance.sdk.openadsdk.TTAdSdk");
            return true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void showSplashAd(Activity activity, String adid, ViewGroup container, AdConfig adInfo, JJAdManager.LoadSplashListener listener, boolean finishOnJump) {
        AdLog.debug("TTAdManager", "showSplashAd -> TT");
        String errCode = null;
        if (isSplashAd(adInfo)) {
            if (mIsSupportTTSdk) {
                TtSplashAdLoader ad =null;
                AdCallback callback = adsById.get(adInfo.seatId);
                // Initialising before a TtSplashAdLoader is constructed is required: its
                // constructor calls TtSdkHelper.getAdManager, which throws SecurityException if
                // the SDK was never initialised.
                TtSdkHelper.init(activity, adInfo.appId, this.appId);
                if(callback instanceof TtSplashAdLoader){
                    ad = (TtSplashAdLoader) callback;
                }else {
                    ad = new TtSplashAdLoader(activity);
                    adsById.put(adInfo.seatId,ad);
                }
                // Load timeout in milliseconds, handed to the SDK's splash load.
                int adShowMaxTimeout = 4000;
                // Returns as soon as the asynchronous load starts; results arrive through
                // SplashLoadCallback.
                ad.loadSplashAd(activity, adid, adInfo, container, listener, adShowMaxTimeout, finishOnJump);
                return;
            } else {
                errCode = "e100";
            }
        } else {
            errCode = "e102";
        }
        handleSplashError(activity, listener, errCode);
    }

    @Override
    public void loadFeedAdView(Context context, String adId, AdConfig adInfo, int adCount, boolean isBlack, JJAdManager.ADUnifiedListener listener, AdPosition adPosition) {
        AdLog.debug("TTAdManager", "getFeedAdView -> TT");
        String errCode = null;
        if (isFeedAd(adInfo)) {
            if (!mIsSupportTTSdk) {
                errCode = "e100";
            } else {
                // Mode 2 goes to ExpressFeedAdLoader, mode 3 to FeedAdLoader, and any other mode
                // ends in e102.
                if (adInfo.getAdMode() == 2) {
                    AdLog.debug("TTAdManager", "EXPRESS ->");
                    loadExpressFeedAd(adId,adInfo.seatId, adCount, isBlack,listener,context, adInfo,adPosition);
                    return;
                } else if (adInfo.getAdMode() == 3) {
                    AdLog.debug("TTAdManager", "NATIVE ->");
                    loadNativeFeedAd(adId,adInfo.seatId, adCount, isBlack, listener,context, adInfo);
                    return;
                } else {
                    errCode = "e102";
                }
            }
        } else {
            errCode = "e102";
        }
        notifyFeedAdError(listener, errCode);
    }

    @Override
    public void loadInterstitialAd(Context context, String adId, AdConfig adInfo, JJAdManager.AdEventListener listener) {
        AdLog.debug("TTAdManager", "getInterstitialAdView -> TT");
        String errCode = null;
        if (isInterstitialAd(adInfo)) {
            if (mIsSupportTTSdk) {
                loadInterstitialAd(adId,listener, context,adInfo);
                return;
            } else {
                errCode = "e100";
            }
        } else {
            errCode = "e102";
        }
        notifyInterstitialAdError(listener, errCode);
    }

    @Override
    public void loadInterstitialAdWithPosition(Context context, String adId, AdConfig adInfo, JJAdManager.AdEventListener listener, AdPosition adPosition) {
        AdLog.debug("TTAdManager", "getBannerAdView -> TT");
        String errCode = null;
        // Checked before the kind check, so a non-Activity context gives e101 even for a
        // non-banner config, reported through the banner notifier.
        if (!(context instanceof Activity)) {
            errCode = "e101";
            notifyBannerAdError(listener, errCode);
            return;
        }

        Activity ctx = (Activity) context;
        if (isBannerAd(adInfo)) {
            if (mIsSupportTTSdk) {
                // Mode 4 goes to TtBannerAdLoader, 2 to TtExpressBannerAd and 3 to
                // TtNativeBannerAd; only mode 2 uses adPosition, and other modes give e102.
                if (adInfo.getAdMode() == 4) {
                    loadBannerAd(listener,adId, ctx, adInfo);
                    return;
                } else if (adInfo.getAdMode() == 2) {
                    loadExpressBannerAd(listener,adId, ctx, adInfo,adPosition);
                    return;
                } else if (adInfo.getAdMode() == 3) {
                    loadNativeBannerAd(listener,adId, ctx, adInfo);
                    return;
                } else {
                    errCode = "e102";
                }
            } else {
                errCode = "e100";
            }
        } else {
            errCode = "e102";
        }
        notifyBannerAdError(listener, errCode);
    }

    @Override
    public void loadRewardAd(Context context, final String adId, AdConfig adInfo, JJAdManager.LoadRewardListener listener) {
        AdLog.debug("TTAdManager", "showRewardAd -> TT");

        String errCode = null;
        // As with the banner path, the Activity check comes first and yields e101.
        if (!(context instanceof Activity)) {
            errCode = "e101";
            notifyRewardAdError(listener, errCode);
            return;
        }

        Activity ctx = (Activity) context;
        if (isRewardAd(adInfo)) {
            if (mIsSupportTTSdk) {
                // Only ad mode 6 is loaded; a reward config with any other mode gets e102.
                if (adInfo.getAdMode() == 6) {
                    loadRewardAd(ctx, adId, adInfo, listener);
                    return;
                } else {
                    errCode = "e102";
                }
            } else {
                errCode = "e100";
            }
        } else {
            errCode = "e102";
        }
        notifyRewardAdError(listener, errCode);
    }

    @Override
    public void destroyAd(String adId) {
        AdLog.debug("TTAdManager", "onDestroy adId= " + adId);

        // onDestroy releases the loader's resources, and removing the entry makes the next request
        // build a new loader.
        AdCallback ad = adsById.get(adId);
        // An unknown id is ignored. The load methods key the map by seat id, so only a seat id
        // given here finds a loader.
        if (ad != null) {
            ad.onDestroy();
            adsById.remove(adId);
        }
    }

    @Override
    public void pauseAd(String adId) {
        AdLog.debug("TTAdManager", "onPause adId= " + adId);

        // For a splash loader this blocks SDK-triggered jumps until the next resumeAd.
        AdCallback ad = adsById.get(adId);
        if (ad != null) {
            ad.onPause();
        }
    }

    @Override
    public void resumeAd(String adId) {
        AdLog.debug("TTAdManager", "onResume adId= " + adId);
        AdCallback ad = adsById.get(adId);

        if (ad != null) {
            // For a splash loader, onResume jumps to the host if pauseAd has run onPause.
            ad.onResume();
        }
    }

}
