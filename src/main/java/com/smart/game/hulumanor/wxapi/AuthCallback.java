/*
 * WXAuthCallback maps both of these methods onto its own names through default methods.
 */
package com.smart.game.hulumanor.wxapi;

/**
 * Outcome of WeChatHelper.sendAuthRequest: the auth code, or the failure text to show.
 */
public interface AuthCallback {
    void onSuccess(String code);

    void onFailure(String msg);
}
