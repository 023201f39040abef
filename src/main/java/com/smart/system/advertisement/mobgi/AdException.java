/*
 * A checked exception carrying an int code and a message; the message is also kept in the public
 * msg field, and the callers shown here use code -1.
 */
package com.smart.system.advertisement.mobgi;

/**
 * A Mobgi ad that cannot be shown: its code and message go to the feed listener's log.
 */
public class AdException extends Exception {

    public String msg;
    private final int code;

    public AdException(int code, String msg) {
        super(msg);
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }
}
