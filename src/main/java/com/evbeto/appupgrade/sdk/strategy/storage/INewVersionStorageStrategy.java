package com.evbeto.appupgrade.sdk.strategy.storage;

/**
 * The version storage chosen for AppUpgrade.
 */
public interface INewVersionStorageStrategy extends VersionStorage {
}
