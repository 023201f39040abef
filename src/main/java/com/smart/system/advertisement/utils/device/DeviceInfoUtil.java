/*
 * Static readers of phone ids, the Wi-Fi MAC and display metrics. Each id reader except
 * getAndroidId catches every exception and turns null into "", so callers never see null from
 * them.
 */
package com.smart.system.advertisement.utils.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 设备信息，API 广告请求与合作方的广告尺寸用。Ids the system refuses (no permission, newer
 * Android) come back as "".
 */
public final class DeviceInfoUtil {

    private DeviceInfoUtil() {
    }

    /**
     * SuppressLint only silences lint. Without the phone permission, getDeviceId can throw
     * SecurityException, and that is caught below and returned as "".
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getSystemService can give null when the device has no telephony service, and that is
            // treated like a missing id.
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImsi(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm == null ? null : tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Android 6+ no longer gives apps the MAC address; the network interface is read instead.
     */
    public static String getMac(Context context) {
        try {
            // getByName returns null when there is no interface named wlan0, and then "" is
            // returned.
            java.net.NetworkInterface nif = java.net.NetworkInterface.getByName("wlan0");
            byte[] mac = nif == null ? null : nif.getHardwareAddress();
            if (mac == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                // A colon goes before every byte except the first. %02x prints a negative byte as
                // unsigned, so the bytes 0x0A and -1 give "0a:ff".
                sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        // Unlike the readers above, this has no try, so an exception from the content resolver
        // reaches the caller. Only a null id becomes "".
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static int getScreenWidth(Context context) {
        // Measured in pixels, taken from the display metrics of this context's resources.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getDensity(Context context) {
        // A scale factor from dp to pixels. For example, 2.0 means one dp is two pixels.
        return context.getResources().getDisplayMetrics().density;
    }
}
