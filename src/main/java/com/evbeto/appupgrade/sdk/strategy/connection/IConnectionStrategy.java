/*
 * Joins HttpRequest with a Factory that builds one request for each url and options.
 */
package com.evbeto.appupgrade.sdk.strategy.connection;

import java.io.IOException;

/**
 * The transport of the SDK's requests (version check, package download).
 */
public interface IConnectionStrategy extends HttpRequest {

    interface Factory {
        HttpRequest create(String url, ConnectionOptions.Builder options) throws IOException;
    }
}
