/*
 * Carries per-connection settings into IConnectionStrategy.Factory.create.
 */
package com.evbeto.appupgrade.sdk.strategy.connection;

import java.net.Proxy;

/**
 * Options of one connection: proxy (WAP networks) and timeouts in milliseconds.
 */
public class ConnectionOptions {

    public static class Builder {
        /**
         * Null means a direct connection without a proxy.
         */
        Proxy proxy;
        /**
         * Left at 0, HttpURLConnection waits with no time limit; the same holds for readTimeout.
         */
        int connectTimeout;
        int readTimeout;

        public Builder setProxy(Proxy proxy) {
            this.proxy = proxy;
            return this;
        }

        public Builder setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Builder setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }
    }
}
