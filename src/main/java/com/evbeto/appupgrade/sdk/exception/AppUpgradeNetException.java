/*
 * Network failure of the SDK; the int constructor turns a code into the message, so code 3 reads
 * "net error 3".
 */
package com.evbeto.appupgrade.sdk.exception;

/**
 * A request that could not be made or answered; the int form carries the SDK's own code.
 */
public class AppUpgradeNetException extends AppUpgradeException {
    public AppUpgradeNetException(String message) {
        super(message);
    }

    public AppUpgradeNetException(int code) {
        super("net error " + code);
    }
}
