/*
 * Stub of an install without the user: it reports at once, on the caller's thread, with result 0,
 * so the failure branch always runs.
 */
package com.evbeto.appupgrade.impl;

import android.content.Context;

/**
 * Install without asking the user. That needs the system's INSTALL_PACKAGES permission, which this
 * app does not hold (UpgradeHelper.canSilentInstall), so the result is always a failure (not 1)
 * and the caller turns to the system installer.
 */
public class SilentInstaller {

    public interface SilentInstallCallback {
        /**
         * @param result 1 installed, anything else failed
         */
        void onResult(String pkgName, int result);
    }

    public static void install(Context context, String apkPath, SilentInstallCallback callback) {
        // The reported package name is always this app's own, never the one inside apkPath.
        callback.onResult(context.getPackageName(), 0);
    }
}
