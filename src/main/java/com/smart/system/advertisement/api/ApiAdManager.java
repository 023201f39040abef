/*
 * Serves as the API-backed ad source behind BaseAdManager, reached through a lazily created
 * singleton. Feed and banner requests reuse or create one loader per adConfig.placementId, kept in
 * a WeakHashMap, and each loader then fetches and delivers its ads on its own. Splash,
 * interstitial and reward requests are answered with an error right away. destroyAd, pauseAd and
 * resumeAd forward lifecycle calls to the loader stored under the given key, and destroyAd also
 * drops that loader from the map.
 */
package com.smart.system.advertisement.api;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.smart.system.advertisement.AdCallback;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.factory.BaseAdManager;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.log.AdLog;

import java.util.Map;
import java.util.WeakHashMap;

public final class ApiAdManager extends BaseAdManager {
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance to
	 * other threads.
	 */
	private static volatile ApiAdManager instance = null;
	/**
	 * WeakHashMap holds its String keys weakly, so an entry can disappear once nothing else
	 * strongly references that key string. The map itself is not synchronized.
	 */
	private Map<String, AdCallback> loaders = new WeakHashMap<>();

	private ApiAdManager() {

	}

	// ApiAdManager是否初始化过。
	public static ApiAdManager peekInstance() {
		// Returns null if getInstance has never run, and never creates an instance.
		return instance;
	}

	public static ApiAdManager getInstance() {
		if (instance == null) {
			synchronized (ApiAdManager.class) {
				if (instance == null) {
					instance = new ApiAdManager();
				}
			}
		}
		return instance;
	}

	@Override
	public void showSplashAd(Activity activity, String from, ViewGroup viewGroup, AdConfig adConfig, JJAdManager.LoadSplashListener adEventListener, boolean hasInfo) {
		AdLog.log("ApiAdManager","showSplashAd -> API");
		// No API splash request is made, and the listener always goes through the splash error
		// path.
		handleSplashError(activity,adEventListener,isSplashAd(adConfig) ? "" : "");
	}

	@Override
	public void loadFeedAdView( Context context, String idFrom, AdConfig adConfig,int count, boolean b,JJAdManager.ADUnifiedListener listener, AdPosition adPosition) {
		AdLog.log("ApiAdManager","getFeedAdView -> API");
		if (isFeedAd(adConfig)) {
			AdCallback adLoader = loaders.get(adConfig.placementId);
			ApiFeedLoader apiFeedLoader;
			// A loader of another type stored under the same placementId, such as a banner loader,
			// is replaced by a new feed loader.
			if(adLoader instanceof ApiFeedLoader){
				apiFeedLoader = (ApiFeedLoader) adLoader;
			}else {
				apiFeedLoader = new ApiFeedLoader();
				loaders.put(adConfig.placementId,apiFeedLoader);
			}
			apiFeedLoader.loadFeed(context,adConfig,idFrom,listener);
		} else {
			notifyFeedAdError(listener, "");
		}
	}

	@Override
	public void loadInterstitialAd( Context context, String idFrom,AdConfig adConfig, JJAdManager.AdEventListener listener) {
		AdLog.log("ApiAdManager","getInterstitialAdView -> API");
		notifyInterstitialAdError(listener, isInterstitialAd(adConfig) ? "" : "");
	}

	@Override
	public void loadInterstitialAdWithPosition(Context context, String idFrom, AdConfig adConfig, JJAdManager.AdEventListener listener, AdPosition adPosition) {
		AdLog.log("ApiAdManager","getBannerAdView -> API");
		// Despite the method name, this path serves banner ads: it checks isBannerAd and loads
		// through ApiBannerLoader.
		if (isBannerAd(adConfig)) {
			AdCallback adLoader = loaders.get(adConfig.placementId);
			ApiBannerLoader apiBannerLoader;
			if(adLoader instanceof  ApiBannerLoader){
				apiBannerLoader = (ApiBannerLoader) adLoader;
			}else {
				apiBannerLoader =  new ApiBannerLoader();
				loaders.put(adConfig.placementId,apiBannerLoader);
			}
			apiBannerLoader.loadBanner(context,adConfig,idFrom,listener);
		} else {
			notifyBannerAdError(listener, "");
		}
	}

	@Override
	public void loadRewardAd(Context context, String idFrom, AdConfig adConfig, JJAdManager.LoadRewardListener loadRewardListener) {
		AdLog.log("ApiAdManager","showRewardAd -> API");
		notifyRewardAdError(loadRewardListener, isRewardAd(adConfig) ? "" : "");
	}

	@Override
	public void destroyAd(String idFrom) {
		AdLog.log("ApiAdManager",""+idFrom);
		// Looks up the loader stored under this exact key, and when there is none the call only
		// logs.
		AdCallback adCallback = loaders.get(idFrom);
		if(adCallback!=null){
			adCallback.onDestroy();
			// Removing the loader after onDestroy means the next load for this key creates a fresh
			// loader.
			loaders.remove(idFrom);
		}
	}

	@Override
	public void pauseAd(String idFrom) {
		AdLog.log("ApiAdManager",""+idFrom);
		AdCallback adCallback = loaders.get(idFrom);
		if(adCallback!=null){
			adCallback.onPause();
		}
	}

	@Override
	public void resumeAd(String idFrom) {
		AdLog.log("ApiAdManager",""+idFrom);
		AdCallback adCallback = loaders.get(idFrom);
		if(adCallback!=null){
			adCallback.onResume();
		}
	}
}
