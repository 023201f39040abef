// Stand-in for the Gionee SSP ad SDK (not served by any registry): compile only. GionneeAdManager's
// SDK check names an emptied class, so nothing here is ever reached; members are the ones the code calls.
package com.gionee.ad.sspsdk.listener;

import android.app.Activity;

public interface AdListener {
    Activity getHostActivity();

    void onBanner();

    void onError(int code);

    void onSplash();

    void onVideoReward();

    void onVideoReward(int amount);
}
