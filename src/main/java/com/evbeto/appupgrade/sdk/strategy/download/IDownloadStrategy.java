/*
 * Lets the package source be swapped; implementations may throw any exception while opening the
 * stream.
 */
package com.evbeto.appupgrade.sdk.strategy.download;

import android.content.Context;

import com.evbeto.appupgrade.sdk.logic.vo.NewVersion;

import java.io.InputStream;

/**
 * Opens the package of a new version from an offset; shouldAppend tells whether the bytes go after
 * those already in the local file.
 */
public interface IDownloadStrategy {
    InputStream openStream(Context context, NewVersion newVersion, int offset) throws Exception;

    boolean shouldAppend();
}
