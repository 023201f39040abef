/*
 * Serves as the single shared entry point for loading ads and driving their lifecycle. init sets
 * the host domains, app id and receivers, resets and refreshes configuration, loads cached data
 * and starts the cache cleaner; every other public method except deinit returns with a log until
 * init has run. Each ad request asks for a config refresh, reads the slot's AdConfig from the
 * cache, gets a manager from the factory, reports the request and hands the work to that manager.
 * When no manager is returned, the caller's listener gets a failure-style callback instead. The
 * pause, resume and destroy calls map each slot id through the cache to a manager and forward the
 * call to it.
 */
package com.smart.system.advertisement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewGroup;

import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.config.AdConfigCache;
import com.smart.system.advertisement.config.AdConfigManager;
import com.smart.system.advertisement.core.broadcast.AdBroadcastManager;
import com.smart.system.advertisement.core.data.AdDataManager;
import com.smart.system.advertisement.core.host.AdHostConfig;
import com.smart.system.advertisement.core.util.AppIdProvider;
import com.smart.system.advertisement.factory.AdManagerFactory;
import com.smart.system.advertisement.factory.BaseAdManager;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.screen.ScreenStateReceiver;
import com.smart.system.advertisement.statistics.AdStatistics;
import com.smart.system.advertisement.statistics.cache.AdCacheCleaner;

import java.io.Serializable;
import java.util.List;

public class JJAdManager {

    private static final String TAG = "JJAdManager";

    /**
     * Created eagerly when the class loads, so every caller shares one set of fields.
     */
    private static JJAdManager sInstance = new JJAdManager();

    /**
     * Application context saved by init. onAppDestroy and onDestroy use it because they take no
     * context.
     */
    private Context mContext;
    /**
     * Kept so that unregistering passes the same instance. It is set to null after a successful
     * unregister, so a later unregister skips it.
     */
    private ScreenStateReceiver mScreenStateReceiver;

    /**
     * Filled by init from AppIdProvider, passed to the cache cleaner, and reset to an empty string
     * by deinit.
     */
    public String mAppId = "";
    public boolean mShowPageWhenScreenLock = false;
    /**
     * Gate checked by the public methods. init sets it and deinit clears it; onAppDestroy leaves
     * it as it is.
     */
    private boolean mIsInit = false;
    public boolean mIsDebug = false;

    private JJAdManager() {
    }

    public static JJAdManager getInstance() {
        return sInstance;
    }

    private void registerDevStatusReceiver(Context context) {
        IntentFilter screenStatusIF = new IntentFilter();
        screenStatusIF.addAction(Intent.ACTION_SCREEN_OFF);
        screenStatusIF.addAction(Intent.ACTION_SCREEN_ON);
        mScreenStateReceiver = new ScreenStateReceiver();
        // Screen on and off broadcasts reach only receivers registered at runtime, so this
        // receiver is registered in code.
        context.registerReceiver(mScreenStateReceiver, screenStatusIF);
    }

    private void registerReceiver(Context context) {
        // An exception here is only logged, so init still finishes. If the broadcast manager
        // throws, the screen receiver is not registered and mScreenStateReceiver stays as it was.
        try {
            AdBroadcastManager.getInstance().register(context.getApplicationContext());
            registerDevStatusReceiver(context.getApplicationContext());
        } catch (Exception e) {
            AdLog.error(TAG, "register receiver error:" + e);
        }
    }

    private void unregisterReceiver(Context context) {
        // With a null context nothing is unregistered.
        if (context == null) {
            return;
        }

        try {
            if (mScreenStateReceiver != null) {
                // Uses the application context because registration used it. Unregistering a
                // receiver that is not registered throws IllegalArgumentException, and the catch
                // below absorbs it.
                context.getApplicationContext().unregisterReceiver(mScreenStateReceiver);
                mScreenStateReceiver = null;
            }

            // Runs after the screen receiver step, so if that step throws, this call is skipped.
            AdBroadcastManager.getInstance().unregister(context.getApplicationContext());
        } catch (Exception e) {
            AdLog.error(TAG, "unregister receiver error:" + e);
        }
    }

