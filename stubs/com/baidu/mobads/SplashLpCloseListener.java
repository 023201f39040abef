/* Stand-in for the Baidu mobads SDK, which no registry serves. BmobAdManager reaches it with no SDK check, so
 * it loads plain ads without network: answers come on the main thread through the SDK's own listener, and an
 * empty ad place id is a load error. */
package com.baidu.mobads;

public interface SplashLpCloseListener {
    void onADLoaded();

    void onAdFailed(String msg);

    void onAdPresent();

    void onAdDismissed();

    void onAdClick();

    void onLpClosed();
}
