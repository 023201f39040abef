/*
 * A handle to a started operation, whose only action is cancel.
 */
package com.evbeto.appupgrade.sdk;

public interface IManager {
    public void cancel();
}
