/*
 * Storage failure keyed by a numeric code. The message embeds the code, so code 11 reads "storage
 * error 11", and getCode returns it for callers to branch on.
 */
package com.evbeto.appupgrade.sdk.exception;

/**
 * Storage error of the download file: code 10 the directory cannot be made, 11 not enough space.
 */
public class AppUpgradeStrogeException extends AppUpgradeException {
    private final int code;

    public AppUpgradeStrogeException(int code) {
        super("storage error " + code);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
