/*
 * Returns the first three characters of the network operator code, which are the mobile country
 * code, so 46000 gives 460; a null or shorter code gives an empty string.
 */
package com.smart.system.statistics.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 获取MCC
 */
public class MccUtil {

    public static String getMcc(Context context) {
        final String plmn = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();
        return (plmn != null && plmn.length() >= 3) ? plmn.substring(0, 3) : "";
    }

}
