// Stand-in for the Gionee SSP ad SDK (not served by any registry): compile only. GionneeAdManager's
// SDK check names an emptied class, so nothing here is ever reached; members are the ones the code calls.
package com.gionee.ad.sspsdk.normalAd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

public class SplashAd {
    public SplashAd(Activity activity, Object options, String blockId) {
    }

    public void setTargetIntent(Intent intent) {
    }

    public void setIsJumpTargetWhenFail(boolean jump) {
    }

    public void showCountDown(boolean show) {
    }

    public SplashAdView getAdView() {
        return null;
    }

    public static class SplashAdView extends View {
        public SplashAdView(Context context) {
            super(context);
        }
    }
}
