/*
 * Implements HttpRequest over HttpURLConnection. The constructor opens the connection without
 * sending anything and applies the proxy and timeouts. Headers must be set before execute, which
 * sends the GET and reads the status, and release disconnects at the end.
 */
package com.evbeto.appupgrade.sdk.strategy.connection;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Default transport: HttpURLConnection.
 */
public class ConnectionStrategy implements IConnectionStrategy {
    private final HttpURLConnection connection;

    ConnectionStrategy(String url, ConnectionOptions.Builder options) throws IOException {
        URL u = new URL(url);
        // A null proxy uses the system's default routing.
        connection = (HttpURLConnection) (options.proxy != null ? u.openConnection(options.proxy) : u.openConnection());
        connection.setConnectTimeout(options.connectTimeout);
        connection.setReadTimeout(options.readTimeout);
    }

    @Override
    public void addHeader(String name, String value) {
        // Must come before execute: once connected, HttpURLConnection rejects new request
        // properties.
        connection.setRequestProperty(name, value);
    }

    @Override
    public Response execute() throws IOException {
        // This call actually sends the request; the status is captured here so the response
        // reports it without reconnecting.
        final int code = connection.getResponseCode();
        return new Response() {
            @Override
            public int getStatusCode() {
                return code;
            }

            @Override
            public InputStream getInputStream() throws IOException {
                // For a status of 400 or more, HttpURLConnection throws here instead of returning
                // the body.
                return connection.getInputStream();
            }
        };
    }

    @Override
    public void release() {
        // Call only after the stream has been read; the connection cannot be used afterwards.
        connection.disconnect();
    }

    public static class Factory implements IConnectionStrategy.Factory {
        @Override
        public HttpRequest create(String url, ConnectionOptions.Builder options) throws IOException {
            return new ConnectionStrategy(url, options);
        }
    }
}
