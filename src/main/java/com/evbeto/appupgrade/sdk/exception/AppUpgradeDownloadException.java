/*
 * Checked error used to break out of a running download; its message says why the download
 * stopped.
 */
package com.evbeto.appupgrade.sdk.exception;

/**
 * Stops a running download (state changed, job cancelled, file deleted).
 */
public class AppUpgradeDownloadException extends AppUpgradeException {
    public AppUpgradeDownloadException(String message) {
        super(message);
    }
}
