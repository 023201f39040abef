/* Stand-in for the GDT (Tencent) ad SDK, which no registry serves. GdtAdProvider's SDK check names an
 * emptied class, so no request reaches this class: it only has to compile (called members, empty bodies). */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.qq.e.comm.constants.LoadAdParams;

import java.util.Map;

public class SplashAD {
    public SplashAD(Activity activity, String posId, SplashADListener listener, int fetchDelay) {
    }

    public Map getExt() {
        return null;
    }

    public void setLoadAdParams(LoadAdParams params) {
    }

    /**
     * Shows nothing and calls no listener, unlike the GDT SDK.
     */
    public void fetchAndShowIn(ViewGroup container) {
    }
}
