/*
 * Gives read access to the newest version as a VersionInfo value object.
 */
package com.evbeto.appupgrade.sdk;

import com.evbeto.appupgrade.sdk.logic.vo.VersionInfo;

public interface IVersionInfo {
    VersionInfo getNewVersion();
}
