/*
 * WeChatHelper calls onSuccess and onFailure, and the defaults forward them unchanged to
 * onSendMessageSuccess and onSendMessageFail, so implementers override only the latter.
 */
package com.smart.game.hulumanor.wxapi;

/**
 * WeChatHelper's ShareCallback under the names CocosGameManager implements.
 */
public interface SendMessageCallback extends ShareCallback {
    void onSendMessageSuccess();

    void onSendMessageFail(String errorMsg);

    @Override
    default void onSuccess() {
        onSendMessageSuccess();
    }

    @Override
    default void onFailure(String msg) {
        onSendMessageFail(msg);
    }
}
