/*
 * Hosts a Cocos game in an activity. It inflates the game layout into the given root and registers
 * itself with the JS bridge and the network listener. Until the user is authorized, it withholds
 * JS readiness and the upgrade check. JS calls arrive through the public methods, which drive ads,
 * analytics, WeChat auth, subscribe and share, and the browser and settings screens. Results go
 * back through JsEvaluator, usually tagged with the caller's seed. The welcome view stays until
 * the upgrade check has started and then either loading has ended or authorization arrives.
 */
package com.smart.game.cocos2dx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.smart.game.ad.BannerAdWrapper;
import com.smart.game.ad.FeedAdWrapper;
import com.smart.game.ad.RewardAdWrapper;
import com.smart.game.ad.SplashAdWrapper;
import com.smart.game.analytics.AnalyticsEvents;
import com.smart.game.cocos2dx.bridge.JavaScriptToJavaBridge;
import com.smart.game.cocos2dx.bridge.JsEvaluator;
import com.smart.game.hulumanor.R;
import com.smart.game.hulumanor.wxapi.SendMessageCallback;
import com.smart.game.hulumanor.wxapi.SubscribeMessageCallback;
import com.smart.game.hulumanor.wxapi.WXAuthCallback;
import com.smart.game.hulumanor.wxapi.WeChatHelper;
import com.smart.game.login.LoginManager;
import com.smart.system.statistics.listener.NetworkChangeListener;
import com.smart.system.statistics.upload.NetworkChangeManager;
import com.smart.system.statistics.util.NetworkUtils;
import com.smart.system.statistics.util.UserAgentUtil;
import com.smart.game.task.MainThread;
import com.smart.system.advertisement.JJAdManager;
import com.evbeto.appupgrade.impl.MyUpgrade;
import com.evbeto.appupgrade.sdk.utils.CommonUtils;

import java.util.ArrayList;

/**
 * Connects the Cocos layout, the JS bridge, ads, WeChat, analytics and app upgrade. The host
 * activity forwards its lifecycle through onResume, onPause, onNewIntent and onDestroy.
 */
public class CocosGameManager implements NetworkChangeListener {
	
	/**
	 * Chooses the splash-ad threshold: 30 s when true, 90 s otherwise. It is reset by onPause and
	 * set again by the constructor and onNewIntent.
	 */
	private boolean isFirstResume = false;

	private ViewGroup bannerLayout;
	private ViewGroup welcomeLayout;
	private ViewGroup loginLayout;
	private ViewGroup splashLayout;
	private ViewGroup cocosLayout;
	private TextView progressText;
	
	private UserAuthManager startupChecker;
	private LoginManager loginManager;
	
	private Activity activity;
	/**
	 * Set by startUpgradeCheck before it posts the upgrade work. While it is false,
	 * removeWelcomeView does nothing, so the welcome screen and its progress text stay up until
	 * authorization has led there.
	 */
	private boolean upgradeStarted = false;
	/**
	 * Ad ids seen by any prepare or show call, kept free of duplicates by the contains checks. The
	 * whole list goes to JJAdManager on resume, pause and destroy.
	 */
	private ArrayList<String> adPlacements = new ArrayList<String>();
	/**
	 * Zero until the first onPause. On the first onResume the gap to the current time is far above
	 * either threshold, so the splash ad is shown if the user is authorized.
	 */
	private long lastPauseTime = 0;
	/**
	 * Null until setManagerListener is called; until then the notify methods do nothing.
	 */
	private ManagerListener managerListener;

