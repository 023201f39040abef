/*
 * Pluggable way for a CheckVersionJob to ask for the newest version; the answer comes back through
 * cb, not as a return value.
 */
package com.evbeto.appupgrade.sdk.strategy.check;

import com.evbeto.appupgrade.sdk.net.CheckVersionJob;

/**
 * Asks for the newest version on behalf of a check job and answers through the callback.
 */
public interface ICheckVersionStrategy {
    void checkVersion(CheckVersionJob job, ICheckVersionStrategyCb cb);
}
