/*
 * A thin wrapper over android.util.Log. String.valueOf turns a null message or throwable into the
 * text "null", and the throwable overload also passes the stack trace.
 */
package com.evbeto.appupgrade.sdk.utils;

/**
 * The SDK's log, to logcat under "AppUpgradeLog_" + tag.
 */
public class Log {
    private static final String PREFIX = "AppUpgradeLog_";

    public static void d(String tag, String msg) {
        android.util.Log.d(PREFIX + tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(PREFIX + tag, String.valueOf(msg));
    }

    public static void e(String tag, Throwable t) {
        android.util.Log.e(PREFIX + tag, String.valueOf(t), t);
    }
}
