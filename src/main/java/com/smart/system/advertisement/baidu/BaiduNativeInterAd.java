/*
 * Loads native ads and turns the first one into a single interstitial-style view for an
 * AdEventListener. showNativeInterView creates a BaiduNativeManager on first use and starts a
 * load. A successful load is reported to AdStatistics and passed to renderNativeInterAds. That
 * method renders only the first response through BaiduNativeInterAdView and delivers it with
 * onAdLoaded. A load failure, an empty list or a failed render each end in onError. The lifecycle
 * overrides only log.
 */
package com.smart.system.advertisement.baidu;

import android.content.Context;

import com.baidu.mobad.feeds.BaiduNativeManager;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.smart.system.advertisement.AdCallback;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.nativead.BaiduNativeInterAdView;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.statistics.AdStatistics;

import java.util.List;

public class BaiduNativeInterAd extends AdCallback {
    private static final String TAG = "BMobNativeInterAd";
    /**
     * Built once and reused, so the placement of the first call stays in effect for later calls.
     */
    private BaiduNativeManager nativeManager;

    public void showNativeInterView(final Context context, final String posId, final AdConfig adConfig, final JJAdManager.AdEventListener adListener) {
        AdLog.debug(TAG, "showNativeInterView ->");
        String adPlaceId = adConfig.placementId;
        // Concatenating with "" logs a null placement id as the text "null".
        AdLog.debug(TAG, "" + adPlaceId);
        if (nativeManager == null) {
            nativeManager = new BaiduNativeManager(context, adPlaceId);
        }

        String message;
        if (nativeManager == null) {
            message = "BaiduNativeManager is null";
        } else {
            nativeManager.loadFeedAd(null, new BaiduNativeManager.NativeLoadListener() {
                @Override
                public void onNativeLoad(List<NativeResponse> responses) {
                    AdLog.debug(TAG, "onNativeLoad ->");
                    // Statistics record success here, before rendering, so a later render failure
                    // still counts as a fill.
                    AdStatistics.reportAdResult(context, adConfig, posId, true, "");
                    renderNativeInterAds(context, posId, adConfig, responses, adListener);
                }

                @Override
                public void onNativeFail(NativeErrorCode errorCode) {
                    AdLog.debug(TAG,  "onNativeFail -> nativeErrorCode= " + errorCode);
                }

                @Override
                public void onVideoDownloadSuccess() {
                    AdLog.debug(TAG, "onVideoDownloadSuccess ->");
                }

                @Override
                public void onVideoDownloadFailed() {
                    AdLog.debug(TAG, "onVideoDownloadFailed ->");
                }

                @Override
                public void onLpClosed() {
                    AdLog.debug(TAG, "onLpClosed ->");
                }

                @Override
                public void onLoadFail(String msg, String errCode) {
                    AdLog.debug(TAG,  "onLoadFail -> " + String.format("code= %s, msg= %s", errCode, msg));
                    AdStatistics.reportAdResult(context, adConfig, posId, false, errCode);
                    if (adListener != null) {
                        // onError carries no detail; errCode is sent only to the statistics above.
                        adListener.onError();
                    }
                }
            });
            message = "showNativeInterView -> start load";
        }
        AdLog.debug(TAG, message);
    }

    /**
     * Only the first response is used; for example, with 3 responses, indexes 1 and 2 are ignored.
     */
    private void renderNativeInterAds(Context context, String posId, AdConfig adConfig, List<NativeResponse> nativeResponseList, JJAdManager.AdEventListener adListener) {
        AdLog.debug(TAG, "renderView ->");
        if (nativeResponseList == null || nativeResponseList.isEmpty()) {
            AdLog.debug(TAG, "load success, ad datas empty.");
            if (adListener != null) {
                // An empty success is reported to the caller as an error, while the statistics
                // have already counted it as a success.
                adListener.onError();
            }
            return;
        }

        AdLog.debug(TAG, "renderView ad num= " + nativeResponseList.size());
        NativeResponse nativeResponse = nativeResponseList.get(0);

        // adListener is also passed into the view's constructor, and a null return from
        // renderInterAd means the render failed.
        BaiduNativeInterAdView nativeInterAdView = new BaiduNativeInterAdView(context, adConfig, posId, adListener).renderInterAd(nativeResponse);
        if (nativeInterAdView == null) {
            AdLog.debug(TAG, "renderView fail ->");
            if (adListener != null) {
                adListener.onError();
            }
            return;
        }
        AdLog.debug(TAG, "renderView success ->");

        if (adListener != null) {
            // The rendered view is delivered directly; nothing is shown from this class.
            adListener.onAdLoaded(nativeInterAdView);
        }
    }

    @Override
    public void onDestroy() {
        AdLog.debug(TAG, "onDestroy -->");
    }

    @Override
    public void onResume() {
        AdLog.debug(TAG, "onResume -->");
    }

    @Override
    public void onPause() {
        AdLog.debug(TAG, "onPause -->");
    }
}
