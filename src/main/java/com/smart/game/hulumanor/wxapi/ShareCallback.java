/*
 * SendMessageCallback implements both methods as forwards to its own names.
 */
package com.smart.game.hulumanor.wxapi;

/**
 * Outcome of a WeChatHelper share request, with the failure text to show.
 */
public interface ShareCallback {
    void onSuccess();

    void onFailure(String msg);
}
