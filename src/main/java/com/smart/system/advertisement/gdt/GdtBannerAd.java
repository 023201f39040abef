/*
 * Wraps one GDT UnifiedBannerView at a time. showBannerView builds a new banner inside the given
 * BannerAdView and starts its load. The SDK listener forwards load, exposure, close and click
 * events to the caller's AdEventListener and to AdStatistics. The banner is replaced on each show
 * and destroyed by onDestroy.
 */
package com.smart.system.advertisement.gdt;

import android.app.Activity;
import android.view.View;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;
import com.smart.system.advertisement.AdCallback;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.nativead.view.BannerAdView;
import com.smart.system.advertisement.statistics.AdStatistics;

import java.util.HashMap;
import java.util.Map;

public class GdtBannerAd extends AdCallback {

    private static final String TAG = "";
    /**
     * Most recent banner, replaced on every createBannerView call and read by the click callback
     * for its extra data.
     */
    private UnifiedBannerView bannerView;

    public GdtBannerAd() {
    }

    private UnifiedBannerView createBannerView(final Activity activity, final String posId, final AdConfig adConfig, final BannerAdView bannerAdView, final JJAdManager.AdEventListener eventListener) {
        // A previous banner is detached and destroyed before a new one is built, so one wrapper
        // never keeps two live banners.
        if (bannerView != null) {
            bannerAdView.removeView(bannerView);
            bannerView.destroy();
        }
        // Extra key/value pairs handed to the banner constructor along with the listener.
        Map<String, String> pass = new HashMap<String, String>();
        pass.put("tag_b1", "value_b1");
        pass.put("tag_b2", "value_b2");
        bannerView = new UnifiedBannerView(activity, adConfig.placementId, new UnifiedBannerADListener() {

            @Override
            public void onNoAD(AdError error) {
                AdLog.debug(TAG, String.format("", error.getErrorCode(), error.getErrorMsg()));
                // Each callback null-checks the listener, so a show without a listener still loads
                // and reports statistics.
                if (eventListener != null) {
                    eventListener.onError();
                }
                // Failures report the SDK error code, while the success path in onADReceive
                // reports 0.
                AdStatistics.reportAdResult(activity, adConfig, posId, false, error.getErrorCode());
            }

            @Override
            public void onADReceive() {
                AdLog.debug(TAG, "onADReceive");
                if (eventListener != null) {
                    // The container view is handed to the caller, not the SDK banner itself.
                    eventListener.onAdLoaded(bannerAdView);
                }
                AdStatistics.reportAdResult(activity, adConfig, posId, true, 0);
            }

            @Override
            public void onADExposure() {
                AdLog.debug(TAG, "onADExposure");
                if (eventListener != null) {
                    eventListener.onADExposure();
                }
                AdStatistics.reportAdShown(activity, adConfig, posId);
            }

            @Override
            public void onADClosed() {
                AdLog.debug(TAG, "onADClosed");
                if (eventListener != null) {
                    eventListener.onAdClose();
                }
                AdStatistics.reportAdClosed(activity, adConfig, posId);
            }

            @Override
            public void onADClicked() {
                // getExt may return null, in which case an empty string is logged in place of the
                // click URL.
                AdLog.debug(TAG, "onADClicked : " + (bannerView.getExt() != null ? bannerView.getExt().get("clickUrl") : ""));
                if (eventListener != null) {
                    eventListener.onAdClick();
                }
                AdStatistics.reportAdClicked(activity, adConfig, posId);
            }

            @Override
            public void onADLeftApplication() {
                AdLog.debug(TAG, "onADLeftApplication");
            }

            @Override
            public void onADOpenOverlay() {
                AdLog.debug(TAG, "onADOpenOverlay");
            }

            @Override
            public void onADCloseOverlay() {
                AdLog.debug(TAG, "onADCloseOverlay");
            }
        }, pass);

        // The banner is attached and the container made visible here, because showBannerView calls
        // loadAD only after this method returns.
        bannerAdView.addView(bannerView);
        bannerAdView.setVisibility(View.VISIBLE);

        return bannerView;
    }

    @Override
    public void onDestroy() {
        AdLog.debug(TAG, "onDestroy ->");
        // The field is not cleared, so the destroyed banner stays referenced until the next
        // createBannerView.
        if (bannerView != null) {
            bannerView.destroy();
        }
    }

    public void showBannerView(Activity activity, String posId, AdConfig adConfig, BannerAdView bannerAdView, JJAdManager.AdEventListener eventListener) {
        AdLog.debug(TAG, "showBannerView ->");
        UnifiedBannerView bannerView = createBannerView(activity, posId, adConfig, bannerAdView, eventListener);
        bannerView.loadAD();
    }

    /**
     * Pause and resume make no SDK call and only log.
     */
    @Override
    public void onPause() {
        AdLog.debug(TAG, "onPause ->");
    }

    @Override
    public void onResume() {
        AdLog.debug(TAG, "onResume ->");
    }
}
