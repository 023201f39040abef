/*
 * Loads the native incremental-upgrade library once, when the class initializes, and exposes its
 * patch routine; isLoaded tells callers whether applyPatch can be used.
 */
package com.evbeto.appupgrade.common.utils;

import com.evbeto.appupgrade.sdk.utils.Log;

public class ApkCreater {
    private static boolean sHasIncSofile;

    static {
        sHasIncSofile = true;
        try {
            System.loadLibrary("_ssui_appincupgrade");
            Log.d("ApkCreater", "loadLibrary sHasIncSofile = "+sHasIncSofile);
        } catch (Throwable e) {
            sHasIncSofile = false;
            Log.d("ApkCreater", "loadLibrary e = "+e);
            e.printStackTrace();
        }
    }

    public static boolean isLoaded() {
        return sHasIncSofile;
    }

    /**
     * Native method; calling it after the library failed to load throws UnsatisfiedLinkError.
     */
    public static native int applyPatch(String oldApkPath, String newApkPath, String patchPath);
}