    /**
     * 反初始化，释放资源
     *
     * @param context 上下文
     */
    public void deinit(Context context) {
        AdLog.debug(TAG, "deinit -->");
        // Clearing the flag lets a later init run again. mContext and mShowPageWhenScreenLock keep
        // their values.
        mIsInit = false;
        mAppId = "";

        unregisterReceiver(context);
    }

    /**
     * 获取 Banner 广告
     *
     * @param context         上下文
     * @param adId            广告位 ID
     * @param adEventListener 广告事件回调
     */
    public void getBannerAdView(Context context, String fromId, String adId,
                                AdEventListener adEventListener) {
        /* 默认自定义广告位为最小 w/h */
        AdPosition adPosition = new AdPosition.Builder()
                .setWidth(0)
                .setHeight(0)
                .build();
        // A width and height of 0 are passed as the default position.
        getBannerAdView(context, fromId, adId, adEventListener, adPosition);
    }

    /**
     * 获取 Banner 广告（支持自定义广告位）
     *
     * @param context         上下文
     * @param adId            广告位 ID
     * @param adEventListener 广告事件回调
     * @param adPosition      广告位置信息
     */
    public void getBannerAdView(Context context, String fromId, String adId,
                                AdEventListener adEventListener, AdPosition adPosition) {
        // Before init the call returns without any callback, so the listener hears nothing.
        if (!mIsInit) {
            AdLog.debug(TAG, "Please initialize Smart AD SDK first.");
            return;
        }

        AdLog.debug(TAG, "getBannerAdView id = " + adId);

        // A refresh is requested on every request, then the slot's config is read from the cache
        // by id.
        AdConfigManager.getInstance().refresh(context);
        AdConfig config = AdConfigCache.getInstance().get(adId);
        BaseAdManager manager = AdManagerFactory.getInstance().getManager(context, config);
        if (manager != null) {
            // A request is reported only when a manager exists, so the failure branch records no
            // request.
            AdStatistics.reportAdRequest(context, config, fromId);
            // Banner requests are served through the manager's loadInterstitialAdWithPosition,
            // with the position passed through.
            manager.loadInterstitialAdWithPosition(context, fromId, config, adEventListener, adPosition);
        } else {
            // The debug log sits inside the null check, so a missing manager with a null listener
            // leaves no trace.
            if (adEventListener != null) {
                adEventListener.onError();
                AdLog.debug(TAG, "getBannerAdView config empty.");
            }
        }
    }

    /**
     * 获取信息流
     *
     * @param context    上下文
     * @param adId       广告位 ID
     * @param adCount    广告数量
     * @param listener   广告回调
     */
    public void getFeedAdView(Context context, String fromId, String adId, int adCount,
                              ADUnifiedListener listener) {
        // Defaults to the non-black theme.
        getFeedAdView(context, fromId, adId, adCount, false, listener);
    }

    /**
     * 获取信息流
     *
     * @param context    上下文
     * @param adId       广告位 ID
     * @param adCount    广告数量
     * @param isBlack    信息流是否是黑色主题
     * @param listener   广告回调
     */
    public void getFeedAdView(Context context, String fromId, String adId, int adCount,
                              boolean isBlack, ADUnifiedListener listener) {
        /* 默认自定义广告位为最小 w/h */
        AdPosition adPosition = new AdPosition.Builder()
                .setWidth(0)
                .setHeight(0)
                .build();
        getFeedAdView(context, fromId, adId, adCount, isBlack, listener, adPosition);
    }

