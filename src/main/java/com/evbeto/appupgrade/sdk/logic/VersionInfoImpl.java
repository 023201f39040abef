/*
 * Exposes the newest known version. The storage strategy is taken once from AppUpgrade.with at
 * construction, and each getNewVersion call wraps that strategy's current value in a new
 * VersionInfo.
 */
package com.evbeto.appupgrade.sdk.logic;

import android.content.Context;

import com.evbeto.appupgrade.sdk.AppUpgrade;
import com.evbeto.appupgrade.sdk.IVersionInfo;
import com.evbeto.appupgrade.sdk.logic.vo.VersionInfo;
import com.evbeto.appupgrade.sdk.strategy.storage.INewVersionStorageStrategy;

public class VersionInfoImpl implements IVersionInfo {
    private INewVersionStorageStrategy mNewVersionStorageStrategy;

    protected VersionInfoImpl(Context context, String packageName) {
        mNewVersionStorageStrategy = AppUpgrade.with(context, packageName).getNewVersionStorageStrategy();
    }

    @Override
    public VersionInfo getNewVersion() {
        return new VersionInfo(mNewVersionStorageStrategy.getNewVersion());
    }
}
