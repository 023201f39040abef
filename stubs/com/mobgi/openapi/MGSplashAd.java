// Stand-in for the Mobgi ad SDK (not served by any registry): compile only. MobgiAdManager's SDK check
// names an emptied class, so nothing here is ever reached; members are the ones the code calls.
package com.mobgi.openapi;

public class MGSplashAd {
    public void loadAndShow() {
    }

    public interface SplashCallback {
        void success(String blockId);

        void onError(MGErrorModel errorModel);

        void dismissed();

        void onShow();

        void onClick();

        class MGErrorModel {
            public int getCode() {
                return 0;
            }
        }
    }
}