    /**
     * 获取信息流（支持自定义广告位）
     *
     * @param context    上下文
     * @param adId       广告位 ID
     * @param adCount    广告数量
     * @param isBlack    信息流是否是黑色主题
     * @param listener   广告回调
     * @param adPosition 广告位置信息
     */
    public void getFeedAdView(Context context, String fromId, String adId, int adCount,
                              boolean isBlack, ADUnifiedListener listener,
                              AdPosition adPosition) {
        if (!mIsInit) {
            AdLog.debug(TAG, "Please initialize Smart AD SDK first.");
            return;
        }

        AdLog.debug(TAG, String.format("getFeedAdView id = %s，blackTheme = %b", adId, isBlack));

        AdConfigManager.getInstance().refresh(context);
        AdConfig config = AdConfigCache.getInstance().get(adId);
        BaseAdManager manager = AdManagerFactory.getInstance().getManager(context, config);
        if (manager != null) {
            AdStatistics.reportAdRequest(context, config, fromId);
            manager.loadFeedAdView(context, fromId, config, adCount, isBlack, listener, adPosition);
        } else {
            if (listener != null) {
                // ADUnifiedListener has no error callback, so a missing manager is signalled as
                // loadAdSuccess(null). Callers must treat a null list as failure.
                listener.loadAdSuccess(null);
                AdLog.debug(TAG, "getFeedAdView config empty.");
            }
        }
    }

    /**
     * 获取插屏广告
     *
     * @param context         上下文
     * @param adId            广告位 ID
     * @param adEventListener 广告事件回调
     */
    public void getInterstitialAd(Context context, String fromId, String adId,
                                  AdEventListener adEventListener) {
        if (!mIsInit) {
            AdLog.debug(TAG, "Please initialize Smart AD SDK first.");
            return;
        }

        AdLog.debug(TAG, "getInterstitialAd id = " + adId);

        AdConfigManager.getInstance().refresh(context);
        AdConfig config = AdConfigCache.getInstance().get(adId);
        BaseAdManager manager = AdManagerFactory.getInstance().getManager(context, config);
        if (manager != null) {
            AdStatistics.reportAdRequest(context, config, fromId);
            // Unlike the banner path, this call passes no AdPosition.
            manager.loadInterstitialAd(context, fromId, config, adEventListener);
        } else {
            if (adEventListener != null) {
                AdLog.debug(TAG, "getInterstitialAd config empty.");
                adEventListener.onError();
            }
        }
    }

    /**
     * 初始化
     *
     * @param showWhenLock 是否展示在锁屏上
     */
    public void init(Context context, boolean showWhenLock) {
        // AdLog.init runs on every call, including repeated ones, because it comes before the
        // guard.
        AdLog.init("Smart_Advertisement_Sdk");
        AdLog.debug(TAG, "init showWhenLock: " + showWhenLock);
        // A repeated init returns here, so a different showWhenLock passed later is ignored.
        if (mIsInit) { // 已初始化
            return;
        }
        // The flag is set before setup runs, so the guard holds even if a later step throws.
        mIsInit = true;

        // Both host domains come from string resources and are stored in static fields of
        // AdHostConfig.
        AdHostConfig.hostDomain = context.getString(R.string.smart_ads_host_domain);
        AdHostConfig.testHostDomain = context.getString(R.string.smart_ads_host_domain_test);

        mAppId = AppIdProvider.getAppId(context);

        // Keeping the application context rather than the caller's avoids holding an Activity
        // alive.
        mContext = context.getApplicationContext();
        mShowPageWhenScreenLock = showWhenLock;

        registerReceiver(context);

        // Clears any existing configuration before asking for a fresh one.
        AdConfigManager.getInstance().clear();

        AdConfigManager.getInstance().refresh(context.getApplicationContext());

        AdDataManager.getInstance(context).loadCache();

        // Starts the cache cleaner with the app id resolved above.
        AdCacheCleaner.getInstance(context).start(mAppId);
    }

