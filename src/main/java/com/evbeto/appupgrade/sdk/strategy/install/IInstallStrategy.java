/*
 * Install contract: the first form reports through cb, and the second starts the system installer
 * using the request's activity and request code.
 */
package com.evbeto.appupgrade.sdk.strategy.install;

import android.content.Context;

import com.evbeto.appupgrade.sdk.logic.InstallManager;

/**
 * Installs a verified package: without the user (installShield, with a callback) or through the
 * system installer.
 */
public interface IInstallStrategy {
    void install(Context context, String apkPath, String packageName, IInstallStrategyCb cb);

    void install(Context context, String apkPath, InstallManager.Request request);
}
