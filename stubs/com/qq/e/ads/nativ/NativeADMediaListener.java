/* Stand-in for the GDT (Tencent) ad SDK, which no registry serves. GdtAdProvider's SDK check names an
 * emptied class, so no request reaches this class: it only has to compile (called members, empty bodies). */
package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

public interface NativeADMediaListener {
    void onVideoInit();

    void onVideoLoading();

    void onVideoReady();

    void onVideoLoaded(int videoDuration);

    void onVideoStart();

    void onVideoPause();

    void onVideoResume();

    void onVideoCompleted();

    void onVideoError(AdError error);

    void onVideoStop();

    void onVideoClicked();
}
