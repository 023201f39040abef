/*
 * Unchecked error for misuse of the SDK, so callers need not declare it; it carries only a
 * message.
 */
package com.evbeto.appupgrade.sdk.exception;

/**
 * Misuse of the SDK (wrong request type, inconsistent state); unchecked.
 */
public class AppUpgradeRuntimeException extends RuntimeException {
    public AppUpgradeRuntimeException(String message) {
        super(message);
    }
}
