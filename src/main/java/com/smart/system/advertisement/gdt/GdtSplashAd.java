/*
 * Fetches a splash ad into a container and reports clicks, exposures, dismissals and failures to
 * the listener and to AdStatistics. Both dismissal and failure end in closeSplash, which starts
 * the listener's close intent and may finish the activity. It closes at once only while the
 * activity is in the foreground; otherwise it is deferred until onResume, using the resumed flag
 * shared with onPause. Failures are held back so they arrive no sooner than timeoutMs after the
 * fetch started.
 */
package com.smart.system.advertisement.gdt;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.util.AdError;
import com.smart.system.advertisement.AdCallback;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.statistics.AdStatistics;

import java.util.HashMap;
import java.util.Map;

/**
 * Description : 广点通开屏广告.
 */

public class GdtSplashAd extends AdCallback {
    private SplashAD splashAd;
    private JJAdManager.LoadSplashListener loadListener;
    /**
     * The minimum time, in milliseconds from the fetch start, before a no-ad error is passed to
     * the listener.
     */
    private int timeoutMs = 2000;
    private long startTime = 0;
    /**
     * Bound to the main Looper, so the delayed error callback and the close it triggers run on the
     * UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * This flag tracks whether the host activity is in the foreground. It starts false, so a close
     * that arrives before the first onResume waits for it.
     */
    private boolean resumed = false;
    /**
     * When false, closing only starts the close intent and leaves the activity running.
     */
    private boolean finishOnClose = true;
    private Activity activity;

    /**
     * 启动开屏广告关闭时页面
     */
    private void startSplashCloseIntent(Activity activity, JJAdManager.LoadSplashListener listener) {
        if (listener == null || activity == null) {
            return;
        }
        // A null intent means no next screen is opened, and the activity may still be finished
        // afterwards.
        Intent intent = listener.getSplashCloseIntent();
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    /**
     * 关闭启动页
     */
    private void closeSplash() {
        // When the activity is paused, this only sets resumed to true. The next onResume then
        // sees true and performs the pending close.
        if (resumed) {
            // The next screen is started from the activity before it is finished.
            startSplashCloseIntent(activity, loadListener);
            if (activity != null && finishOnClose) {
                activity.finish();
            }
        } else {
            resumed = true;
        }
    }

    @Override
    public void onDestroy() {
        AdLog.debug("GDTSplashAd", "onDestroy ->");
        // The activity is kept. The delayed error task uses the listener it captured when the
        // fetch started, so clearing loadListener does not stop it, but startSplashCloseIntent
        // will open nothing afterwards.
        splashAd = null;
        loadListener = null;
    }

    public void fetchSplashAd(final Activity activity, final String positionId, ViewGroup adContainer, final AdConfig config, final JJAdManager.LoadSplashListener listener, final boolean finishOnClose) {
        AdLog.debug("GDTSplashAd", "fetchSplashAD appid= " + config.getAppId() + ", posid= " + config.getPositionId());
        this.finishOnClose = finishOnClose;
        this.activity = activity;
        loadListener = listener;
        startTime = System.currentTimeMillis();
        // Empties the container before the SDK adds the splash view to it.
        adContainer.removeAllViews();
        Map<String, String > map = new HashMap<>();
        map.put("tag_s1", "value_s1");
        map.put("tag_s2", "value_s2");

        splashAd = new SplashAD(activity, config.getPositionId(), new SplashADListener() {
            @Override
            public void onADClicked() {
                // getExt can return null, so an empty string is logged instead.
                AdLog.debug("GDTSplashAd", "onADClicked clickUrl: " + (splashAd.getExt() != null ? splashAd.getExt().get("clickUrl") : ""));
                listener.onAdClick();
                AdStatistics.reportAdClicked(activity, config, positionId);
            }

            @Override
            public void onADDismissed() {
                AdLog.debug("GDTSplashAd", "onADDismissed");
                listener.onADDismissed();
                closeSplash();
                AdStatistics.reportSplashShow(activity, config, positionId, 1);
            }

            @Override
            public void onADExposure() {
                AdLog.debug("GDTSplashAd", "onADExposure");
                listener.onADExposure();
                AdStatistics.reportAdShown(activity, config, positionId);
            }

            @Override
            public void onADPresent() {
                AdLog.debug("GDTSplashAd", "onADPresent");
                // Marks when the splash began showing; this mark is recorded separately from the
                // exposure report.
                AdStatistics.markSplashBeginTime();
            }

            @Override
            public void onADTick(long millisUntilFinished) {
                AdLog.debug("GDTSplashAd", "onADTick " + millisUntilFinished + "ms");
            }

            @Override
            public void onNoAD(final AdError error) {
                AdLog.debug("GDTSplashAd", String.format("onNoAD, eCode=%d, errorMsg=%s", error.getErrorCode(), error.getErrorMsg()));
                // Example with timeoutMs 2000: an error at 500 ms waits 1500 ms more, while an
                // error at 2600 ms is delivered at once with a delay of 0.
                long delay = System.currentTimeMillis() - startTime;
                if (delay > timeoutMs) {
                    delay = 0;
                } else {
                    delay = timeoutMs - delay;
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(error.getErrorCode() + "", error.getErrorMsg());
                        closeSplash();
                    }
                }, delay);
                // The failure is reported to statistics at once; only the listener call and the
                // close are delayed.
                AdStatistics.reportAdResult(activity, config, positionId, false, error.getErrorCode());
            }
        }, 4000);
        LoadAdParams loadAdParams = new LoadAdParams();
        loadAdParams.setLoginAppId("testAppId");
        loadAdParams.setLoginOpenid("testOpenId");
        loadAdParams.setUin("testUin");
        // The load parameters must be set before fetchAndShowIn, which both loads and shows the
        // ad.
        splashAd.setLoadAdParams(loadAdParams);
        splashAd.fetchAndShowIn(adContainer);
    }

    @Override
    public void onResume() {
        AdLog.debug("GDTSplashAd", "onResume ->");
        if (resumed) {
            closeSplash();
        }
        // Set after the check, so a resume that has no close pending only marks the activity as in
        // the foreground.
        resumed = true;
    }

    @Override
    public void onPause() {
        AdLog.debug("GDTSplashAd", "onPause ->");
        // Closes requested from now on are deferred until the next onResume.
        resumed = false;
    }
}
