/*
 * Loads unified native feed ads from the com.qq.e SDK, wraps each one in a NativeFeedAdView and
 * hands the list to an ADUnifiedListener. The constructor creates the NativeUnifiedAD and sets the
 * browser type, and loadData sets the video policies and requests count ads. The SDK's onADLoaded
 * posts the list to FeedMessageHandler, whose handleMessage builds and binds one view per ad,
 * registers event and video listeners, keeps the raw ad data in unifiedAds for onResume and
 * onDestroy, and then calls loadAdSuccess. Video viewing time is measured through the shared
 * showBeginTime and netType fields, so every video ad of this instance uses the same single
 * marker.
 */
package com.smart.system.advertisement.gdt;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;

import com.qq.e.ads.cfg.BrowserType;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdCallback;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.statistics.util.NetworkUtils;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.nativead.view.NativeFeedAdView;
import com.smart.system.advertisement.statistics.AdStatistics;

import java.util.ArrayList;
import java.util.List;

/**
 * 信息流广告
 */
public class GDTFeedNativeAd extends AdCallback {
    private final static String TAG = "";
    /**
     * Collects the ad data of every batch; only onDestroy destroys and clears it, so repeated
     * loadData calls make it grow.
     */
    private List<NativeUnifiedADData> unifiedAds = new ArrayList<>();
    private JJAdManager.ADUnifiedListener listener;
    private Context context;
    private AdConfig adConfig;
    private String posId;
    private boolean adLoading;
    private NativeUnifiedAD unifiedAD;
    /**
     * Created with Handler's no-argument constructor when this object is built, so it is tied to
     * the Looper of the constructing thread, which must have one; loaded lists are processed on
     * that thread.
     */
    private FeedMessageHandler messageHandler = new FeedMessageHandler();
    /**
     * Passed unchanged to every NativeFeedAdView this instance builds.
     */
    private boolean isBlack = false;

    public GDTFeedNativeAd(Context context, AdConfig adConfig, final String posId, boolean isBlack,
                           JJAdManager.ADUnifiedListener listener) {
        AdLog.log(TAG, "GDTFeedNativeAd ->");
        this.context = context;
        this.adConfig = adConfig;
        this.posId = posId;
        this.listener = listener;
        this.isBlack = isBlack;

        // unifiedAD is always null at this point in a new instance, so one request object is
        // created per GDTFeedNativeAd.
        if (null == unifiedAD) {
            unifiedAD = new NativeUnifiedAD(context, adConfig.placementId, new NativeADUnifiedListener() {
                @Override
                public void onADLoaded(List<NativeUnifiedADData> list) {
                    AdLog.log(TAG, "onADLoaded ->");
                    if (null != list) {
                        // handleMessage acts only on what code 1; a null list is not posted but is
                        // still reported as a successful result.
                        Message message = messageHandler.obtainMessage(1, list);
                        messageHandler.sendMessage(message);
                    }
                    AdStatistics.reportAdResult(context, adConfig, posId, true, 0);
                }

                @Override
                public void onNoAD(AdError error) {
                    AdLog.log(TAG, "onNoAd error code: " + error.getErrorCode() +
                            ", error msg: " + error.getErrorMsg());
                    adLoading = false;
                    if (null != listener) {
                        // When no ad is filled the listener receives null instead of a list, so
                        // loadAdSuccess has to accept null.
                        listener.loadAdSuccess(null);
                    }
                    AdStatistics.reportAdResult(context, adConfig, posId, false, error.getErrorCode());
                }
            });
        }
        // A browserType of 0 selects the system browser and 1 the in-app browser; any other value
        // keeps the SDK's default.
        if (adConfig.browserType == 0) {
            unifiedAD.setBrowserType(BrowserType.Sys);
        } else if (adConfig.browserType == 1) {
            unifiedAD.setBrowserType(BrowserType.Inner);
        } else {
            return;
        }
    }

    /**
     * Logs the view count and each view's visibility, with no effect on the ads.
     */
    private void logLoadSuccess(List<AdBaseView> adList) {
        if (null == adList) {
            return;
        }
        int size = adList.size();
        AdLog.log(TAG, "getTCFeedNativeAd loadAdSuccess ad count = " + size);
        for (int i = 0; i < size; i++) {
            AdBaseView ad = adList.get(i);
            boolean visible = ad.getVisibility() == View.VISIBLE;
            AdLog.log(TAG, "getTCFeedNativeAd loadAdSuccess visible? = " + visible);
        }
    }

    @Override
    public void onDestroy() {
        AdLog.log(TAG, "onDestroy ->");
        if (null != unifiedAds) {
            for (NativeUnifiedADData ad : unifiedAds) {
                ad.destroy();
                AdLog.log(TAG, "onDestroy -> ad = " + ad.getTitle());
            }
        }
        unifiedAds.clear();
    }

    @Override
    public void onResume() {
        AdLog.log(TAG, "onResume ->");
        if (null != unifiedAds) {
            for (NativeUnifiedADData ad : unifiedAds) {
                ad.resume();
                AdLog.log(TAG, "onResume -> ad = " + ad.getTitle());
            }
        }
    }

    @Override
    public void onPause() {
        AdLog.log(TAG, "onPause ->");
    }

    /**
     * 获取广告
     *
     * @param count 拉取广告的个数
     */
    public void loadData(int count) {
        // These video settings are applied again before every request.
        unifiedAD.setVideoPlayPolicy(0);
        unifiedAD.setVideoADContainerRender(1);
        unifiedAD.loadData(count);
    }

