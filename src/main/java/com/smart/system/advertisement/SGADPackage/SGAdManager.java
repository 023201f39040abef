package com.smart.system.advertisement.SGADPackage;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.smart.system.advertisement.AdCallback;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.SGADPackage.banner.BannerAdView;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.factory.BaseAdManager;
import com.smart.system.advertisement.log.AdLog;
import com.sogou.feedads.api.AdClient;

import java.util.Map;
import java.util.WeakHashMap;

public final class SGAdManager extends BaseAdManager {
    private static final String TAG = "SGAdManager";
    private static volatile SGAdManager instance;
    private boolean sdkAvailable;
    private boolean sdkInitialized;
    private Map<String, AdCallback> adHandlers;

    private SGAdManager() {
        sdkAvailable = isSdkAvailable();
        adHandlers = new WeakHashMap<>();
        AdLog.log(TAG, sdkAvailable + "");
    }

    public static SGAdManager getInstance() {
        if (instance == null) {
            synchronized (SGAdManager.class) {
                if (instance == null) {
                    instance = new SGAdManager();
                }
            }
        }
        return instance;
    }

    public static SGAdManager getCurrentInstance() {
        return instance;
    }

    @Override
    public void destroyAd(String adid) {
        AdLog.log(TAG, adid + "");
        AdCallback ad = adHandlers.get(adid);
        if (ad != null) {
            ad.onDestroy();
            adHandlers.remove(adid);
        }
    }

    @Override
    public void pauseAd(String adid) {
        AdLog.log(TAG, adid + "");
        AdCallback ad = adHandlers.get(adid);
        if (ad != null) {
            ad.onPause();
        }
    }

    @Override
    public void resumeAd(String adid) {
        AdLog.log(TAG, adid + "");
        AdCallback ad = adHandlers.get(adid);
        if (ad != null) {
            ad.onResume();
        }
    }

    @Override
    public void showSplashAd(Activity activity, String adid, ViewGroup container, AdConfig adConfig, JJAdManager.LoadSplashListener listener, boolean ad) {
        AdLog.log(TAG, "showSplashAd -> SG");
        initSdk(activity);
        if (!sdkInitialized) {
            handleSplashError(activity, listener, "");
            return;
        }
        if (isSplashAd(adConfig)) {
            if (sdkAvailable) {
                AdCallback ad1;
                SGSplashAd sgAd;
                ad1 = adHandlers.get(adConfig.adId);
                if (ad1 instanceof SGSplashAd) {
                    sgAd = (SGSplashAd) ad1;
                } else {
                    sgAd = new SGSplashAd();
                    adHandlers.put(adConfig.adId, sgAd);
                }
                sgAd.showSplashAdView(activity, adid, adConfig, container, listener);
                return;
            }
        }
        handleSplashError(activity, listener, "");
    }

    @Override
    public void loadInterstitialAdWithPosition(Context context, String adid, AdConfig adConfig, JJAdManager.AdEventListener listener, AdPosition adPosition) {
        AdLog.log(TAG, "getBannerAdView -> SG");
        initSdk(context);
        if (!sdkInitialized) {
            notifyBannerAdError(listener, "");
            return;
        }
        if (isBannerAd(adConfig)) {
            if (sdkAvailable) {
                if (adConfig.getAdMode() == 4) {
                    loadBannerAd(context, adid, adConfig, listener);
                    return;
                }
            }
        }
        notifyBannerAdError(listener, "");
    }

    @Override
    public void loadFeedAdView(Context activity, String adid, AdConfig adConfig, int feedAdNumber, boolean needUpdateLayoutDownloadBtnTxtColor, JJAdManager.ADUnifiedListener listener, AdPosition adPosition) {
        AdLog.log(TAG, "getFeedAdView -> SG");
        initSdk(activity);
        if (!sdkInitialized) {
            notifyFeedAdError(listener, "");
            return;
        }
        if (isFeedAd(adConfig)) {
            if (sdkAvailable) {
                loadFeedAd(activity, adid, adConfig, feedAdNumber, needUpdateLayoutDownloadBtnTxtColor, listener);
                return;
            }
        }
        notifyFeedAdError(listener, "");
    }

    @Override
    public void loadInterstitialAd(Context context, String adid, AdConfig adConfig, JJAdManager.AdEventListener adEventListener) {
        notifyInterstitialAdError(adEventListener, "");
    }

    @Override
    public void loadRewardAd(Context context, String adid, AdConfig adConfig, JJAdManager.LoadRewardListener listener) {
        AdLog.log(TAG, "showRewardAd -> SG");
        notifyRewardAdError(listener, "");
    }

    private void loadFeedAd(Context activity, String adid, AdConfig adConfig, int feedAdNumber, boolean needUpdateLayoutDownloadBtnTxtColor, JJAdManager.ADUnifiedListener adUnifiedListener) {
        AdCallback ad = adHandlers.get(adConfig.adId);
        SGFeedAd SGFeedAd = null;
        if (ad instanceof SGFeedAd) {
            SGFeedAd = (SGFeedAd) ad;
        } else {
            SGFeedAd = new SGFeedAd(adConfig, adid, needUpdateLayoutDownloadBtnTxtColor);
            adHandlers.put(adConfig.adId, SGFeedAd);

        }
        SGFeedAd.showFeedAd(activity, feedAdNumber, adUnifiedListener);
    }

    private void loadBannerAd(Context context, String adid, AdConfig adConfig, JJAdManager.AdEventListener listener) {
        AdCallback ad = adHandlers.get(adConfig.adId);
        SGBannerAd BannerAd = null;
        if (ad instanceof SGBannerAd) {
            BannerAd = (SGBannerAd) ad;
        } else {
            BannerAd = new SGBannerAd();
            adHandlers.put(adConfig.adId, BannerAd);
        }
        BannerAdView ad1 = new BannerAdView(context, adConfig, adid, listener);
        ad1.setVisibility(View.GONE);
        BannerAd.showBannerView(context, adid, adConfig, ad1, listener);
    }

    private boolean isSdkAvailable() {
        try {
            Class.forName("com.sogou.feedads.api.AdClient");
            return true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void initSdk(Context context) {
        if (sdkAvailable && !sdkInitialized) {
            AdClient.init(context.getApplicationContext());
            sdkInitialized = true;
            AdLog.log(TAG, "SGAdManager init sg sdk");
        }
    }
}
