/*
 * Outcome of an install without the user: success, or one numeric error code.
 */
package com.evbeto.appupgrade.sdk.strategy.install;

/**
 * Result of an install without the user; error codes are InstallJob message numbers (101-109).
 */
public interface IInstallStrategyCb {
    void onSuccess();

    void onError(int errorCode);
}
