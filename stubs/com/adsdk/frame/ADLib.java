// Stand-in for the Play ad SDK (not served by any registry): compile only. PlayAdManager's SDK check
// names an emptied class, so nothing here is ever reached; members are the ones the code calls.
package com.adsdk.frame;

import android.app.Application;

public class ADLib {
    public static ADLib getInstance() {
        return new ADLib();
    }

    public void init(Application application, boolean debug) {
    }
}
