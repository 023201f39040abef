/*
 * Loads one native interaction ad and shows it in a NativeFeedAdView that the caller receives
 * through onAdLoaded. The view is created hidden before the request and made visible once the SDK
 * returns an ad. It is then registered in adViews by weak reference. onDestroy drops the loader,
 * calls onDestroy on each view that is still reachable, and empties the list.
 */
package com.smart.system.advertisement.tt;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdCallback;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.expressad.NativeFeedAdView;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.statistics.AdStatistics;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class TtInteractionAd extends AdCallback {

    private final static String logTag = "";

    private TTAdNative adNative;

    /**
     * Weak references let views the caller has let go of be collected; entries whose view is
     * already gone are skipped in onDestroy.
     */
    private List<WeakReference<AdBaseView>> adViews = Collections.synchronizedList(new LinkedList<WeakReference<AdBaseView>>());

    public TtInteractionAd(Context context) {
        super();
        adNative = ((context instanceof Activity) ?
                TtSdkHelper.getAdManager().createAdNative(context.getApplicationContext()) :
                TtSdkHelper.getAdManager().createAdNative(context));
    }

    @Override
    public void onDestroy() {
        AdLog.debug(logTag, "onDestroy ->");
        if (adNative != null) {
            adNative = null;
        }

        // Each reachable view is destroyed and each reference cleared, then the list is emptied so
        // a second onDestroy finds nothing.
        if (!adViews.isEmpty()) {
            for (WeakReference<AdBaseView> adView : adViews) {
                if (adView != null) {
                    AdLog.debug(logTag, "onDestroy1111");
                    AdBaseView view = adView.get();
                    if (view != null) {
                        view.onDestroy();
                    }
                    adView.clear();
                }
            }
            adViews.clear();
        }
    }

    public void loadInteractionAd(final String posId, final Context context, final AdConfig config, final JJAdManager.AdEventListener adListener) {
        AdLog.debug(logTag, "loadInteractionAd ->");

        // Built from the application context before the request and kept hidden; the load callback
        // fills it in and shows it.
        final NativeFeedAdView feedAdView = new NativeFeedAdView(context.getApplicationContext(), config, posId);
        feedAdView.setVisibility(View.GONE);

        // The accepted image size is the full screen in pixels, for example 1080x1920 on such a
        // display.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(config.getCodeId())
                .setSupportDeepLink(true)
                .setImageAcceptedSize(context.getResources().getDisplayMetrics().widthPixels,
                        context.getResources().getDisplayMetrics().heightPixels)
                .setNativeAdType(2) //interaction ad
                .build();

        adNative.loadNativeAd(adSlot, new TTAdNative.NativeAdListener() {

            @Override
            public void onError(int code, String message) {
                AdLog.debug(logTag, "onError -> code= " + code + ", msg= " + message);
                AdStatistics.reportAdResult(context, config, posId, false, code);
                if (adListener != null) {
                    adListener.onError();
                }
            }

            @Override
            public void onNativeAdLoad(List<TTNativeAd> ad) {
                // Success is reported on arrival. A null or empty list, or a null first element,
                // still ends in onError.
                AdStatistics.reportAdResult(context, config, posId, true, 0);

                if (ad == null || ad.isEmpty() || ad.get(0) == null) {
                    AdLog.debug(logTag, "onNativeAdLoad -> no ad");
                    if (adListener != null) {
                        adListener.onError();
                    }
                    return;
                }

                AdLog.debug(logTag, "onNativeAdLoad -> " + ad.get(0).getTitle());
                if (feedAdView != null) {
                    // Only the first ad is shown. The view becomes visible after showAd has bound
                    // it.
                    feedAdView.showAd(ad.get(0), adListener, config, posId);
                    feedAdView.setVisibility(View.VISIBLE);
                }
                // The view is tracked for destruction only when there is a listener, because only
                // then is it handed to the caller.
                if (adListener != null) {
                    adViews.add(new WeakReference<AdBaseView>(feedAdView));
                    adListener.onAdLoaded(feedAdView);
                }
            }
        });
    }

    /**
     * These lifecycle hooks only log.
     */
    @Override
    public void onResume() {
        AdLog.debug(logTag, "onResume ->");
    }

    @Override
    public void onPause() {
        AdLog.debug(logTag, "onPause ->");
    }

}
