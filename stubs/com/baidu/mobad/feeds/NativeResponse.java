/* Stand-in for the Baidu mobads SDK, which no registry serves. BmobAdManager reaches it with no SDK check, so
 * it loads plain ads without network: answers come on the main thread through the SDK's own listener, and an
 * empty ad place id is a load error. */
package com.baidu.mobad.feeds;

/** One native ad: its title is the word AD and the ad place id. */
public class NativeResponse {
    private final String title;

    NativeResponse(String adPlaceId) {
        title = "AD " + adPlaceId;
    }

    public String getTitle() {
        return title;
    }
}
