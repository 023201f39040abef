/*
 * Loads one native express ad from the com.qq.e SDK into a caller-supplied ExpressAdView and
 * passes its lifecycle on to an AdEventListener and to AdStatistics. The constructor builds the
 * NativeExpressAD with its listener and sets browser and video options, but nothing is fetched
 * until showAd requests a single ad. onADLoaded then clears the view, binds and renders the first
 * returned ad, and attaches the video listener for pattern type 2. Exposure, click, close and
 * no-fill callbacks notify the listener when one is present and report to AdStatistics. Video
 * viewing time is measured between markShowBegin and reportVideoStats through the shared
 * showBeginTime and netType fields.
 */
package com.smart.system.advertisement.gdt;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;

import com.qq.e.ads.cfg.BrowserType;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.comm.pi.AdData;
import com.qq.e.comm.util.AdError;
import com.smart.system.advertisement.AdCallback;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.statistics.util.NetworkUtils;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.nativead.view.ExpressAdView;
import com.smart.system.advertisement.statistics.AdStatistics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GDTExpressInterstitialAd extends AdCallback {
    private Context context;
    private NativeExpressAD nativeExpressAD;
    private ExpressAdView adView;
    private AdConfig adConfig;
    private String placementId;
    //广点通输入宽高
    private int adWidth = -1;
    /**
     * Together with adWidth above, -1 means unset, and createAdSize turns it into full width and
     * automatic height; nothing in this class assigns other values, so the request always uses
     * those defaults.
     */
    private int adHeight = -1;
    private String posId;
    /**
     * Attached only to ads whose pattern type is 2, in onADLoaded; its callbacks log the player
     * state through describeVideo and drive the duration measurement: start records the begin
     * time, and pause, complete and error each report the elapsed time.
     */
    private NativeExpressMediaListener videoListener = new NativeExpressMediaListener() {
        @Override
        public void onVideoInit(NativeExpressADView nativeExpressADView) {
            AdLog.log("GDTExpressInterstitialAd", "onVideoInit: " + describeVideo(nativeExpressADView.getBoundData().getProperty(AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoLoading(NativeExpressADView nativeExpressADView) {
            AdLog.log("GDTExpressInterstitialAd", "onVideoLoading");
        }

        @Override
        public void onVideoReady(NativeExpressADView nativeExpressADView, long duration) {
            AdLog.log("GDTExpressInterstitialAd", "onVideoReady");
        }

        @Override
        public void onVideoStart(NativeExpressADView nativeExpressADView) {
            AdLog.log("GDTExpressInterstitialAd", "onVideoStart: " + describeVideo(nativeExpressADView.getBoundData().getProperty(AdData.VideoPlayer.class)));
            // Only onVideoStart sets the begin time here; after a pause has reported and reset it,
            // a later complete or error finds -1 and is skipped instead of being reported twice.
            markShowBegin(context);
        }

        @Override
        public void onVideoPause(NativeExpressADView nativeExpressADView) {
            AdLog.log("GDTExpressInterstitialAd", "onVideoPause: " + describeVideo(nativeExpressADView.getBoundData().getProperty(AdData.VideoPlayer.class)));
            reportVideoStats(context, adConfig, posId);
        }

        @Override
        public void onVideoComplete(NativeExpressADView nativeExpressADView) {
            AdLog.log("GDTExpressInterstitialAd", "onVideoComplete: " + describeVideo(nativeExpressADView.getBoundData().getProperty(AdData.VideoPlayer.class)));
            reportVideoStats(context, adConfig, posId);
        }

        @Override
        public void onVideoError(NativeExpressADView nativeExpressADView, AdError adError) {
            AdLog.log("GDTExpressInterstitialAd", "onVideoError");
            reportVideoStats(context, adConfig, posId);
        }

        @Override
        public void onVideoPageOpen(NativeExpressADView nativeExpressADView) {
            AdLog.log("GDTExpressInterstitialAd", "onVideoPageOpen");
        }

        @Override
        public void onVideoPageClose(NativeExpressADView nativeExpressADView) {
            AdLog.log("GDTExpressInterstitialAd", "onVideoPageClose");
        }

        @Override
        public void onVideoCached(NativeExpressADView nativeExpressADView) {
            AdLog.log("GDTExpressInterstitialAd", "onVideoCached: " + describeVideo(nativeExpressADView.getBoundData().getProperty(AdData.VideoPlayer.class)));
        }
    };

    /**
     * activity is kept as the context for statistics and network checks; expressAdView must be
     * non-null because the close button's click listener is attached to it at the end of this
     * constructor, and showCloseIcon is only read when rendering succeeds.
     */
    public GDTExpressInterstitialAd(final Activity activity, final String posId,
                                    ExpressAdView expressAdView,
                                    final AdConfig adConfig,
                                    final JJAdManager.AdEventListener adListener,
                                    final boolean showCloseIcon) {
        AdLog.log("GDTExpressInterstitialAd", "GDTExpressInterstitialAd ->");
        this.adView = expressAdView;
        this.context = activity;
        this.posId = posId;
        this.adConfig = adConfig;
        String appId = adConfig.appId;
        placementId = adConfig.placementId;
        // The size is computed once here, and every ad result produced by showAd's loadAD call
        // arrives in the listener below.
        nativeExpressAD = new NativeExpressAD(activity, createAdSize(), placementId, new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                AdLog.log("GDTExpressInterstitialAd", "onADLoaded: " + list.size());

                // Without a target view the loaded ad is dropped, and neither the listener nor the
                // load-result statistic is told about it.
                if (adView == null) return;
                // Releases whatever ad the view held before, so a second load replaces the earlier
                // content instead of adding to it.
                adView.onDestroy();

                if (adView.getVisibility() != View.VISIBLE) {
                    adView.setVisibility(View.VISIBLE);
                }

                // showAd requests exactly one ad, so only the first element is bound.
                NativeExpressADView express = list.get(0);
                AdLog.log("GDTExpressInterstitialAd", "onADLoaded, video info: " + describeAd(express));
                if (express.getBoundData().getAdPatternType() == 2) {
                    express.setMediaListener(videoListener);
                }
                // The ad is bound before render, and the view is handed to the listener only after
                // rendering has been started.
                adView.bindAdView(express);
                adView.render();

                if (adListener != null) {
                    adListener.onAdLoaded(adView);
                }
                // Success is reported with code 0, while onNoAD reports false with the SDK's error
                // code.
                AdStatistics.reportAdResult(activity, adConfig, posId, true, 0);
            }

            @Override
            public void onRenderSuccess(NativeExpressADView view) {
                AdLog.log("GDTExpressInterstitialAd", "onRenderSuccess" + view.getBoundData().getTitle());
                if (!showCloseIcon) {
                    adView.closeButton.setVisibility(View.GONE);
                }
                // Final visibility of the close button: it is shown only when showCloseIcon is
                // true and adConfig.adStyle is 6, otherwise hidden; for example, showCloseIcon
                // true with adStyle 3 hides it.
                adView.closeButton.setVisibility(showCloseIcon && adConfig.adStyle == 6 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onRenderFail(NativeExpressADView view) {
                AdLog.log("GDTExpressInterstitialAd", "onRenderFail" + view.getBoundData().getTitle());
            }

            @Override
            public void onADExposure(NativeExpressADView view) {
                AdLog.log("GDTExpressInterstitialAd", "onADExposure" + view.getBoundData().getTitle());
                if (adListener != null) {
                    adListener.onADExposure();
                }
                AdStatistics.reportAdShown(activity, adConfig, posId);
            }

            @Override
            public void onADClicked(NativeExpressADView view) {
                AdLog.log("GDTExpressInterstitialAd", "onADClicked" + view.getBoundData().getTitle());
                if (adListener != null) {
                    adListener.onAdClick();
                }
                AdStatistics.reportAdClicked(activity, adConfig, posId);
            }

            @Override
            public void onADClosed(NativeExpressADView view) {
                AdLog.log("GDTExpressInterstitialAd", "onADClosed" + view.getBoundData().getTitle());
                if (adListener != null) {
                    adListener.onAdClose();
                }
                AdStatistics.reportAdClosed(activity, adConfig, posId);
            }

            @Override
            public void onADLeftApplication(NativeExpressADView view) {
                AdLog.log("GDTExpressInterstitialAd", "onADLeftApplication" + view.getBoundData().getTitle());
            }

            @Override
            public void onNoAD(AdError error) {
                AdLog.log("GDTExpressInterstitialAd",
                        String.format("onNoAD, error code: %d, error msg: %s", error.getErrorCode(), error.getErrorMsg()));
                if (adListener != null) {
                    adListener.onError();
                }
                AdStatistics.reportAdResult(activity, adConfig, posId, false, error.getErrorCode());
            }

            @Override
            public void onADOpenOverlay(NativeExpressADView view) {
                AdLog.log("GDTExpressInterstitialAd", "onADOpenOverlay" + view.getBoundData().getTitle());
            }

            @Override
            public void onADCloseOverlay(NativeExpressADView view) {
                AdLog.log("GDTExpressInterstitialAd", "onADCloseOverlay" + view.getBoundData().getTitle());
            }
        });

        Map<String, String> tag = new HashMap<String, String>();
        tag.put("native_express_tag_1", "native_express_value_1");
        tag.put("native_express_tag_2", "native_express_value_2");
        nativeExpressAD.setTag(tag);

        //设置点击后是否使用内置浏览器打开
        if (adConfig.browserType == 0) {
            // A browserType of 0 selects the system browser and 1 the in-app browser; any other
            // value leaves the SDK's default in place.
            nativeExpressAD.setBrowserType(BrowserType.Sys);
        } else if (adConfig.browserType == 1) {
            nativeExpressAD.setBrowserType(BrowserType.Inner);
        }
        nativeExpressAD.setVideoOption(new VideoOption.Builder()
                .setAutoPlayPolicy(0)
                .setAutoPlayMuted(true)//自动播放时静音
                .build());
        //设定插屏广告的最大视频时长
        nativeExpressAD.setMaxVideoDuration(10);

        // A close through this button first tears the ad down, then empties the container, then
        // sends the same listener and statistics notifications that onADClosed sends when the SDK
        // reports a close.
        adView.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDestroy();
                adView.removeAllViews();
                if (adListener != null) {
                    adListener.onAdClose();
                }
                AdStatistics.reportAdClosed(activity, adConfig, posId);
            }
        });
    }

    /**
     * Network type captured at video start, 1 on Wi-Fi and 2 otherwise; it is sent along with the
     * duration report.
     */
    private int netType = 0;
    /**
     * Elapsed-realtime start of the current video view, or -1 while no measurement is running.
     */
    private long showBeginTime = -1;

    /**
     * Builds a one-line log summary of the bound ad data and adds the video player state for
     * pattern type 2; it returns null when the view has no bound data and, as a side effect, logs
     * the ad's eCPM.
     */
    private String describeAd(NativeExpressADView expressADView) {
        AdData adData = expressADView.getBoundData();
        if (adData != null) {
            StringBuilder builder = new StringBuilder();
            builder.append("title:").append(adData.getTitle()).append(",");
            builder.append("desc:").append(adData.getDesc()).append(",");
            builder.append("patternType:").append(adData.getAdPatternType());
            if (adData.getAdPatternType() == 2) {
                builder.append(", video info: ").append(describeVideo(adData.getProperty(AdData.VideoPlayer.class)));
            }
            AdLog.log("GDTExpressInterstitialAd", "" + adData.getECPM());
            return builder.toString();
        }
        return null;
    }

    /**
     * Formats state, duration and current position as {state:..,duration:..,position:..}; a null
     * player gives null, which the string concatenation in the log calls prints as "null".
     */
    private String describeVideo(AdData.VideoPlayer videoPlayer) {
        if (videoPlayer != null) {
            StringBuilder builder = new StringBuilder();
            builder.append("{")
                    .append("state:").append(videoPlayer.getVideoState()).append(",")
                    .append("duration:").append(videoPlayer.getDuration()).append(",")
                    .append("position:").append(videoPlayer.getCurrentPosition())
                    .append("}");
            return builder.toString();
        }
        return null;
    }

    /**
     * Maps the -1 sentinel to the SDK's FULL_WIDTH and AUTO_HEIGHT constants and passes any other
     * value through unchanged.
     */
    private ADSize createAdSize() {
        int width = adWidth;
        if (width == -1) {
            width = ADSize.FULL_WIDTH;
        }
        int height = adHeight;
        if (height == -1) {
            height = ADSize.AUTO_HEIGHT;
        }
        return new ADSize(width, height);
    }

    @Override
    public void onDestroy() {
        AdLog.log("GDTExpressInterstitialAd", "onDestroy ->");
        if (adView != null) {
            adView.onDestroy();
        }
    }

    public void markShowBegin(Context context) {
        // elapsedRealtime is monotonic and keeps counting during deep sleep, so the measured
        // difference is not affected by changes to the wall clock.
        showBeginTime = SystemClock.elapsedRealtime();
        netType = (NetworkUtils.isWifi(context)) ? 1 : 2;
    }

    /**
     * Reports the time since markShowBegin and then resets the marker, so each start yields at
     * most one report. For example, a start at 5000 ms and a pause at 8200 ms report 3200 ms; a
     * complete that follows without a new start sees -1, logs and returns.
     */
    public void reportVideoStats(Context context, AdConfig config, String posId) {
        if (showBeginTime == -1) {
            AdLog.log("AdStatictis", "VIDEO AD showBeginTime INVALID.");
            return;
        }
        long videoTime = SystemClock.elapsedRealtime() - showBeginTime;
        AdStatistics.reportAdDuration(context, config, posId, netType, videoTime);
        showBeginTime = -1;
    }

    @Override
    public void onResume() {
        // Only logs; no ad or video state changes on resume or pause.
        AdLog.log("GDTExpressInterstitialAd", "onResume ->");
    }

    @Override
    public void onPause() {
        AdLog.log("GDTExpressInterstitialAd", "onPause ->");
    }

    /**
     * Starts the network request for one ad; the result arrives asynchronously in the listener set
     * up in the constructor, so the target view must still be usable when it does.
     */
    public void showAd() {
        AdLog.log("GDTExpressInterstitialAd", "showAd ->");
        nativeExpressAD.loadAD(1);
    }

}