    /**
     * Receives the results passed to notifyBoolResult and notifyStringResult; the list form
     * carries the comma-separated parts.
     */
    public interface ManagerListener {
        public void onResult(boolean success);
        public void onResultList(boolean success, String[] msg);
    }

	
	/**
	 * Views are looked up in the inflated layout before it is attached. progressText comes from
	 * the welcome layout, so updateProgress works only until the welcome view is removed.
	 */
	public CocosGameManager(final Activity activity, ViewGroup rootLayout) {
		
		JavaScriptToJavaBridge.setCocosGameManager(this);
		
		NetworkChangeManager.getInstance().register(activity);
		NetworkChangeManager.getInstance().addListeners(this);
		// The connectivity receiver is shared with the statistics SDK and already registered, so the
		// sticky broadcast of the current state has gone by: take that state here.
		onNetworkChanged(activity, NetworkUtils.isNetworkAvailable(activity));
		
		this.activity = activity;
		
		cocosLayout = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.cocos_game_layout, null);
		
		bannerLayout = cocosLayout.findViewById(R.id.banner_layout);
		loginLayout = cocosLayout.findViewById(R.id.login_layout);
		splashLayout = cocosLayout.findViewById(R.id.splash_layout);
		welcomeLayout = cocosLayout.findViewById(R.id.welcome_layout);
		progressText = welcomeLayout.findViewById(R.id.progress);

		rootLayout.addView(cocosLayout);
		
		loginManager = new LoginManager(this.activity);

		startupChecker = new UserAuthManager(this.activity);
		
		isFirstResume = true;
		
