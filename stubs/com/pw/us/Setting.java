// Stand-in for the PLB ad SDK (not served by any registry): compile only. WinAdManager's SDK check
// names an emptied class, so nothing here is ever reached; members are the ones the code calls.
package com.pw.us;

import android.app.Activity;
import android.view.ViewGroup;

import com.pw.view.NativeAdContainer;

public class Setting {
    public Setting(Activity activity, int type, String unitId, ISplashAdListener listener) {
    }

    public Setting(Activity activity, int type, String unitId, IAdListener listener) {
    }

    public Setting(int type, String unitId, IRewardAdListener listener) {
    }

    public void setAdViewContainer(NativeAdContainer container) {
    }

    public void setAdViewGroup(ViewGroup group) {
    }

    public void setOrientation(int orientation) {
    }
}
