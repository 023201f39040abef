/*
 * Wraps android.util.Log so that each method writes only while StatisticsSdk.sDebug is true, with
 * every tag prefixed by Smart_Statistics_Sdk-->. Debug variants use Log.d and error variants use
 * Log.e. The exception variants pass the throwable, so its stack trace is logged. logDebug and
 * logDebugMessage do the same thing.
 */
package com.smart.system.statistics.util;

import android.util.Log;

import com.smart.system.statistics.StatisticsSdk;

public class SdkLog {

    public static void logDebugException(String tag, Exception e) {
        if (StatisticsSdk.sDebug) {
            Log.d("Smart_Statistics_Sdk-->" + tag, "", e);
        }
    }

    public static void logDebug(String tag, String content) {
        if (StatisticsSdk.sDebug) {
            Log.d("Smart_Statistics_Sdk-->" + tag, content);
        }
    }
    
    public static void logErrorException(String tag, String content, Exception e) {
        if (StatisticsSdk.sDebug) {
            Log.e("Smart_Statistics_Sdk-->" + tag, content, e);
        }
    }

    public static void logError(String tag, String content) {
        if (StatisticsSdk.sDebug) {
            Log.e("Smart_Statistics_Sdk-->" + tag, content);
        }
    }

    public static void logDebugMessage(String tag, String content) {
        if (StatisticsSdk.sDebug) {
            Log.d("Smart_Statistics_Sdk-->" + tag, content);
        }
    }
}
