// Stand-in for the Gionee SSP ad SDK (not served by any registry): compile only. GionneeAdManager's
// SDK check names an emptied class, so nothing here is ever reached; members are the ones the code calls.
package com.gionee.ad.sspsdk;

import android.app.Activity;
import android.content.Context;

import com.gionee.ad.sspsdk.listener.AdListener;
import com.gionee.ad.sspsdk.normalAd.SplashAd;

public class AdManager {
    public static void init(Context context, String appId, boolean isTest) {
    }

    public static void showSplashAd(Activity activity, SplashAd splashAd, AdListener listener) {
    }
}
