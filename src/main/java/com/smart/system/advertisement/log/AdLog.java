/*
 * Writes every message under one shared tag, sTag, prefixed with the caller's tag, e.g.
 * "AdDataManager: loadCache: nothing saved". init replaces that shared tag for all later calls.
 */
package com.smart.system.advertisement.log;

import android.util.Log;

/**
 * 广告 SDK 日志：android Log 的统一标签下，消息前带调用方的 tag。
 */
public final class AdLog {

    private static String sTag = "Smart_Advertisement_Sdk";

    private AdLog() {
    }

    public static void init(String tag) {
        sTag = tag;
    }

    public static void debug(String tag, String msg) {
        Log.d(sTag, tag + ": " + msg);
    }

    public static void log(String tag, String msg) {
        // log writes at verbose level, below debug.
        Log.v(sTag, tag + ": " + msg);
    }

    public static void info(String tag, String msg) {
        Log.i(sTag, tag + ": " + msg);
    }

    public static void error(String tag, String msg) {
        Log.e(sTag, tag + ": " + msg);
    }
}