    /**
     * 应用 App 退出时被调用
     */
    public void onAppDestroy() {
        if (!mIsInit) {
            AdLog.debug(TAG, "Please initialize Smart AD SDK first.");
            return;
        }

        // Uses the saved application context; mIsInit stays true afterwards.
        unregisterReceiver(mContext);
        // Also tells the factory to stop one of the managers it holds.
        AdManagerFactory.getInstance().stopMobgiManager();
    }

    /**
     * 销毁资源
     */
    public void onDestroy(List<String> adIdList) {
        if (!mIsInit) {
            AdLog.debug(TAG, "Please initialize Smart AD SDK first.");
            return;
        }

        // A null list skips straight to the cache clean below.
        if (adIdList != null) {
            for (String id : adIdList) {
                AdLog.debug(TAG, "onDestroy adId= " + id);
                AdConfig config = AdConfigCache.getInstance().get(id);
                // Lifecycle calls use obtainManager, which takes only the config and no context.
                BaseAdManager manager = AdManagerFactory.getInstance().obtainManager(config);
                if (manager != null) {
                    // The slot id is passed on to the manager's destroyAd.
                    manager.destroyAd(id);
                }
            }
        }

        if (mContext != null) {
            // Runs whether or not any ids were given, as long as init saved a context.
            AdCacheCleaner.getInstance(mContext).clean();
        }
    }

    /**
     * Forwards a pause to the manager of each listed slot id; a null list does nothing.
     */
    public void onPause(List<String> adIdList) {
        if (!mIsInit) {
            AdLog.debug(TAG, "Please initialize Smart AD SDK first.");
            return;
        }

        if (adIdList != null) {
            for (String id : adIdList) {
                AdLog.debug(TAG, "onPause adId= " + id);
                AdConfig config = AdConfigCache.getInstance().get(id);
                BaseAdManager manager = AdManagerFactory.getInstance().obtainManager(config);
                if (manager != null) {
                    manager.pauseAd(id);
                }
            }
        }
    }

    /**
     * Forwards a resume to the manager of each listed slot id; a null list does nothing.
     */
    public void onResume(List<String> adIdList) {
        if (!mIsInit) {
            AdLog.debug(TAG, "Please initialize Smart AD SDK first.");
            return;
        }

        if (adIdList != null) {
            for (String id : adIdList) {
                AdLog.debug(TAG, "onResume adId= " + id);
                AdConfig config = AdConfigCache.getInstance().get(id);
                BaseAdManager manager = AdManagerFactory.getInstance().obtainManager(config);
                if (manager != null) {
                    manager.resumeAd(id);
                }
            }
        }
    }

    @Deprecated
    public void setDebugModel(boolean isDebug) {
        // Before init the debug setting is dropped, so call this after init.
        if (!mIsInit) {
            AdLog.debug(TAG, "Please initialize Smart AD SDK first.");
            return;
        }

        mIsDebug = isDebug;
    }

    /**
     * 激励广告
     */
    public void showRewardAd(Context context, String fromId, String adId,
                              LoadRewardListener loadRewardListener) {
        if (!mIsInit) {
            AdLog.debug(TAG, "Please initialize Smart AD SDK first.");
            return;
        }

        AdLog.debug(TAG, "showRewardAd -> id = " + adId);

        AdConfigManager.getInstance().refresh(context);
        AdConfig config = AdConfigCache.getInstance().get(adId);
        BaseAdManager manager = AdManagerFactory.getInstance().getManager(context, config);
        if (manager != null) {
            AdStatistics.reportAdRequest(context, config, fromId);
            manager.loadRewardAd(context, fromId, config, loadRewardListener);
        } else {
            if (loadRewardListener != null) {
                AdLog.debug(TAG, "showRewardAd config empty.");
                // Only this path sends the text "config empty"; other errors come from the
                // manager.
                loadRewardListener.onError("config empty");
            }
        }
    }

