/*
 * Implementers write only onSubscribeSuccess and onSubscribeFail. The onSuccess and onFailure
 * defaults pass openId, scene and the message to them unchanged.
 */
package com.smart.game.hulumanor.wxapi;

/**
 * WeChatHelper's SubscribeCallback under the names CocosGameManager implements.
 */
public interface SubscribeMessageCallback extends SubscribeCallback {
    void onSubscribeSuccess(String openID, int scene);

    void onSubscribeFail(String errMsg);

    @Override
    default void onSuccess(String openId, int scene) {
        onSubscribeSuccess(openId, scene);
    }

    @Override
    default void onFailure(String msg) {
        onSubscribeFail(msg);
    }
}
