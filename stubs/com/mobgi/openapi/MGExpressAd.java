// Stand-in for the Mobgi ad SDK (not served by any registry): compile only. MobgiAdManager's SDK check
// names an emptied class, so nothing here is ever reached; members are the ones the code calls.
// The callback is overridden in two shapes by the app, so every method has an empty body.
package com.mobgi.openapi;

public class MGExpressAd {
    public void load() {
    }

    public abstract static class ExpressAdLoadCallback {
        public void onAdLoadFailed(int code, String message) {
        }

        public void onAdLoaded() {
        }

        public void onAdRendered() {
        }

        public void onAdClicked() {
        }

        public void onAdVideoPlayToEnd() {
        }

        public void onAdClosed() {
        }

        public void onLoadSuccess() {
        }

        public void onLoadFail(String message) {
        }
    }
}