    // 把加载到的广告数据转换成广告视图并回调
    private class FeedMessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                List<NativeUnifiedADData> list = (List<NativeUnifiedADData>) msg.obj;
                // The raw data is kept so that onResume and onDestroy reach the ads of this batch
                // too.
                unifiedAds.addAll(list);
                List<AdBaseView> adList = new ArrayList<>();
                for (NativeUnifiedADData nativeUnifiedADData : list) {
                    final NativeFeedAdView feedView = new NativeFeedAdView(context, adConfig, posId, isBlack);
                    feedView.setAdData(nativeUnifiedADData, GDTFeedNativeAd.this.adConfig.adStyle);
                    feedView.bindAdView(context, nativeUnifiedADData);
                    // A final copy lets the anonymous listeners refer to this iteration's ad.
                    final NativeUnifiedADData adData = nativeUnifiedADData;
                    nativeUnifiedADData.setNativeAdEventListener(new NativeADEventListener() {

                        @Override
                        public void onADExposed() {
                            AdLog.log(TAG, "onADExposed: ");
                            AdStatistics.reportAdShown(context, adConfig, posId);
                        }

                        @Override
                        public void onADStatusChanged() {
                            AdLog.log(TAG, "onADStatusChanged: ");
                            // Refreshes the view from the ad every time the SDK reports a status
                            // change.
                            feedView.updateAdStatus(adData);
                        }

                        @Override
                        public void onADError(AdError error) {
                            AdLog.log(TAG, "onADError error code :" + error.getErrorCode() +
                                    "  error msg: " + error.getErrorMsg());
                            // Errors after loading are counted as failed results carrying the
                            // SDK's error code.
                            AdStatistics.reportAdResult(context, adConfig, posId, false, error.getErrorCode());
                        }

                        @Override
                        public void onADClicked() {
                            AdLog.log(TAG, "onADClicked:  clickUrl: " + (String) NativeUnifiedADData.ext.get("clickUrl"));
                            AdStatistics.reportAdClicked(context, adConfig, posId);
                        }
                    });
                    bindVideo(adData, feedView);
                    // Initial sync, so the view shows the ad's current state before any change
                    // event arrives.
                    feedView.updateAdStatus(adData);
                    adList.add(feedView);
                    AdLog.log(TAG, "nativeUnifiedADData patternType = " + adData.getAdPatternType());
                }
                // Called once per batch with all of its views; an empty input list gives an empty
                // view list.
                listener.loadAdSuccess(adList);

                logLoadSuccess(adList);
            }
        }
    }

    private int netType = 0;
    /**
     * Elapsed-realtime start of the current video view, or -1 while no measurement is running;
     * netType above is 1 on Wi-Fi and 2 otherwise.
     */
    private long showBeginTime = -1;

    public void markShowBegin(Context context) {
        showBeginTime = SystemClock.elapsedRealtime();
        netType = (NetworkUtils.isWifi(context)) ? 1 : 2;
    }

    /**
     * Reports the time since the last mark and resets it. Example: start at 5000 ms and pause at
     * 8000 ms report 3000; resume at 9000 marks again; complete at 12000 reports another 3000; a
     * stop after that finds -1 and only logs.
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

    /**
     * Only ads of pattern type 2 get the media view shown and bound to a player; other ads are
     * left without any video binding.
     */
    private void bindVideo(final NativeUnifiedADData adData, NativeFeedAdView view) {
        if (adData.getAdPatternType() == 2) {
            view.showMediaView();
            VideoOption option = createVideoOption();
            adData.bindMediaView(view.getMediaView(), option, new NativeADMediaListener() {
                @Override
                public void onVideoInit() {
                    AdLog.log(TAG, "onVideoInit: ");
                }

                @Override
                public void onVideoLoading() {
                    AdLog.log(TAG, "onVideoLoading: ");
                }

                @Override
                public void onVideoStart() {
                    AdLog.log(TAG, "onVideoStart: duration:" + adData.getVideoDuration());
                    markShowBegin(context);
                }


                @Override
                public void onVideoReady() {
                    AdLog.log(TAG, "onVideoReady: duration:" + adData.getVideoDuration());
                }

                @Override
                public void onVideoCompleted() {
                    AdLog.log(TAG, "onVideoCompleted: ");
                    reportVideoStats(context, adConfig, posId);
                }

                @Override
                public void onVideoError(AdError error) {
                    AdLog.log(TAG, "onVideoError: ");
                }

                @Override
                public void onVideoLoaded(int i) {
                    AdLog.log(TAG, "onVideoLoaded: ");
                }

                @Override
                public void onVideoResume() {
                    AdLog.log(TAG, "onVideoResume: ");
                    markShowBegin(context);
                }

                @Override
                public void onVideoStop() {
                    AdLog.log(TAG, "onVideoStop");
                    reportVideoStats(context, adConfig, posId);
                }

                @Override
                public void onVideoPause() {
                    AdLog.log(TAG, "onVideoPause: ");
                    reportVideoStats(context, adConfig, posId);
                }

                @Override
                public void onVideoClicked() {
                    AdLog.log(TAG, "onVideoClicked");
                }
            });
        }
    }

    /**
     * Muted auto-play, cover image, progress bar and detail page are enabled and user control is
     * disabled; a new option object is built for each video ad.
     */
    public VideoOption createVideoOption() {
        VideoOption.Builder builder = new VideoOption.Builder();
        builder.setAutoPlayPolicy(0);
        builder.setAutoPlayMuted(true);
        builder.setNeedCoverImage(true);
        builder.setNeedProgressBar(true);
        builder.setEnableDetailPage(true);
        builder.setEnableUserControl(false);
        return builder.build();
    }
}
