// Stand-in for the Mobgi ad SDK (not served by any registry): compile only. MobgiAdManager's SDK check
// names an emptied class, so nothing here is ever reached; members are the ones the code calls.
package com.mobgi.openapi;

public class MGInterstitialAd {
    public void load() {
    }

    public boolean isReady() {
        return false;
    }

    public void show() {
    }

    public interface InterstitialCallback {
        void onInterstitialAdLoad();

        void onInterstitialAdClick();

        void onInterstitialAdClose();

        void onInterstitialAdLoadFail(String message);

        void onInterstitialAdDisplayed();
    }
}
