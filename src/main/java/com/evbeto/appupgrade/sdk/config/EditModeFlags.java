/*
 * Fixed switches for edit builds; both always report false, so callers take the normal path.
 */
package com.evbeto.appupgrade.sdk.config;

/**
 * Edit builds send "edit_version_1.0" instead of their version code. This app has no edit build.
 */
public class EditModeFlags {
    public static boolean isEditMode() {
        return false;
    }

    public static boolean isEditCompatMode() {
        return false;
    }
}
