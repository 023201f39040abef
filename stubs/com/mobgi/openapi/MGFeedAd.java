// Stand-in for the Mobgi ad SDK (not served by any registry): compile only. MobgiAdManager's SDK check
// names an emptied class, so nothing here is ever reached; members are the ones the code calls.
package com.mobgi.openapi;

import android.view.ViewGroup;

public class MGFeedAd {
    public void load() {
    }

    public interface FeedADLoadCallback {
        void onFeedAdLoadSuccess(ViewGroup rootView);

        void onFeedAdLoadError(String message);
    }
}
