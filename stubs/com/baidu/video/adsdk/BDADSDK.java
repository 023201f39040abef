/* Stand-in for the Baidu video ad SDK (com.baidu.video.adsdk), which no registry serves. BdAdManager's SDK
 * check names an emptied class, so no request reaches this class: it only has to compile (called members,
 * empty bodies). */
package com.baidu.video.adsdk;

import android.app.Application;

public class BDADSDK {
    public static void init(Application application) {
    }
}
