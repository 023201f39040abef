/*
 * Implementers write only onAuthSuccess and onAuthFail. The AuthCallback defaults forward the code
 * or the message to them unchanged.
 */
package com.smart.game.hulumanor.wxapi;

/**
 * WeChatHelper's AuthCallback under the names CocosGameManager implements.
 */
public interface WXAuthCallback extends AuthCallback {
    void onAuthSuccess(String authCode);

    void onAuthFail(String errMsg);

    @Override
    default void onSuccess(String code) {
        onAuthSuccess(code);
    }

    @Override
    default void onFailure(String msg) {
        onAuthFail(msg);
    }
}
