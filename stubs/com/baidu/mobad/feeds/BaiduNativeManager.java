/* Stand-in for the Baidu mobads SDK, which no registry serves. BmobAdManager reaches it with no SDK check, so
 * it loads plain ads without network: answers come on the main thread through the SDK's own listener, and an
 * empty ad place id is a load error. */
package com.baidu.mobad.feeds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

public class BaiduNativeManager {
    private final String adPlaceId;

    public BaiduNativeManager(Context context, String adPlaceId) {
        this.adPlaceId = adPlaceId;
    }

    /** Answers with one ad, or onLoadFail for an empty ad place id. */
    public void loadFeedAd(Object requestParameters, final NativeLoadListener listener) {
        // requestParameters is ignored here, while the real SDK sends them with the ad request.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adPlaceId)) {
                    listener.onLoadFail("ad place id is empty", "-1");
                } else {
                    listener.onNativeLoad(Collections.singletonList(new NativeResponse(adPlaceId)));
                }
            }
        });
    }

    public interface NativeLoadListener {
        void onNativeLoad(List<NativeResponse> responses);

        void onNativeFail(NativeErrorCode errorCode);

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void onLpClosed();

        void onLoadFail(String msg, String errCode);
    }
}
