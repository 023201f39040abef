/*
 * Common checked exception that the SDK's specific errors extend; it carries only a message.
 */
package com.evbeto.appupgrade.sdk.exception;

/**
 * Checked base of the SDK's errors (submission, network, parsing, download, storage).
 */
public class AppUpgradeException extends Exception {
    public AppUpgradeException(String message) {
        super(message);
    }
}
