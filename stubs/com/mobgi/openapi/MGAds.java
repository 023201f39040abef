// Stand-in for the Mobgi ad SDK (not served by any registry): compile only. MobgiAdManager's SDK check
// names an emptied class, so nothing here is ever reached; members are the ones the code calls.
package com.mobgi.openapi;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.mobgi.ads.api.AdSlot;
import com.mobgi.ads.api.FeedAdParams;

public class MGAds {
    public static Creator creator() {
        return new Creator();
    }

    public static class Creator {
        public MGFeedAd feedAdObtain(Context context, FeedAdParams params, MGFeedAd.FeedADLoadCallback callback) {
            return null;
        }

        public MGNativeAd nativeAdObtain(Activity activity, AdSlot slot, MGNativeAd.NativeAdLoadCallback callback) {
            return null;
        }

        public MGSplashAd splashObtain(Activity activity, String blockId, ViewGroup container, Object options, MGSplashAd.SplashCallback callback) {
            return null;
        }

        public MGExpressAd expressAdObtain(Activity activity, AdSlot slot, MGExpressAd.ExpressAdLoadCallback callback) {
            return null;
        }

        public MGBannerAd bannerObtain(Activity activity, AdSlot slot, MGBannerAd.BannerAdCallback callback) {
            return null;
        }

        public MGInterstitialAd interstitialObtain(Activity activity, String blockId, MGInterstitialAd.InterstitialCallback callback) {
            return null;
        }
    }
}
