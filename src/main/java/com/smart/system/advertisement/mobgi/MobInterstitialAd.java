/*
 * Loads a Mobgi interstitial for config.blockId and shows it as soon as it has loaded and reports
 * ready. One SDK ad object lives in interstitialAd, and its callback forwards load, click, close,
 * display and failure to the AdEventListener, checking for a null listener each time. onDestroy
 * clears the object so the next loadInterstitialAd obtains a new one.
 */
package com.smart.system.advertisement.mobgi;

import android.app.Activity;

import com.mobgi.openapi.MGAds;
import com.mobgi.openapi.MGInterstitialAd;
import com.smart.system.advertisement.AdCallback;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.log.AdLog;

public class MobInterstitialAd extends AdCallback {

    private MGInterstitialAd interstitialAd;

    /**
     * config must not be null, because its blockId is read before anything else and a null config
     * throws NullPointerException.
     */
    public void loadInterstitialAd(Activity activity, String fromId, AdConfig config, final JJAdManager.AdEventListener listener) {
        // The ad is obtained for config.blockId, not the fromId argument.
        final String slotId = config.blockId;
        // The ad and its callback are created only on the first call after onDestroy. A later call
        // reloads the same ad, and events still go to the first call's listener.
        if (interstitialAd == null) {
            interstitialAd = MGAds.creator().interstitialObtain(activity, slotId, new MGInterstitialAd.InterstitialCallback() {

                @Override
                public void onInterstitialAdLoad() {
                    AdLog.debug("MobInterstitialAd", "loadInterstitialAd -> onInterstitialAdLoad");
                    if (listener != null) {
                        // No view object goes with this event, so the listener receives null.
                        listener.onAdLoaded(null);
                    }
                    // The field is read again here: if onDestroy ran before the load finished, it
                    // is null and nothing is shown.
                    if (interstitialAd != null) {
                        AdLog.debug("MobInterstitialAd", "interstitial.isReady()=" + interstitialAd.isReady());
                        // When the ad is not ready it is not shown, and no further event tells the
                        // listener, which has already had onAdLoaded.
                        if (interstitialAd.isReady()) {
                            AdLog.debug("MobInterstitialAd", "onInterstitialAdLoad");
                            interstitialAd.show();
                        }
                    }
                }

                @Override
                public void onInterstitialAdClick() {
                    if (listener != null) {
                        listener.onAdClick();
                    }
                }

                @Override
                public void onInterstitialAdClose() {
                    if (listener != null) {
                        listener.onAdClose();
                    }
                }

                @Override
                public void onInterstitialAdLoadFail(String errorMsg) {
                    AdLog.debug("MobInterstitialAd", "loadInterstitialAd -> onInterstitialAdLoadFail,errorMsg=" + errorMsg);

                    if (listener != null) {
                        // The listener gets no details; the error message only reaches the log.
                        listener.onError();
                    }
                }

                @Override
                public void onInterstitialAdDisplayed() {
                    if (listener != null) {
                        listener.onADExposure();
                    }
                }
            });
        }

        // Null means the SDK returned no ad object, so no callback will follow and the error is
        // reported here.
        if (interstitialAd == null) {
            AdLog.debug("MobInterstitialAd", "mInterstitialAd null.");
            if (listener != null) {
                listener.onError();
            }
            return;
        }

        // Nothing else is needed after load, since the load callback shows the ad itself.
        interstitialAd.load();
    }

    @Override
    public void onDestroy() {
        interstitialAd = null;
        AdLog.debug("MobInterstitialAd", "onDestroy -->");
    }

    @Override
    public void onResume() {
        AdLog.debug("MobInterstitialAd", "onResume -->");
    }

    @Override
    public void onPause() {
        AdLog.debug("MobInterstitialAd", "onPause -->");
    }
}
