/*
 * Error channel shared by download and install callbacks, reporting an integer error code.
 */
package com.evbeto.appupgrade.sdk.logic;

public interface ICallback {
    void onError(int errorCode);
}
