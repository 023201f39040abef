/*
 * Pluggable integrity check of a downloaded file; it returns true only when the file at path may
 * go on to install.
 */
package com.evbeto.appupgrade.sdk.strategy.verify;

import android.content.Context;

import com.evbeto.appupgrade.sdk.logic.vo.NewVersion;

/**
 * Checks a downloaded package before it is installed.
 */
public interface IVerifyFileStrategy {
    boolean verify(Context context, NewVersion newVersion, String path);
}
