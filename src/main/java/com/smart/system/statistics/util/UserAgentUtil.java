/*
 * Builds a browser-style User-Agent string from Build fields, the default locale and an MD5 of
 * DeviceIdUtil's id, and keeps the first result in a static field. getUserAgent and
 * getUserAgentCached return that cached copy, which is filled under the class lock so concurrent
 * first callers build it only once. buildUserAgent builds a new string on every call.
 */
package com.smart.system.statistics.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

/**
 * UserAgent
 */
public class UserAgentUtil {
    private static String mUserAgent;

    public static String getUserAgent(Context context) {
        return getUserAgentCached(context);
    }

    public synchronized static String getUserAgentCached(Context context) {
        if (mUserAgent == null) {
            mUserAgent = buildUserAgent(context);
        }
        return mUserAgent;
    }

    public static String buildUserAgent(Context context) {
        String brand = Build.BRAND;
        if (TextUtils.isEmpty(brand)) {
            brand = "unknown";
        }

        String model = Build.MODEL;
        if (TextUtils.isEmpty(model) || "unknown".equals(model)) {
            model = "phone";
        }
        // Brand Acme and model X 1 give Acme-X_1; the hyphen means this value is never empty.
        String deviceName = brand + "-" + model;
        if (!TextUtils.isEmpty(deviceName)) {
            deviceName = deviceName.replaceAll(" ", "_");
        }

        String deviceModel = Build.MODEL;
        if (!TextUtils.isEmpty(deviceModel) && !deviceModel.equals(deviceName)) {
            deviceModel = deviceModel.replaceAll(" ", "_");
        }
        Locale locale = Locale.getDefault();
        // English in the US gives en-us.
        String culture = locale.getLanguage() + "-" + locale.getCountry().toLowerCase();
        if (TextUtils.isEmpty(culture)) {
            culture = "zh-cn";
        }
        String sdkVersion = Build.VERSION.RELEASE;

        if (TextUtils.isEmpty(sdkVersion)) {
            sdkVersion = "x.x";
        }

        String uaContent = "Mozilla/5.0 (Linux; U; Android " + sdkVersion + "; " + culture + ";" + deviceName + "/"
                + deviceModel + " Build/IMM76D) AppleWebKit534.30(KHTML,like Gecko)Version/4.0 Mobile Safari/534.30";


        // getDeviceId never returns an empty string, so there is always a value to hash.
        String uniqueDeviceId = Md5Util.md5Hex(DeviceIdUtil.getDeviceId(context));


        if (!TextUtils.isEmpty(uaContent)) {

            // uaContent ends with Safari/534.30 at this point, so the Id part is joined with a
            // leading space.
            if (uaContent.endsWith(" ")) {
                uaContent += "Id/" + uniqueDeviceId;
            } else {
                uaContent += " Id/" + uniqueDeviceId;
            }
        }
        // A null Build.DISPLAY would appear here as the text null.
        uaContent += " RV/" + Build.DISPLAY;

        SdkLog.logDebug("UserAgentCacheUtil", "getUaString uacontent:" + uaContent);

        return uaContent;
    }
}
