/*
 * SubscribeMessageCallback supplies both methods as defaults that forward to its own, differently
 * named pair.
 */
package com.smart.game.hulumanor.wxapi;

/**
 * Outcome of WeChatHelper.sendSubscribeRequest: the user's openId and the scene, or the failure
 * text to show.
 */
public interface SubscribeCallback {
    void onSuccess(String openId, int scene);

    void onFailure(String msg);
}
