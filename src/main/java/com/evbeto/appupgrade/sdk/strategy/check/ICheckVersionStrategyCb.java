/*
 * Callback that a check strategy answers on: an error code, a newer version, or none.
 */
package com.evbeto.appupgrade.sdk.strategy.check;

import com.evbeto.appupgrade.sdk.logic.vo.NewVersion;

/**
 * Result of a version check: a newer version, none, or an error event (104: no usable answer).
 */
public interface ICheckVersionStrategyCb {
    void onError(int event);

    void hasVersion(NewVersion newVersion);

    void noVersion();
}
