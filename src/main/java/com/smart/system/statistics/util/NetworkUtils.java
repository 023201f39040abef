/*
 * Every query reads the active NetworkInfo through getActiveInfo, which turns a missing service or
 * a thrown exception into null, so callers see "no network" instead of an error. isWapNetwork also
 * writes the static proxyHost and proxyPort, which keep their last values when later checks return
 * false.
 */
package com.smart.system.statistics.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.text.TextUtils;

/**
 * Connectivity questions asked by the SDKs of this app; the ad SDK and the game shell use it too.
 */
public class NetworkUtils {
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;
    /**
     * Returned for any connected type other than Wi-Fi and mobile, for example Ethernet.
     */
    public static final int NETWORK_OTHER = 3;

    /** The proxy of the last WAP network seen by isWapNetwork (upgrade SDK requests go through it). */
    public static String proxyHost;
    /**
     * Stays 0, and proxyHost stays null, until isWapNetwork first returns true.
     */
    public static int proxyPort;

    private static NetworkInfo getActiveInfo(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            // no ACCESS_NETWORK_STATE, or no service: counts as no network
            return null;
        }
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveInfo(context);
        // A network that is still connecting counts as not connected.
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        // Identical to isNetworkConnected. Both names are kept for callers.
        return isNetworkConnected(context);
    }

    /**
     * 0 none, 1 Wi-Fi, 2 mobile, 3 any other connected type.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveInfo(context);
        // Like isNetworkConnected, a network that exists but is not connected gives NETWORK_NONE.
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        // Any type other than TYPE_WIFI and TYPE_MOBILE, such as Ethernet or Bluetooth, gives 3.
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? NETWORK_MOBILE : NETWORK_OTHER;
    }

    /**
     * Type name of the connected network ("WIFI", "MOBILE", ...), "" without one.
     */
    public static String getNetworkInfo(Context context) {
        NetworkInfo info = getActiveInfo(context);
        return info == null || !info.isConnected() ? "" : info.getTypeName();
    }

    public static boolean isWifi(Context context) {
        return getNetworkType(context) == NETWORK_WIFI;
    }

    public static boolean isMobileNetwork(Context context) {
        return getNetworkType(context) == NETWORK_MOBILE;
    }

    /**
     * A mobile network that goes through the operator's proxy (a WAP access point); its host and
     * port are kept in proxyHost and proxyPort.
     */
    @SuppressWarnings("deprecation")
    public static boolean isWapNetwork(Context context) {
        // Proxy.getDefaultHost is the system-wide default proxy, deprecated in the platform, and
        // it is read before the network type is checked.
        String host = Proxy.getDefaultHost();
        // A Wi-Fi network with a proxy is not treated as WAP, and neither is a mobile network
        // without one. In both cases the stored proxy fields are left alone.
        if (!isMobileNetwork(context) || TextUtils.isEmpty(host)) {
            return false;
        }
        proxyHost = host;
        proxyPort = Proxy.getDefaultPort();
        return true;
    }

    /**
     * A flush (an upload asked for at once) is allowed whenever a network is up.
     */
    public static boolean isFlushAllowed(Context context) {
        return isNetworkConnected(context);
    }
}
