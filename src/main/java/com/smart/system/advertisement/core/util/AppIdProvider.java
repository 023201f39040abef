/*
 * Returns the app id by delegating to AppInfoUtil, so the ad config requests carry the same id the
 * statistics SDK reads.
 */
package com.smart.system.advertisement.core.util;

import android.content.Context;

import com.smart.system.statistics.util.AppInfoUtil;

/**
 * App id of the ad SDK: the same one the statistics SDK reads (meta-data APP_ID_FOR_SMART_LIBS).
 */
public final class AppIdProvider {

    private AppIdProvider() {
    }

    public static String getAppId(Context context) {
        return AppInfoUtil.getAppId(context);
    }
}
