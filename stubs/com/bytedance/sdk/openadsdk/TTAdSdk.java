/*
 * Stand-in for the TT (Pangle) ad SDK, which no registry serves: only the members the app calls.
 * It loads a plain placeholder ad (no network) and answers on the main thread; see PlaceholderAds.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager() {
        @Override
        public TTAdNative createAdNative(Context context) {
            return new PlaceholderAds.AdNative(context);
        }
    };

    private TTAdSdk() {
    }

    /**
     * Empty here, whereas the Pangle SDK sets itself up from the config.
     */
    public static void init(Context context, TTAdConfig config) {
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
