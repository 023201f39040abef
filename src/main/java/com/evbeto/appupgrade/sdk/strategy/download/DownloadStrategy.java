/*
 * Opens the new version's package stream from a byte offset through HttpUtils and tells the caller
 * to append, so an interrupted download resumes where it stopped.
 */
package com.evbeto.appupgrade.sdk.strategy.download;

import android.content.Context;

import com.evbeto.appupgrade.sdk.exception.AppUpgradeNetException;
import com.evbeto.appupgrade.sdk.logic.vo.NewVersion;
import com.evbeto.appupgrade.sdk.net.HttpUtils;

import java.io.InputStream;

/**
 * Default download: a ranged GET of the version's url from the local length (HttpUtils), appended
 * to the local file.
 */
public class DownloadStrategy implements IDownloadStrategy {

    @Override
    public InputStream openStream(Context context, NewVersion newVersion, int offset) throws AppUpgradeNetException {
        // offset is the length already on disk, so 1000 saved bytes ask the server for the bytes
        // from 1000 on; the expected total size goes along with the request.
        InputStream in = HttpUtils.openDownloadStream(context, newVersion.getDownloadUrl(), offset,
                (int) newVersion.getFileSize());
        // not 200/206
        if (in == null) {
            throw new AppUpgradeNetException("no download stream");
        }
        return in;
    }

    @Override
    public boolean shouldAppend() {
        return true;
    }
}
