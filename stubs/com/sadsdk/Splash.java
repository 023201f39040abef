// Stand-in for the ZK ad SDK (not served by any registry): compile only. ZkAdManager's SDK check
// names an emptied class, so nothing here is ever reached; members are the ones the code calls.
package com.sadsdk;

import android.app.Activity;
import android.view.View;

import com.main.sdk.v2.SplashViewCallBack;

public class Splash extends View {
    public Splash(Activity activity) {
        super(activity);
    }

    public void setAdLoadCallBack(SplashViewCallBack callBack) {
    }

    public void setAdBound(int width, int height) {
    }

    public void setAdJumpView(View jumpView, int seconds) {
    }

    public void setAdDetailCloseIntent(String intentUri) {
    }

    public void setAdIds(String codeId, String appKey) {
    }

    public void destroy() {
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
