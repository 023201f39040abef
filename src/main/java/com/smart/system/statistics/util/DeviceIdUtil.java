/*
 * Produces a device identifier by walking a fixed chain of sources and returning the first
 * non-empty one. The chain is per-slot IMEI on API 26 and later or per-slot getDeviceId below it,
 * then the MEID of slots 0 and 1, then a list of system properties read by reflection, then
 * ANDROID_ID with an aid- prefix, and last a random UUID with a uid- prefix. Every helper catches
 * its own exceptions and answers empty or null, which moves the chain on. getDeviceId runs the
 * whole chain under one static lock, and nothing here stores the result, so the UUID step yields a
 * new value on each call.
 */
package com.smart.system.statistics.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 获取DeviceId
 */
public class DeviceIdUtil {
    /**
     * Tried in this insertion order by readImeiFromSystemProperties, and the first key with a
     * non-empty value wins.
     */
    private final static List<String> imeiPropertyKeys = new ArrayList<String>();

    static {
        imeiPropertyKeys.add("persist.sys.imei_for_y3");
        imeiPropertyKeys.add("persist.sys.imei1_for_y3");
        imeiPropertyKeys.add("persist.sys.meid_for_y3");
        imeiPropertyKeys.add("persist.radio.imei");
        imeiPropertyKeys.add("persist.radio.imei1");
        imeiPropertyKeys.add("persist.radio.meid");
    }

    /**
     * Every getDeviceId call shares this one monitor.
     */
    private static Object lock = new Object();

    private static String readImeiFromSystemProperties() {
        for (String key : imeiPropertyKeys) {
            String value = getSystemProperty(key);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        // Empty when no key is set or every reflective read failed.
        return "";
    }

    /**
     * 获取DeviceId，不返回空或者null，都获取不到时返回"00000000000000"。
     */
    public static String getDeviceId(Context context) {
        synchronized (lock) {
            String imei = null;
            //Android8.0以上通过TelephonyManager.getImei(slot)获取。
            if (Build.VERSION.SDK_INT >= 26) {
                // Slot 0 is tried before slot 1, and null comes back when both are empty.
                imei = getImeiFromSlots(context);
                if(!TextUtils.isEmpty(imei)){
                    return imei;
                }
            } else {
                //8.0以下安卓通过getDeviceId(0),getDeviceId(1)方法获取。
                imei = getDeviceIdFromSlots(context);
                if (!TextUtils.isEmpty(imei)) {
                    return imei;
                }
            }

            //获取备选Id。
            imei = getFallbackId(context);
            if (!TextUtils.isEmpty(imei)) {
                return imei;
            } else {
                // Reached only when every fallback, the UUID included, came back empty.
                imei = "00000000000000";
            }
            return imei;
        }
    }

    /**
     * 获取指定卡槽的MEID，Android8.0以下返回空。
     */
    private static String getMeid(Context ctx, int slotId) {
        String id = "";
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            // getMeid exists only from API 26, so older devices keep the empty string.
            if (Build.VERSION.SDK_INT >= 26) {
                id = tm.getMeid(slotId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    private static String getSystemProperty(String key) {
        String id = "";
        try {
            // android.os.SystemProperties is not in the public SDK, so it is reached by
            // reflection; any failure there leaves the empty string.
            Class<?> clazzSystemProperties = Class.forName("android.os.SystemProperties");
            Method getMethod = clazzSystemProperties.getMethod("get", new Class[] {
                    String.class, String.class
            });
            // The second argument is the default, so an unset key reads as an empty string.
            id = (String) (getMethod.invoke(null, key, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    private static String generateUid() {
        try {
            // A new random value on each call, such as uid- followed by the 36-character UUID
            // text.
            return "uid-" + UUID.randomUUID().toString();
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * 通过getDeviceId(0),getDeviceId(1)方法获取。
     */
    private static String getDeviceIdFromSlots(Context context) {
        String imei = getDeviceIdForSlot(context, 0);
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }
        imei = getDeviceIdForSlot(context, 1);
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }
        // Null rather than empty; getDeviceId tests both cases with TextUtils.isEmpty.
        return null;
    }

    /**
     * 通过getDeviceId(slot)获取，失败返回空。
     */
    private static String getDeviceIdForSlot(Context context, int slot) {
        try {
            TelephonyManager telephony = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
            // Any exception here, for example a SecurityException when the phone-state permission
            // is missing, turns into an empty string.
            return telephony.getDeviceId(slot);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 通过getImei(0),getImei(1)方法获取。
     */
    private static String getImeiFromSlots(Context context) {
        String imei = getImeiForSlot(context, 0);
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }
        imei = getImeiForSlot(context, 1);
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }
        return null;
    }

    /**
     * 通过getImei(slot)获取，失败返回空。
     */
    private static String getImeiForSlot(Context context, int slot) {
        try {
            TelephonyManager telephony = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
            return telephony.getImei(slot);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取备选Id。
     */
    private static String getFallbackId(Context context) {
        //1.获取MEID。
        String meid = getMeid(context, 0);
        if (!TextUtils.isEmpty(meid)) {
            return meid;
        }
        meid = getMeid(context, 1);
        if (!TextUtils.isEmpty(meid)) {
            return meid;
        }

        //2.通过SystemProperties的方法获取值。
        String imei = readImeiFromSystemProperties();
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }

        //3.通过ANDROID_ID获取值。
        String aid = getAndroidIdFallback(context);
        if (!TextUtils.isEmpty(aid)) {
            return aid;
        }

        //4.生成UUID值。
        String uid = generateUid();
        if (!TextUtils.isEmpty(uid)) {
            return uid;
        }
        return null;
    }

    /**
     * 获取ANDROID_ID。
     */
    private static String getAndroidIdFallback(Context context) {
        try {
            String aid = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(aid)) {
                return "";
            }
            // The aid- prefix marks where the value came from, as uid- does for generated ids.
            return "aid-" + aid;
        } catch (Exception ignored) {
        }
        return "";
    }
}
