// Stand-in for the ZK ad SDK (not served by any registry): compile only. ZkAdManager's SDK check
// names an emptied class, so nothing here is ever reached; members are the ones the code calls.
package com.sadsdk;

import android.content.Context;

public class ADSDK {
    public static boolean init(Context context, String appId) {
        return false;
    }
}
