/*
 * Checked exception that pairs an integer error code with either a detail message or a wrapped
 * cause.
 */
package com.smart.system.statistics.network;

public class NetException extends Exception {
    private int code = 0;

    public NetException(int code, String detailMessage) {
        super(detailMessage);
        this.code = code;
    }

    public NetException(int code, Throwable e) {
        super(e);
        this.code = code;
    }
}
