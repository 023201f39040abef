// Stand-in for the Mobgi ad SDK (not served by any registry): compile only. MobgiAdManager's SDK check
// names an emptied class, so nothing here is ever reached; members are the ones the code calls.
package com.mobgi;

import android.content.Context;

public class MobGiAdSDK {
    public static boolean isSdkReady() {
        return false;
    }

    public static void init(Context context, String appId) {
    }

    public static String getSdkVersion() {
        return null;
    }

    public static void onAppExit() {
    }
}
