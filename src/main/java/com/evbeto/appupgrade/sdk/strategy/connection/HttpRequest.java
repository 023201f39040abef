/*
 * Transport-neutral single request: add headers, execute once for the status and body stream, then
 * release.
 */
package com.evbeto.appupgrade.sdk.strategy.connection;

import java.io.IOException;
import java.io.InputStream;

/**
 * One HTTP GET, made by an IConnectionStrategy.Factory.
 */
public interface HttpRequest {
    void addHeader(String name, String value);

    Response execute() throws IOException;

    void release();

    interface Response {
        int getStatusCode();

        InputStream getInputStream() throws IOException;
    }
}
