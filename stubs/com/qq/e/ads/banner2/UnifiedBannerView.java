/* Stand-in for the GDT (Tencent) ad SDK, which no registry serves. GdtAdProvider's SDK check names an
 * emptied class, so no request reaches this class: it only has to compile (called members, empty bodies). */
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.widget.FrameLayout;

import java.util.Map;

public class UnifiedBannerView extends FrameLayout {
    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener, Map<String, String> tags) {
        super(activity);
    }

    /**
     * Empty here, whereas the GDT SDK requests a banner and calls the listener.
     */
    public void loadAD() {
    }

    public void destroy() {
    }

    public Map getExt() {
        return null;
    }
}
