/*
 * Lets the way the found version is kept be swapped; getNewVersion reads back what saveNewVersion
 * wrote, and clear forgets it.
 */
package com.evbeto.appupgrade.sdk.strategy.storage;

import com.evbeto.appupgrade.sdk.logic.vo.NewVersion;

/**
 * Keeps the last version found by a check, across restarts.
 */
public interface VersionStorage {
    /**
     * Never null: an empty version (code 0) when none is kept.
     */
    NewVersion getNewVersion();

    void saveNewVersion(NewVersion newVersion);

    void clear();
}
