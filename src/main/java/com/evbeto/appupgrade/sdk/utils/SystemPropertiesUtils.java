package com.evbeto.appupgrade.sdk.utils;

import android.content.Context;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class SystemPropertiesUtils {

    /**
     * Android SDK Version
     */
    public static final int ANDROID_SDK_LEVEL = SystemProperties.getInt("ro.build.version.sdk", 3);

    public static final boolean IS_LOW_ANDROID_SDK_LEVEL = ANDROID_SDK_LEVEL < 11;

    private static final String TAG = SystemPropertiesUtils.class.getSimpleName();

    /**
     * True only when the property is present and non-empty.
     */
    public static final boolean IS_MTK_PLATFORM = SystemProperties
            .get("ro.mediatek.version.release") != null && !SystemProperties
            .get("ro.mediatek.version.release").equals("");

    private SystemPropertiesUtils() {
    }

    ;

    /**
     * Dual SIM support
     */
    public static final boolean GEMINI_SUPPORT = "true".equals(SystemProperties
            .get("ro.mediatek.gemini_support")) || "dsda".equals(
            SystemProperties.get("persist.multisim.config")) || "dsds"
                                                .equals(SystemProperties
                                                        .get("persist.multisim.config"));

    /**
     * android version.
     *
     * @return Android Version
     */
    public static String getAndroidVersion() {
        return SystemProperties.get("ro.build.version.release", "");
    }

    /**
     * Every identifier returned by getImei passes through here.
     */
    private static String getEncryptionImei(String deviceId) {
        return DecodeUtils.get(deviceId);
    }

    /**
     * Gets the IMEI from the system properties, then the MEID, and falls back to the
     * telephony device id; the result is encoded.
     *
     * @param context
     * @return IMEI
     */
    public static String getImei(Context context) {
        // Properties are tried first, IMEI before MEID; the telephony service is consulted only
        // when both are empty.
        String imei = SystemProperties.get("persist.radio.imei", "");
        if (!TextUtils.isEmpty(imei)) {
            return getEncryptionImei(imei);
        }
        String meid = SystemProperties.get("persist.radio.meid", "");
        if (!TextUtils.isEmpty(meid)) {
            return getEncryptionImei(meid);
        }
        // If there is no telephony service, the empty meid is encoded instead.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        /** fall back to the telephony device id */
        String imeiForMe = tm != null ? tm.getDeviceId() : meid;

        return getEncryptionImei(imeiForMe);
    }

    /**
     * ssui version number
     */
    public static String getInternalVersion() {
        return SystemProperties.get("ro.ssui.vernumber", "");
    }

    /**
     * Get the language code of the current locale
     *
     * @param context
     * @return current language code
     */
    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * get the mobile country code of the network operator
     *
     * @param context
     * @return the MCC, or an empty string
     */
    public static String getMcc(Context context) {
        // The network operator string starts with the MCC; for example "46000" gives "460".
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE);
        String mccMnc = telephonyManager.getNetworkOperator();
        // Fewer than three characters, for example when there is no network, yields "".
        if (mccMnc != null && mccMnc.length() >= 3) {
            return mccMnc.substring(0, 3);
        }
        return "";
    }

    public static String getModel() {
        return SystemProperties.get("ro.product.model");
    }

    /**
     * Chip platform, from the MTK property or else the hardware platform property
     *
     * @return Chip model
     */
    public static String getPlatform() {
        // Uses the hardware platform property when the MTK one is empty.
        String platform = SystemProperties.get("ro.mediatek.platform");
        if (platform == null || "".equals(platform)) {
            platform = SystemProperties.get("ro.hw_platform");
        }
        return platform;
    }

    /**
     * Rom Version information
     *
     * @return Rom Version information
     */
    public static String getRomVersion() {
        return SystemProperties.get("ro.ssui.romver");
    }

}
