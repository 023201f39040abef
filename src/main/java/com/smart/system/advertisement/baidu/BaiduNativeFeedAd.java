/*
 * Loads a batch of native feed ads for one placement and hands the caller the rendered views.
 * showNativeView creates a BaiduNativeManager on first use and starts a load, and the anonymous
 * listener routes each outcome. A successful load is reported to AdStatistics and passed to
 * renderNativeAds, which wraps each response in a BaiduNativeFeedView and delivers the views
 * through loadAdSuccess. A failed load or an empty result also ends in loadAdSuccess, with null,
 * so callers get a single callback method for every outcome that reaches them. The lifecycle
 * overrides only log.
 */
package com.smart.system.advertisement.baidu;

import android.content.Context;

import com.baidu.mobad.feeds.BaiduNativeManager;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.smart.system.advertisement.AdCallback;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.nativead.BaiduNativeFeedView;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.statistics.AdStatistics;

import java.util.ArrayList;
import java.util.List;

public class BaiduNativeFeedAd extends AdCallback {
    private static final String TAG = "BMobNativeFeedAd";
    /**
     * Created on the first showNativeView and kept, so later calls reuse the first call's
     * placementId even if their adConfig names another one.
     */
    private BaiduNativeManager nativeManager;

    /**
     * Returns as soon as the load has started; results arrive later through the listener. The
     * parameters are final because the anonymous listener captures them.
     */
    public void showNativeView(final Context context, final String posId, final AdConfig adConfig, int adCount, final JJAdManager.ADUnifiedListener adListener) {
        AdLog.debug(TAG, "showNativeView ->");
        String adPlaceId = adConfig.placementId;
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
                    // Success is recorded before any rendering, so a load whose responses all fail
                    // to render still counts as a fill.
                    AdStatistics.reportAdResult(context, adConfig, posId, true, "");
                    renderNativeAds(context, posId, adConfig, responses, adListener);
                }

                @Override
                public void onNativeFail(NativeErrorCode errorCode) {
                    AdLog.debug(TAG, "onNativeFail -> nativeErrorCode= " + errorCode);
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
                    AdLog.debug(TAG, "onLoadFail -> " + String.format("code= %s, msg= %s", errCode, msg));
                    AdStatistics.reportAdResult(context, adConfig, posId, false, errCode);
                    if (adListener != null) {
                        // A failure reaches the caller as loadAdSuccess(null), the same signal as
                        // an empty response list, so listeners must read null as "no ads".
                        adListener.loadAdSuccess(null);
                    }
                }
            });
            message = "showNativeView -> start load";
        }
        AdLog.debug(TAG, message);
    }

    private void renderNativeAds(Context context, String posId, AdConfig adConfig, List<NativeResponse> list, JJAdManager.ADUnifiedListener adListener) {
        AdLog.debug(TAG, "renderView ->");
        // A null or empty list is treated like a failure: the caller gets null rather than an
        // empty list.
        if (list == null || list.isEmpty()) {
            AdLog.debug(TAG, "load success, ad datas empty.");
            if (adListener != null) {
                adListener.loadAdSuccess(null);
            }
            return;
        }

        AdLog.debug(TAG, "renderView ad num= " + list.size());

        List views = new ArrayList<>();
        int size = list.size();
        for (int index = 0; index < size; index++) {
            NativeResponse response = list.get(index);
            // renderNativeAd may return null, and those responses are dropped; for example, 3
            // responses with one failed render give a list of 2 views.
            BaiduNativeFeedView feedAdView = new BaiduNativeFeedView(context, adConfig, posId, adListener).renderNativeAd(response);
            if (feedAdView != null) {
                views.add(feedAdView);
            }
        }

        // Without a listener the views are still built but are then discarded.
        if (adListener != null) {
            AdLog.debug(TAG, "render end ad num= " + views.size());
            // This can be an empty list when every render returned null, unlike the null passed
            // for an empty response list.
            adListener.loadAdSuccess(views);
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
