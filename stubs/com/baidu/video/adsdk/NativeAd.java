/* Stand-in for the Baidu video ad SDK (com.baidu.video.adsdk), which no registry serves. BdAdManager's SDK
 * check names an emptied class, so no request reaches this class: it only has to compile (called members,
 * empty bodies). */
package com.baidu.video.adsdk;

import android.app.Activity;

public class NativeAd {
    public NativeAd(Activity activity, String appId, String placementId, NativeAdListener listener) {
    }

    public void loadAd(int count) {
    }
}
