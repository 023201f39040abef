/*
 * Produces a device identifier by trying a fixed chain of sources and returning the first
 * non-empty one. getDeviceId tries the telephony IMEI on API 26 and above, or the older slot-based
 * device ID below it. Each is tried on slot 0 and then slot 1. If both slots are empty,
 * getFallbackId tries per-slot MEID, then a list of system properties, then the android_id setting
 * with an "aid-" prefix, and finally a random "uid-" UUID. Every telephony and reflection helper
 * catches its own exceptions and returns an empty string, so a failed source just passes control
 * to the next one.
 */
package com.smart.game.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DeviceIdUtils {

    /**
     * Property names that readPropertyImei reads in insertion order; the first one with a
     * non-empty value wins, so reordering them changes which value is returned.
     */
    private static final List<String> propertyKeys = new ArrayList<String>();

    static {
        propertyKeys.add("persist.sys.imei_for_y3");
        propertyKeys.add("persist.sys.imei1_for_y3");
        propertyKeys.add("persist.sys.meid_for_y3");
        propertyKeys.add("persist.radio.imei");
        propertyKeys.add("persist.radio.imei1");
        propertyKeys.add("persist.radio.meid");
    }

    /**
     * Shared monitor for getDeviceId, so concurrent callers walk the source chain one at a time.
     */
    private static Object lock = new Object();
    /**
     * Returns an empty string when every listed property is unset or cannot be read.
     */
    private static String readPropertyImei() {
        for (String key : propertyKeys) {
            String value = getSystemProperty(key);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return "";
    }

    /**
     * The first branch returns null rather than empty when both slots fail, and TextUtils.isEmpty
     * treats null and empty alike, so control moves on to getFallbackId. When every device source
     * is empty the result is a new random UUID on each call, so a caller that needs a stable value
     * must store it.
     */
    public static String getDeviceId(Context context) {
        synchronized (lock) {
            String imei = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                imei = getImeiOrFallback(context);
            } else {
                imei = getLegacyDeviceId(context);
            }
            if (!TextUtils.isEmpty(imei)) {
                return imei;
            }
            imei = getFallbackId(context);
            if (!TextUtils.isEmpty(imei)) {
                return imei;
            }
            // Reached only if the UUID step also yields an empty string, which happens only when
            // UUID generation throws.
            return "00000000000000";
        }
    }

    /**
     * Below API 26 this never queries telephony and returns empty, so on older devices
     * getFallbackId moves straight on to the system properties.
     */
    private static String getMeidForSlot(Context context, int slot) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return telephonyManager.getMeid(slot);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String getSystemProperty(final String key) {
        try {
            // SystemProperties is looked up by reflection; the empty default passed to get makes
            // an unset property come back as empty, and any reflection failure also yields empty.
            return (String) Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class, String.class).invoke(null, key, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The result differs on every call: "uid-" followed by the 36-character text of a random UUID.
     */
    private static String generateUuidId() {
        String uuid = "";
        try {
            uuid = "uid-" + UUID.randomUUID().toString();
        } catch (Exception e) {
        }
        return uuid;
    }


    /**
     * Used below API 26; returns null when both slots are empty or fail.
     */
    private static String getLegacyDeviceId(Context context) {
        String deviceId = getDeviceIdForSlot(context, 0);
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        deviceId = getDeviceIdForSlot(context, 1);
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        return null;
    }

    /**
     * Any exception, for example one caused by a missing phone-state permission, is printed and
     * turned into an empty string so the caller keeps searching.
     */
    private static String getDeviceIdForSlot(Context context, int slot) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return telephonyManager.getDeviceId(slot);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Used on API 26 and above; it follows the same slot-0-then-slot-1 order as getLegacyDeviceId.
     */
    private static String getImeiOrFallback(Context context) {
        //getImei
        String deviceId = getImeiForSlot(context, 0);
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        deviceId = getImeiForSlot(context, 1);
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        return null;
    }

    private static String getImeiForSlot(Context context, int slot) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return telephonyManager.getImei(slot);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * The order of sources sets their priority. Since the UUID step is empty only if it throws,
     * the final null is practically unreachable.
     */
    private static String getFallbackId(Context context) {
        String deviceId = getMeidForSlot(context, 0);
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }

        deviceId = getMeidForSlot(context, 1);
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }

        deviceId = readPropertyImei();
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        deviceId = getAndroidId(context);
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        deviceId = generateUuidId();
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        return null;
    }


    /**
     * A raw value "abc" comes back as "aid-abc"; a missing value or an exception gives empty so
     * the chain continues.
     */
    private static String getAndroidId(Context context) {
        try {
            String id = Settings.System.getString(context.getContentResolver(), "android_id");
            if (TextUtils.isEmpty(id)) {
                return "";
            }
            return  "aid-" + id;
        } catch (Exception e) {
            return "";
        }
    }
}