    /**
     * 开屏广告
     *
     * @param viewGroup       开屏广告容器
     */
    public void showSplashAd(Activity activity, String fromId, ViewGroup viewGroup, String splashId,
                             LoadSplashListener splashADListener) {
        // Defaults finishOnJump to true.
        showSplashAd(activity, fromId, viewGroup, splashId, splashADListener, true);
    }

    /**
     * 开屏广告
     *
     * @param viewGroup       开屏广告容器
     */
    public void showSplashAd(Activity activity, String fromId, ViewGroup viewGroup,
                             String splashId, LoadSplashListener splashADListener,
                             boolean finishOnJump) {
        if (!mIsInit) {
            AdLog.debug(TAG, "Please initialize Smart AD SDK first.");
            return;
        }

        AdLog.debug(TAG, "showSplashAd -> id = " + splashId);

        // The activity also serves as the context for the refresh, the factory and the statistics.
        AdConfigManager.getInstance().refresh(activity);
        AdConfig config = AdConfigCache.getInstance().get(splashId);
        BaseAdManager manager = AdManagerFactory.getInstance().getManager(activity, config);
        if (manager != null) {
            AdStatistics.reportAdRequest(activity, config, fromId);
            manager.showSplashAd(activity, fromId, viewGroup, config, splashADListener, finishOnJump);
        } else {
            if (splashADListener != null) {
                // On failure, the close intent is started before onError so the app still moves to
                // its target page. A null activity or a null intent skips the jump.
                if (activity != null) {
                    Intent intent = splashADListener.getSplashCloseIntent();
                    if (intent != null) {
                        activity.startActivity(intent);
                    }
                }
                // e101 is the code this method sends when no manager is found.
                splashADListener.onError("e101","showSplashAd config empty.");
            }
        }
    }

    /**
     * 插屏广告、Banner 广告
     */
    public interface AdEventListener extends Serializable {
        /**
         * Because these listeners extend Serializable, an implementation must itself be
         * serializable for serialization to succeed.
         */
        void onAdLoaded(AdBaseView adBaseView);

        void onADDismissed();

        void onAdClose();

        void onAdClick();

        void onADExposure();

        /**
         * Takes no arguments, so the listener cannot learn the cause; JJAdManager calls it when no
         * manager is found.
         */
        void onError();
    }

    /**
     * 信息流广告
     */
    public interface ADUnifiedListener extends Serializable {
        /**
         * 广告加载成功
         *
         * @param ads 广告视图数据
         */
        void loadAdSuccess(List<AdBaseView> ads);

        /**
         * 动态移除广告 View
         *
         * @param view 广告 View
         */
        void removeView(AdBaseView view);
    }

    /**
     * 激励广告
     */
    public interface LoadRewardListener {
        /**
         * Receives "config empty" from showRewardAd when no manager is found.
         */
        void onError(String msg);

        void onClicked();

        /**
         * 奖励发放
         */
        void onRewarded();

        void onLoaded();

        void onShowed();

        void onClosed();

        void onVideoComplete();

        /**
         * Takes the package name of the app whose download has started.
         */
        void onDownloadStarted(String packageName);

        void onDownloadFinished(String packageName, String appName);

        void onInstalled(String packageName, String appName);
    }

    /**
     * 开屏广告
     */
    public interface LoadSplashListener {
        /**
         * 获取广告关闭后的目标页
         */
        Intent getSplashCloseIntent();

        /**
         * 广告加载成功
         *
         */
        void onAdLoaded();

        /**
         * 广告请求失败
         */
        void onError(String code,String msg);

        /**
         * 广告曝光
         */
        void onADExposure();

        /**
         * 广告被点击
         */
        void onAdClick();

        /**
         * 广告消失
         */
        void onADDismissed();

        /**
         * 本地超时了
         */
        void onTimeout();

        /**
         * 全局超时了
         */
        void onGlobalTimeout();

        /**
         * 被跳过
         */
        void onAdSkip();

        /**
         * 广告关闭
         */
        void onAdClose();

        void onTTAdClick();
    }
}
