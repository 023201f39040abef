// Stand-in for the Mobgi ad SDK (not served by any registry): compile only. MobgiAdManager's SDK check
// names an emptied class, so nothing here is ever reached; members are the ones the code calls.
package com.mobgi.openapi;

public class MGBannerAd {
    public void load() {
    }

    public void destroy() {
    }

    public interface BannerAdCallback {
        void onAdLoadFailed(int code, String message);

        void onAdLoaded();

        void onAdRendered();

        void onAdClicked();

        void onAdShowed();

        void onAdClosed();
    }
}
