/*
 * Initializes ADLib at most once per process and passes it an Application context derived from
 * whatever context the caller supplies; a static flag turns every later call into a no-op.
 */
package com.smart.system.advertisement.play;

import android.app.Application;
import android.content.Context;

import com.adsdk.frame.ADLib;

public class PlayAdInitializer {

    private static boolean initialized;

    public static void init(Context context) {
        initAdLib(context);
    }

    private static void initAdLib(Context context) {
        if (initialized) {
            return;
        }

        Context appContext = context instanceof Application ? context : context.getApplicationContext();
        ADLib.getInstance().init((Application) appContext, false);
        initialized = true;
    }

}
