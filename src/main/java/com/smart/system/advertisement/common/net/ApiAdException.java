/*
 * Both constructors pass their arguments to Exception; ApiAdFetcher uses the form with a cause to
 * wrap network and JSON failures.
 */
package com.smart.system.advertisement.common.net;

/**
 * API 广告请求失败：网络/服务端错误、无法解析的回答或没有广告。
 */
public class ApiAdException extends Exception {

    public ApiAdException(String message) {
        super(message);
    }

    public ApiAdException(String message, Throwable cause) {
        super(message, cause);
    }
}
