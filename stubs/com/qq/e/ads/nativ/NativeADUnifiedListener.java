/* Stand-in for the GDT (Tencent) ad SDK, which no registry serves. GdtAdProvider's SDK check names an
 * emptied class, so no request reaches this class: it only has to compile (called members, empty bodies). */
package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

import java.util.List;

public interface NativeADUnifiedListener {
    void onADLoaded(List<NativeUnifiedADData> list);

    void onNoAD(AdError error);
}
