/* Stand-in for the GDT (Tencent) ad SDK, which no registry serves. GdtAdProvider's SDK check names an
 * emptied class, so no request reaches this class: it only has to compile (called members, empty bodies). */
package com.qq.e.ads.banner2;

import com.qq.e.comm.util.AdError;

public interface UnifiedBannerADListener {
    void onNoAD(AdError error);

    void onADReceive();

    void onADExposure();

    void onADClosed();

    void onADClicked();

    void onADLeftApplication();

    void onADOpenOverlay();

    void onADCloseOverlay();
}
