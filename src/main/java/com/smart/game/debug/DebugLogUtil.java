/*
 * Maps three severities onto android.util.Log: debug to d, log to i and error to e, passing the
 * tag and message unchanged.
 */
package com.smart.game.debug;

import android.util.Log;

/**
 * Logcat output of the game shell.
 */
public class DebugLogUtil {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
