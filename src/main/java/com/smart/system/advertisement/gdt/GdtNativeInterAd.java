/*
 * Loads one native ad through the ad SDK's NativeUnifiedAD and shows it in the supplied
 * BaseAdView, reporting load results, exposures, clicks and video play time to AdStatistics. The
 * SDK's load callback posts the first returned ad to AdMessageHandler, which stores it in nativeAd
 * and calls bindAd to fill the view and attach event and video listeners. A loading flag keeps
 * requests from overlapping. The start and end video callbacks share showBeginTime and networkType
 * so that each play span is reported once.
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
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.statistics.util.NetworkUtils;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.nativead.view.BaseAdView;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.statistics.AdStatistics;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GdtNativeInterAd extends com.smart.system.advertisement.AdCallback {

    private final static String LOG_TAG = "f";
    private JJAdManager.AdEventListener eventListener;
    private Context context;
    private String sourceId;
    private BaseAdView adView;
    private NativeUnifiedAD nativeUnifiedAD;
    private AdConfig adParams;
    /**
     * Created with the no-argument Handler constructor during field initialisation, so it runs
     * messages on the Looper of the thread that builds this object; that thread must have a
     * Looper.
     */
    private AdMessageHandler adMessageHandler = new AdMessageHandler();
    private NativeUnifiedADData nativeAd;
    private boolean loading = false;
    //网络状态，分为wifi，4g/3g/2g 和未知三种状态,
    private int networkType = 0;
    //广告开始展示的时间
    private long showBeginTime = -1;

    /**
     * Only wires up listeners and creates the SDK loader; no request is sent until loadAd is
     * called.
     */
    public GdtNativeInterAd(Context context, String positionId, AdConfig adParams,
                            BaseAdView adView, JJAdManager.AdEventListener listener) {
        AdLog.debug(LOG_TAG, "GTDNativeInterAd ->");
        this.adParams = adParams;
        this.sourceId = positionId;
        this.context = context;
        this.adView = adView;
        this.eventListener = listener;

        // bindAd replaces this handler once an ad is bound. After that, the close button calls
        // onDestroy and onAdClose is no longer sent.
        adView.setButtonClickInterface(new BaseAdView.ButtonClickInterface() {
            @Override
            public void onClick() {
                // Until the handler has bound an ad, a close click does nothing.
                if (nativeAd == null) {
                    return;
                }
                nativeAd.destroy();
                if (listener != null) {
                    listener.onAdClose();
                }
            }
        });

        nativeUnifiedAD = new NativeUnifiedAD(context, adParams.posId,
                new NativeADUnifiedListener() {

                    @Override
                    public void onADLoaded(List<NativeUnifiedADData> list) {
                        AdLog.debug(LOG_TAG, "onADLoaded ->");
                        loading = false;
                        // Only the first ad is used. Binding happens later when the handler
                        // processes the message, so listener.onAdLoaded below can run before the
                        // view holds any ad data. It is also called, and success reported, when
                        // the list is empty.
                        if (list != null && list.size() > 0) {
                            Message message = Message.obtain();
                            message.what = 0;
                            message.obj = list.get(0);
                            adMessageHandler.sendMessage(message);
                        }
                        if (listener != null) {
                            listener.onAdLoaded(adView);
                        }
                        AdStatistics.reportAdResult(context, adParams, positionId, true, 0);
                    }

                    @Override
                    public void onNoAD(AdError adError) {
                        AdLog.debug(LOG_TAG, "onNoAd, code: "+adError.getErrorCode() + ", msg: " + adError.getErrorMsg());
                        loading = false;
                        if (listener != null) {
                            listener.onError();
                        }
                        AdStatistics.reportAdResult(context, adParams, positionId, false, adError.getErrorCode());
                    }
                });
        Map<String, String> map = new HashMap<>();
        map.put("tag_1", "value_1");
        map.put("tag_2", "value_2");
        nativeUnifiedAD.setTag(map);
        // 0 selects the system browser and 1 the in-app one; any other value leaves the SDK's own
        // setting.
        if (adParams.browserType == 0) {
            nativeUnifiedAD.setBrowserType(BrowserType.Sys);

        } else if (adParams.browserType == 1) {
            nativeUnifiedAD.setBrowserType(BrowserType.Inner);
        }
    }

    /**
     * 绑定广告数据，监听
     */
    private void bindAd(final NativeUnifiedADData ad) {
        adView.setVisibility(View.VISIBLE);
        adView.setAdData(ad, adParams.adStyle);
        adView.bindAdView(context, ad);
        adView.setButtonClickInterface(new BaseAdView.ButtonClickInterface() {
            @Override
            public void onClick() {
                onDestroy();
            }
        });
        ad.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADError(AdError error) {
                AdLog.debug(LOG_TAG, "onADError error code :" + error.getErrorCode() + "  error msg: " + error.getErrorMsg());
                AdStatistics.reportAdResult(context, adParams, sourceId, false, error.getErrorCode());
            }

            @Override
            public void onADExposed() {
                AdLog.debug(LOG_TAG, "onADExposed: ");
                if (eventListener != null) {
                    eventListener.onADExposure();
                }
                AdStatistics.reportAdShown(context, adParams, sourceId);
            }

            @Override
            public void onADStatusChanged() {
                AdLog.debug(LOG_TAG, "onADStatusChanged: ");
                // The view's status display is refreshed each time the SDK reports a change, as
                // well as once at the end of bindAd.
                adView.updateAdStatus(ad);
            }

            @Override
            public void onADClicked() {
                AdLog.debug(LOG_TAG, "onADClicked:  clickUrl: " + (String) NativeUnifiedADData.ext.get("clickUrl"));
                if (eventListener != null) {
                    eventListener.onAdClick();
                }
                AdStatistics.reportAdClicked(context, adParams, sourceId);
            }
        });
        AdLog.debug(LOG_TAG, "ad.getAdPatternType(): "+ad.getAdPatternType());
        // Only pattern type 2 gets a media view and the video listener; every other type goes
        // straight to updateAdStatus.
        if (ad.getAdPatternType() == 2) {
            // showMediaView is routed through the handler rather than called here, so it runs as a
            // separate message after the current one finishes.
            adMessageHandler.sendEmptyMessage(1);
            VideoOption videoOption = buildVideoOption();
            ad.bindMediaView(adView.getMediaView(), videoOption, new NativeADMediaListener() {
                @Override
                public void onVideoClicked() {
                    AdLog.debug(LOG_TAG, "onVideoClicked");
                }

                @Override
                public void onVideoError(AdError error) {
                    AdLog.debug(LOG_TAG, "onVideoError: ");
                }

                @Override
                public void onVideoInit() {
                    AdLog.debug(LOG_TAG, "onVideoInit: ");
                }

                @Override
                public void onVideoLoading() {
                    AdLog.debug(LOG_TAG, "onVideoLoading: ");
                }

                @Override
                public void onVideoReady() {
                    AdLog.debug(LOG_TAG, "onVideoReady: duration:" + nativeAd.getVideoDuration());
                }

                @Override
                public void onVideoLoaded(int videoDuration) {
                    AdLog.debug(LOG_TAG, "onVideoLoaded: ");
                }

                @Override
                public void onVideoStart() {
                    AdLog.debug(LOG_TAG, "onVideoStart: duration:" + nativeAd.getVideoDuration());
                    // Start and resume open a span; pause, complete and stop close it. Example:
                    // start at elapsedRealtime 10000 and pause at 13500 reports 3500 ms and resets
                    // to -1, so a stop that follows without a resume reports nothing.
                    recordShowStart(context);
                }

                @Override
                public void onVideoPause() {
                    AdLog.debug(LOG_TAG, "onVideoPause: ");
                    recordShowEnd(context, adParams, sourceId);

                }

                @Override
                public void onVideoResume() {
                    AdLog.debug(LOG_TAG, "onVideoResume: ");
                    recordShowStart(context);

                }

                @Override
                public void onVideoCompleted() {
                    AdLog.debug(LOG_TAG, "onVideoCompleted: ");
                    recordShowEnd(context, adParams, sourceId);
                }

                @Override
                public void onVideoStop() {
                    AdLog.debug(LOG_TAG, "onVideoStop");
                    recordShowEnd(context, adParams, sourceId);
                }
            });
        }
        adView.updateAdStatus(ad);
    }

    /**
     * 定制视频广告的行为
     */
    public static VideoOption buildVideoOption() {
        // Builds a new option on each call: playback starts muted under auto-play policy 0, with a
        // cover image, a progress bar and the detail page enabled, and user playback controls
        // disabled.
        VideoOption.Builder builder = new VideoOption.Builder();
        builder.setAutoPlayPolicy(0)
                .setAutoPlayMuted(true)
                .setNeedCoverImage(true)
                .setNeedProgressBar(true)
                .setEnableDetailPage(true)
                .setEnableUserControl(false);
        return builder.build();
    }

    @Override
    public void onDestroy() {
        AdLog.debug(LOG_TAG, "onDestroy ->");
        // The reference is kept after destroy. Clearing loading lets a later loadAd send a new
        // request.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        loading = false;
    }

    /**
     * 记录广告播放开始时间及网络状态
     */
    public void recordShowStart(Context context) {
        // 广告启动的时候，记录启动的时间
        showBeginTime = SystemClock.elapsedRealtime();
        // 记录当前网络状态
        networkType = NetworkUtils.isWifi(context) ?
                1 : 2;
    }

    /**
     * 上报广告播放时长
     */
    public void recordShowEnd(Context context, AdConfig config, String positionId) {
        // 避免showEnd在showStart前被调用时上报。
        if (showBeginTime == -1) {
            AdLog.debug("AdStatictis", "VIDEO AD showBeginTime INVALID.");
            return;
        }
        // 记录当前时间，将当前时间减去showBeginTime来确定本次启动真实的持续了多久
        long currentTime = SystemClock.elapsedRealtime();
        // 真实持续时间：当前时间减去开始展示时间
        long realDuration = currentTime - showBeginTime;
        AdStatistics.reportAdDuration(context, config, positionId, networkType, realDuration);
        // Resetting closes the span, so a second end callback such as stop after complete is
        // ignored.
        showBeginTime = -1;
    }

    /**
     * 加载原生自渲染广告
     */
    public void loadAd(boolean forceLoad, boolean refresh) {
        // While a request is in flight, further calls are ignored until onADLoaded, onNoAD or
        // onDestroy clears the flag.
        if (loading) {
            return;
        }
        loading = true;
        // Requests a single ad; the result arrives in onADLoaded or onNoAD.
        nativeUnifiedAD.loadData(1);
    }


    @Override
    public void onResume() {
        AdLog.debug(LOG_TAG, "onResume ->");
        if (nativeAd != null) {
            // Only an ad that is already bound is resumed. onPause pauses nothing.
            nativeAd.resume();
        }
    }

    @Override
    public void onPause() {
        AdLog.debug(LOG_TAG, "onPause ->");
    }

    private class AdMessageHandler extends Handler {
        public AdMessageHandler() {
            super();
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    NativeUnifiedADData ad = (NativeUnifiedADData) msg.obj;
                    AdLog.debug(LOG_TAG, String.format(Locale.getDefault(), "(pic_width,pic_height) = (%d , %d)", ad.getPictureWidth(), ad.getPictureHeight()));
                    // nativeAd must be set before bindAd, because the video callbacks read the
                    // duration from nativeAd rather than from the bound parameter.
                    nativeAd = ad;
                    bindAd(nativeAd);
                    AdLog.debug(LOG_TAG, "eCPM = " + ad.getECPM());
                    break;
                case 1:
                    adView.showMediaView();
                    break;
                default:
                    break;
            }
        }
    }
}
