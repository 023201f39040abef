/* Stand-in for the GDT (Tencent) ad SDK, which no registry serves. GdtAdProvider's SDK check names an
 * emptied class, so no request reaches this class: it only has to compile (called members, empty bodies). */
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.ads.cfg.BrowserType;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;

import java.util.List;
import java.util.Map;

public class NativeExpressAD {
    public NativeExpressAD(Context context, ADSize size, String posId, NativeExpressADListener listener) {
    }

    public void setTag(Map<String, String> tag) {
    }

    public void setBrowserType(BrowserType type) {
    }

    public void setVideoOption(VideoOption option) {
    }

    public void setMaxVideoDuration(int seconds) {
    }

    /**
     * Loads nothing and never calls the listener; the GDT SDK loads count ads and answers through
     * onADLoaded or onNoAD.
     */
    public void loadAD(int count) {
    }

    public interface NativeExpressADListener {
        void onADLoaded(List<NativeExpressADView> list);

        void onRenderSuccess(NativeExpressADView view);

        void onRenderFail(NativeExpressADView view);

        void onADExposure(NativeExpressADView view);

        void onADClicked(NativeExpressADView view);

        void onADClosed(NativeExpressADView view);

        void onADLeftApplication(NativeExpressADView view);

        void onNoAD(AdError error);

        void onADOpenOverlay(NativeExpressADView view);

        void onADCloseOverlay(NativeExpressADView view);
    }
}
