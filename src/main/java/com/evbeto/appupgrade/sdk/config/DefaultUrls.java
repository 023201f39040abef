/*
 * Reads the default version-check address from the application's manifest meta-data, falling back
 * to an empty string instead of throwing.
 */
package com.evbeto.appupgrade.sdk.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The version-check address, used when the request gives none. It is a setting: the application
 * meta-data APPUPGRADE_CHECK_URL, whose value is the string resource upgrade_check_url.
 */
public class DefaultUrls {
    private static final String META_CHECK_URL = "APPUPGRADE_CHECK_URL";

    /**
     * "" when the setting is missing; the request then fails as a bad address.
     */
    public static String getDefaultCheckUrl(Context context) {
        try {
            // GET_META_DATA is needed, otherwise metaData is not filled in and every lookup would
            // fall back to "".
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing bundle and a missing key both end in "" on the next line.
            String url = info.metaData == null ? null : info.metaData.getString(META_CHECK_URL);
            return url == null ? "" : url;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
