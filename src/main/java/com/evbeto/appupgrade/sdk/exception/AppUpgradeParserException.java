/*
 * Checked error for a server reply that cannot be read or parsed, with a message.
 */
package com.evbeto.appupgrade.sdk.exception;

/**
 * A server answer that could not be read or parsed.
 */
public class AppUpgradeParserException extends AppUpgradeException {
    public AppUpgradeParserException(String message) {
        super(message);
    }
}
