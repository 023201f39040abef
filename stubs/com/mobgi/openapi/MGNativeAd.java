// Stand-in for the Mobgi ad SDK (not served by any registry): compile only. MobgiAdManager's SDK check
// names an emptied class, so nothing here is ever reached; members are the ones the code calls.
package com.mobgi.openapi;

public class MGNativeAd {
    public void load() {
    }

    public interface NativeAdLoadCallback {
        void onAdLoadSuccess(MGImageAdInfo info);

        void onAdLoadFailed(String message);

        class MGImageAdInfo {
        }
    }
}