		// When already authorized, JS is marked ready and the upgrade check starts at once, but
		// the welcome view waits for onLoadEnd. Otherwise the same two steps run in onAuthorized,
		// which then also tries to remove the welcome view, since loading may already have ended.
		if (startupChecker.isAuthorized()) {
			
			JsEvaluator.setSdkReady(true);
			
			startUpgradeCheck(activity);
			
		} else {
			
			startupChecker.requestAuthorization(
				new UserAuthManager.AuthCallback() {
					@Override
					public void onAuthorized() {
						
						JsEvaluator.setSdkReady(true);
							
						startUpgradeCheck(activity);
						
						removeWelcomeView();
					}

					@Override
					public void onDenied(String message) {
						// A denial closes the host activity; nothing else is torn down here.
						finishActivity();
					}
				});
			
		}
		
	}
	
	// Shows the splash ad only when the app was paused for longer than the given time.
	private void maybeShowSplashAd(long minPauseMillis) {
		
		if (startupChecker.isAuthorized()) {
			
			long currentTime = System.currentTimeMillis();
			
			// Math.abs keeps the gap positive even if the clock moved back. Example: the app was
			// paused 45 s earlier. After a new intent the threshold is 30 s, so the ad shows; with
			// the usual 90 s it does not.
			if (Math.abs(currentTime - lastPauseTime) > minPauseMillis) {
				
				SplashAdWrapper.getInstance(activity).show(activity, splashLayout);
			}
			
		}
		
	}
	
	/**
	 * Dismisses a visible login view and sends the version code, version name and user agent to
	 * JS. It then marks the upgrade as started and posts the upgrade setup and version check to
	 * the main thread.
	 */
	private void startUpgradeCheck(Activity activity) {

		if (loginManager.isShowing()) {
			loginManager.dismiss();
		}
		
		JsEvaluator.initWithAppInfo(
				CommonUtils.getVersionCode(this.activity),
				CommonUtils.getVersionName(this.activity),
				UserAgentUtil.getUserAgent(this.activity));

		upgradeStarted = true;
		
		MainThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				MyUpgrade.getInstance().init(CocosGameManager.this.activity);
				MyUpgrade.getInstance().setIsIncUpgrade(true);
				try {
					// A failed package lookup or missing manifest meta-data throws here. The
					// exception is caught and logged, the channel is left unset, and the version
					// check below still runs.
					ApplicationInfo appInfo = CocosGameManager.this.activity.getPackageManager().getApplicationInfo(CocosGameManager.this.activity.getPackageName(), PackageManager.GET_META_DATA);
					String channelCode = appInfo.metaData.getString("channel");
					MyUpgrade.getInstance().setChannel(channelCode);
				} catch (Exception e) {
					e.printStackTrace();
				}
				MyUpgrade.getInstance().checVersion();
			}
		});
	}
	
	/**
	 * Shows the loading overlay that isOverlayShowing reports. Paired with hideLoadingOverlay in every
	 * callback of the video, auth and share calls.
	 */
	private void showLoadingOverlay() {
		
		MainThread.getInstance().post(new Runnable(){
			@Override
			public void run() {
				LoadingOverlay.getInstance(activity).show(cocosLayout);
			}
		});
		
	}
	
	/**
	 * Posted to the same main-thread queue as the show, so a hide issued after a show runs after
	 * it rather than before.
	 */
	private void hideLoadingOverlay() {
		
		MainThread.getInstance().post(new Runnable(){
			@Override
			public void run() {
				LoadingOverlay.getInstance(activity).hide();
			}
		});
		
	}
	
	/**
	 * Detaches the welcome view and nulls it and progressText, so later calls and updateProgress
	 * do nothing. The first call made after upgradeStarted is set, from onLoadEnd or onAuthorized,
	 * does the work.
	 */
	private void removeWelcomeView() {
		if (welcomeLayout != null && upgradeStarted) {
			cocosLayout.removeView(welcomeLayout);
	        welcomeLayout = null;
		    progressText = null;
		}
	}
	
	public void onResume() {
		
		// isFirstResume is read before onPause clears it, so the first resume after launch or a
		// new intent uses the shorter 30 s threshold.
		maybeShowSplashAd(isFirstResume ? 30 * 1000 : 90 * 1000);
		
		JJAdManager.getInstance().onResume(adPlacements);
		
		// Clears any loading overlay still up when the activity returns, whether or not the
		// callback that would hide it has run.
		hideLoadingOverlay();
		
		if (!NetworkUtils.isNetworkAvailable(activity)) {
            Toast.makeText(activity, "网络不可用，请检查网络设置。", Toast.LENGTH_SHORT).show();
		}

        WeChatHelper.getInstance(activity).onResume();
	}
	
	public void onPause() {
		
		// Stored for the next onResume, which compares it with the current time to decide on the
		// splash ad.
		lastPauseTime = System.currentTimeMillis();
		
		isFirstResume = false;
		
		JJAdManager.getInstance().onPause(adPlacements);

        WeChatHelper.getInstance(activity).onPause();
	}
	
	public void onLoadStart() {
		Log.d("CocosGameManager", "onLoadStart");
	}

	public void onLoadEnd() {
		Log.d("CocosGameManager", "onLoadEnd");
		removeWelcomeView();
	}
	
	/**
	 * Gives a truncated integer percent: size 37 of maxSize 200 gives 3700 / 200 = 18%. maxSize
	 * must be nonzero, and size * 100 must fit in an int. The call is ignored once the welcome
	 * view is gone.
	 */
	public void updateProgress(int size, int maxSize) {
		if (progressText != null) {
			progressText.setText((size * 100) / maxSize + "%");
		}
	}
	
	/**
	 * Called once from the constructor with the current state, then by NetworkChangeManager on
	 * changes. Each call forwards the flag to JS.
	 */
	@Override
	public void onNetworkChanged(Context context, boolean enabled) {
		JsEvaluator.onNetworkStateChanged(enabled);
	}

	public void onNewIntent(Intent intent) {
		// Makes the next onResume use the 30 s splash threshold.
		isFirstResume = true;
	}
	
	public void logStat(String eventId, String label) {
		AnalyticsEvents.onEventWithLabel(activity, eventId, label);
	}
	
	public void logSimple(String eventId) {
		AnalyticsEvents.onEvent(activity, eventId);
	}
	
	public void logStatWithDetail(String eventId, String detail) {
		AnalyticsEvents.onEventMap(activity, eventId, detail);
	}

	public void logEvent(String eventId, String id, int count) {
		AnalyticsEvents.onEventValue(activity, eventId, id, count);
	}
	
	/**
	 * Each placement is keyed by adId here and in the three methods below, so it is covered by
	 * the lifecycle calls on adPlacements.
	 */
	public void prepareFeedAd(String appId, String adId, int width, int height, boolean useBackground) {
		if (!adPlacements.contains(adId)) {
			adPlacements.add(adId);
		}
		FeedAdWrapper.getInstance(activity).preload(appId, adId, width, height, useBackground);
	}
	
	public void prepareBannerAd(String appId, String adId, int width, int height, boolean useBackground) {
		if (!adPlacements.contains(adId)) {
			adPlacements.add(adId);
		}
		BannerAdWrapper.getInstance(activity).preload(appId, adId, width, height, useBackground);
	}
	
	public void hideFeedAd() {
		FeedAdWrapper.getInstance(activity).hide();
	}
	
	public void hideBannerAd() {
		BannerAdWrapper.getInstance(activity).hide();
	}
	
	public void showFeedAd(final String appId, final String adId, final int width, final int height, final boolean alignBottom, final int verticalMargin, final boolean useBackground) {
		
		if (!adPlacements.contains(adId)) {
			adPlacements.add(adId);
		}
		// Feed and banner ads are both shown inside bannerLayout.
		FeedAdWrapper.getInstance(activity).show(bannerLayout, appId, adId, width, height, alignBottom, verticalMargin, useBackground);
	}
	
	public void showBannerAd(final String appId, final String adId, final int width, final int height, final boolean alignBottom, final int verticalMargin, final boolean useBackground) {
		
		if (!adPlacements.contains(adId)) {
			adPlacements.add(adId);
		}
		BannerAdWrapper.getInstance(activity).show(bannerLayout, appId, adId, width, height, alignBottom, verticalMargin, useBackground);
	}
	
	public void showVideoAd(final String seed, String appId, String adId) {
		if (!adPlacements.contains(adId)) {
			adPlacements.add(adId);
		}
		
		// The overlay is hidden in both callbacks. The reward result is reported to JS with the
		// same seed that was passed in.
		showLoadingOverlay();
		
		// Each callback reports to JS first, then hides the overlay. On failure the toast is
		// posted through MainThread so it is made on the main thread, whichever thread the
		// callback runs on.
		RewardAdWrapper.getInstance().showRewardAd(seed, activity, appId, adId, new RewardAdWrapper.RewardCallback() {
			@Override
			public void onSuccess() {
				JsEvaluator.onRewardAdCallback(true, seed);
				hideLoadingOverlay();
			}

			@Override
			public void onFailure(String message) {
				JsEvaluator.onRewardAdCallback(false, seed);
				MainThread.getInstance().post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(activity,"网络连接失败，请重试",Toast.LENGTH_LONG).show();
					}
				});
				hideLoadingOverlay();
			}
		});
	}
	
	public void openBrowserWithCoins(String url, int startSeconds, int cycleSeconds, int coinsPerCycle, int maxCoins) {
		Intent browser = new Intent();
		browser.setClass(activity, BrowserActivity.class);
		// Coin extras are added only when cycleSeconds, maxCoins and coinsPerCycle are all positive;
		// startSeconds is not checked. Request code 1 is shared with openSettings.
		if (cycleSeconds > 0 && maxCoins > 0 && coinsPerCycle > 0) { 
			browser.putExtra("show_jinbi_view", true);
			browser.putExtra("start_time", startSeconds);
			browser.putExtra("cycle_time", cycleSeconds);
			browser.putExtra("per_jinbi_number", coinsPerCycle);
			browser.putExtra("max_jinbi_number", maxCoins);
		}
		browser.setData(Uri.parse(url));
		activity.startActivityForResult(browser, 1);
	}
	
	/**
	 * Success gives JS the auth code and failure gives it the error message in the same slot, both
	 * with the seed. Analytics records the request and each outcome under one event id, with the
	 * outcome as the label.
	 */
	public void sendWeChatAuth(final String seed) {
		showLoadingOverlay();
		
		AnalyticsEvents.onEventWithValues(activity, "send_auth_from_wx", "sendAuth", seed);
		
		WeChatHelper.getInstance(activity).sendAuthRequest(new WXAuthCallback() {
			@Override
			public void onAuthSuccess(String authCode) {
				AnalyticsEvents.onEventWithValues(activity, "send_auth_from_wx", "onAuthSuccess", seed);
				JsEvaluator.onAuthFromWXCallback(true, seed, authCode);
				hideLoadingOverlay();
			}

			@Override
			public void onAuthFail(final String errMsg) {
				AnalyticsEvents.onEventWithValues(activity, "send_auth_from_wx", "onAuthFail", seed, errMsg);
				JsEvaluator.onAuthFromWXCallback(false, seed, errMsg);
				hideLoadingOverlay();
				MainThread.getInstance().post(new Runnable(){
					@Override
					public void run() {
						Toast.makeText(activity, errMsg, Toast.LENGTH_LONG).show();
					}
				});
			}
		});
	}
	
	/**
	 * A failure reports an empty openID with the requested scene; a success reports the openID and
	 * the scene the callback passes back. Each path is logged with the scene in its label.
	 */
	public void subscribeWeChatMessage(final int scene) {

		AnalyticsEvents.onEventWithValues(activity, "subscribe_message_from_weixin", "subscribeMessage", "scene : " + scene);
		
		WeChatHelper.getInstance(activity).sendSubscribeRequest(scene, new SubscribeMessageCallback() {
			@Override
			public void onSubscribeFail(final String errMsg) {
				AnalyticsEvents.onEventWithValues(activity, "subscribe_message_from_weixin", "onSubscribeFail", "scene : " + scene, errMsg);
				JsEvaluator.onSubscribeMessageCallback(false, "", scene);
				hideLoadingOverlay();
				MainThread.getInstance().post(new Runnable(){
					@Override
					public void run() {
						Toast.makeText(activity, errMsg, Toast.LENGTH_LONG).show();
					}
				});
			}

			@Override
			public void onSubscribeSuccess(String openID, int scene) {
				AnalyticsEvents.onEventWithValues(activity, "subscribe_message_from_weixin", "onSubscribeMessageSuccess", "scene : " + scene);
				JsEvaluator.onSubscribeMessageCallback(true, openID, scene);
				hideLoadingOverlay();
			}
		});
	}
	
	/**
	 * JS receives only the seed and a success flag, not the error text; the error text goes to a
	 * toast instead.
	 */
	public void shareTextToWeChat(final String seed, String content) {
		showLoadingOverlay();
		
		AnalyticsEvents.onEventWithValues(activity, "share_to_wx", "shareTextToWX", seed);
		
		WeChatHelper.getInstance(activity).shareText(content, new SendMessageCallback() {
			@Override
			public void onSendMessageSuccess() {
				AnalyticsEvents.onEventWithValues(activity, "share_to_wx", "shareTextToWX_onSendMessageSuccess", seed);
				JsEvaluator.onShareToWXCallback(true, seed);
				hideLoadingOverlay();
			}

			@Override
			public void onSendMessageFail(final String errorMsg) {
				AnalyticsEvents.onEventWithValues(activity, "share_to_wx", "shareTextToWX_onSendMessageFail", seed, errorMsg);
				JsEvaluator.onShareToWXCallback(false, seed);
				hideLoadingOverlay();
				MainThread.getInstance().post(new Runnable(){
					@Override
					public void run() {
						Toast.makeText(activity, errorMsg, Toast.LENGTH_LONG).show();
					}
				});
			}
		});
	}
	
	public void shareImageToWeChat(final String seed, final String imagePath) {
		showLoadingOverlay();
		
		AnalyticsEvents.onEventWithValues(activity, "share_to_wx", "shareImageToWX", seed);
		
		// decodeFile returns null for a missing or unreadable file. The result is passed on
		// unscaled, unlike the thumbnails in the web page and mini program shares.
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
		
		WeChatHelper.getInstance(activity).shareImage(bitmap, new SendMessageCallback() {
			@Override
			public void onSendMessageSuccess() {
				AnalyticsEvents.onEventWithValues(activity, "share_to_wx", "shareImageToWX_onSendMessageSuccess", seed);
				JsEvaluator.onShareToWXCallback(true, seed);
				hideLoadingOverlay();
			}

			@Override
			public void onSendMessageFail(final String errorMsg) {
				AnalyticsEvents.onEventWithValues(activity, "share_to_wx", "shareImageToWX_onSendMessageFail", seed, errorMsg);
				JsEvaluator.onShareToWXCallback(false, seed);
				hideLoadingOverlay();
				MainThread.getInstance().post(new Runnable(){
					@Override
					public void run() {
						Toast.makeText(activity, errorMsg, Toast.LENGTH_LONG).show();
					}
				});
			}
		});
	}
	
	public void shareWebPageToWeChat(final String seed, final String webURL,
			final String title, final String description,
			String thumbImagePath) {

		Bitmap thumbImage;

		// An empty or null path falls back to the bundled share drawable. A path that does not
		// decode leaves the thumbnail null, which shareWebpage reports as a failed share.
		if (TextUtils.isEmpty(thumbImagePath)) {
			thumbImage = BitmapFactory.decodeResource(activity.getResources(),R.drawable.share);
		} else {
			thumbImage = BitmapFactory.decodeFile(thumbImagePath);
		}
		// The thumbnail is always 120x120, whatever the source aspect ratio. A source already that
		// size comes back as the same bitmap, so it is recycled only when a copy was made.
		Bitmap scaledThumbImage = thumbImage == null ? null : Bitmap.createScaledBitmap(thumbImage, 120, 120, true);
		if (thumbImage != null && scaledThumbImage != thumbImage) {
			thumbImage.recycle();
		}
		
		showLoadingOverlay();
		
		AnalyticsEvents.onEventWithValues(activity, "share_to_wx", "shareWebPageToWX", seed);
		
		WeChatHelper.getInstance(activity).shareWebpage(title, description, webURL, scaledThumbImage,new SendMessageCallback() {
			@Override
			public void onSendMessageSuccess() {
				AnalyticsEvents.onEventWithValues(activity, "share_to_wx", "shareWebPageToWX_onSendMessageSuccess", seed);
				JsEvaluator.onShareToWXCallback(true, seed);
				hideLoadingOverlay();
			}
			
			@Override
			public void onSendMessageFail(final String errorMsg) {
				AnalyticsEvents.onEventWithValues(activity, "share_to_wx", "shareWebPageToWX_onSendMessageFail", seed, errorMsg);
				JsEvaluator.onShareToWXCallback(false, seed);
				hideLoadingOverlay();
				MainThread.getInstance().post(new Runnable(){
					@Override
					public void run() {
						Toast.makeText(activity, errorMsg, Toast.LENGTH_LONG).show();
					}
				});
			}
		});
	}
	
	public void shareMiniProgramToWeChat(final String seed, final String webPageURL, final String userName,
	final String path, String thumbImagePath, final String title, final String withShareTicket) {

		Bitmap thumbImage;
		
		if (TextUtils.isEmpty(thumbImagePath)) {
			thumbImage = BitmapFactory.decodeResource(activity.getResources(),R.drawable.miniprogram_thumb_icon);
		} else {
			thumbImage = BitmapFactory.decodeFile(thumbImagePath);
		}
		
		// Mini program thumbnails are 300x300, against 120x120 for web pages; the recycle rule is
		// the same.
		Bitmap scaledThumbImage = thumbImage == null ? null : Bitmap.createScaledBitmap(thumbImage, 300, 300, true);
		if (thumbImage != null && scaledThumbImage != thumbImage) {
			thumbImage.recycle();
		}
		
		showLoadingOverlay();
		
		AnalyticsEvents.onEventWithValues(activity, "share_to_wx", "shareMiniProgramToWX", seed);
		
		// WeChatHelper sends no description and no share ticket, so withShareTicket goes unused.
		WeChatHelper.getInstance(activity).shareMiniProgram(title, null, webPageURL, scaledThumbImage, userName, path, new SendMessageCallback() {
			@Override
			public void onSendMessageSuccess() {
				AnalyticsEvents.onEventWithValues(activity, "share_to_wx", "shareMiniProgramToWX_onSendMessageSuccess", seed);
				JsEvaluator.onShareToWXCallback(true, seed);
				hideLoadingOverlay();
			}
			
			@Override
			public void onSendMessageFail(final String errorMsg) {
				AnalyticsEvents.onEventWithValues(activity, "share_to_wx", "shareMiniProgramToWX_onSendMessageFail", seed, errorMsg);
				JsEvaluator.onShareToWXCallback(false, seed);
				hideLoadingOverlay();
				MainThread.getInstance().post(new Runnable(){
					@Override
					public void run() {
						Toast.makeText(activity, errorMsg, Toast.LENGTH_LONG).show();
					}
				});
			}
		});
	}
	
	/**
	 * Opens the system chooser for plain text, so any app handling ACTION_SEND can take it;
	 * nothing is reported back to JS.
	 */
	public void shareText(String text) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT,"分享");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent = Intent.createChooser(intent, "share");
		activity.startActivity(intent);
	}
	
	public void openScene(String sceneID) {
		JsEvaluator.openScene(sceneID);
		AnalyticsEvents.onEvent(activity, "openScene");
	}
	
	/**
	 * Shows the login view in its own layout and tells JS the user is logged out.
	 * startUpgradeCheck dismisses the view again if it is still showing.
	 */
	public void showLogin() {
		loginManager.show(loginLayout);
		JsEvaluator.logout();
	}
	
	/**
	 * Opens the in-app browser with no coin extras and no request code, unlike
	 * openBrowserWithCoins.
	 */
	public void openUrl(String url) {
		Intent intent = new Intent();
		intent.setClass(activity, BrowserActivity.class);
		intent.setData(Uri.parse(url));
		activity.startActivity(intent);
	}

	/**
	 * Passes the nickname, icon path and logout flag as extras for SettingActivity to read.
	 */
	public void openSettings(String nickName, String headIconPath, boolean offerLogout) {
		Intent settingIntent = new Intent();
		settingIntent.setClass(activity, SettingActivity.class);
		settingIntent.putExtra("nick_name", nickName);
		settingIntent.putExtra("head_icon_path", headIconPath);
		settingIntent.putExtra("maybe_logout", offerLogout);
		activity.startActivityForResult(settingIntent, 1);	
    }
	
	/**
	 * Also called when authorization is denied in the constructor.
	 */
	public void finishActivity() {
		activity.finish();
	}
	
	public void notifyBoolResult(boolean result) {
		if (managerListener != null) {
			managerListener.onResult(result);
		}
	}

	/**
	 * Null or empty input skips the listener entirely, including the boolean. Splitting "a,b,"
	 * gives ["a", "b"], because String.split drops trailing empty parts. Parts are not trimmed, so
	 * "a, b" keeps the leading space.
	 */
	public void notifyStringResult(boolean result, String resultList) {
		if (managerListener != null && !TextUtils.isEmpty(resultList)) {
			String[] resultArray = resultList.split(",");
			managerListener.onResultList(result, resultArray);
		}
	}

	/**
	 * True while either the loading overlay or the splash ad is up.
	 */
	public boolean isOverlayShowing() {
		return LoadingOverlay.getInstance(activity).isShowing() || SplashAdWrapper.getInstance(activity).isShowing();
	}
	
	public void setManagerListener(ManagerListener managerListener) {
		this.managerListener = managerListener;
	}
	
	/**
	 * Hands the same placement list to the ad manager for cleanup; the list itself is kept.
	 */
	public void onDestroy() {
		JJAdManager.getInstance().onDestroy(adPlacements);
	}
	
}
