/*
 * Reads basic facts about the host app through PackageManager and builds request signatures. The
 * version name, the CHANNEL_FOR_SMART_LIBS meta-data and the APP_ID_FOR_SMART_LIBS meta-data are
 * each looked up on their own. Each lookup catches its failure and returns a fallback: an empty
 * string for version and channel, and the package name for the app id. buildSignature joins its
 * arguments and hashes them with Md5Util.
 */
package com.smart.system.statistics.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 获取app中的基础信息
 */
public class AppInfoUtil {

    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            SdkLog.logDebug("NetWorkParamsUtil", "Get host version failed!");
        }

        return versionName;
    }
    
    /**
     * 按照参数顺序，以&拼接所有参数，最后整体MD5并转为大写
     * @param args 参数
     * @return 签名结果
     */
    public static String buildSignature(Object... args) {
        StringBuilder plainTextBuilder = new StringBuilder();
        for (int i = 0; i < args.length; i++) {
            // Each argument goes through StringBuilder.append(Object), so a null argument becomes
            // the text null; args (a, 1, null) give a&1&null once the trailing & is dropped below.
            plainTextBuilder.append(args[i]).append("&");
        }
        String plainText = plainTextBuilder.toString();
        plainTextBuilder.setLength(0);
        if (plainText.endsWith("&")) {
            plainText = plainText.substring(0, plainText.length() - 1);
        }

        // Md5Util gives lowercase hex, so the result is its uppercase form.
        return Md5Util.md5Hex(plainText).toUpperCase();
    }
    
    /**
     * 获取app的渠道号
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // A missing meta-data bundle throws here and falls into the catch, while a missing key
            // makes getString return null, which is passed back unchanged.
            return appInfo.metaData.getString("CHANNEL_FOR_SMART_LIBS");
        } catch (Exception e) {
            SdkLog.logDebug("NetWorkParamsUtil", "getApplicationMetadata failed.");
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 获取app的appID，失败时返回包名
     */
    public static String getAppId(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            return appInfo.metaData.getString("APP_ID_FOR_SMART_LIBS");
        } catch (Exception e) {
            SdkLog.logDebug("NetWorkParamsUtil", "getApplicationMetadata failed.");
            e.printStackTrace();
            return context.getPackageName();
        }
    }
}
