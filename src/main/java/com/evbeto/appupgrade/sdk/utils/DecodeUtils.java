/*
 * Hashes a value with MD5Util and passes null through as null instead of hashing it.
 */
package com.evbeto.appupgrade.sdk.utils;

/**
 * Device identifiers leave the device only as their MD5 (SystemPropertiesUtils.getImei).
 */
public class DecodeUtils {
    public static String get(String value) {
        return value == null ? null : MD5Util.getMD5String(value);
    }
}
