/* Stand-in for the Baidu mobads SDK, which no registry serves. BmobAdManager reaches it with no SDK check, so
 * it loads plain ads without network: answers come on the main thread through the SDK's own listener, and an
 * empty ad place id is a load error. */
package com.baidu.mobads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * load() makes the video ready (or fails for an empty ad place id); show() of a ready video reports
 * it shown. Playing, clicks and closing are left to the caller of the listener (tests).
 */
public class RewardVideoAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adPlaceId;
    private final RewardVideoAdListener listener;
    private boolean ready;

    public RewardVideoAd(Context context, String adPlaceId, RewardVideoAdListener listener, boolean useSurfaceView) {
        // useSurfaceView and context are ignored here, while the real SDK uses useSurfaceView to
        // choose the view the video plays in.
        this.adPlaceId = adPlaceId;
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adPlaceId)) {
                    listener.onAdFailed("ad place id is empty");
                } else {
                    ready = true;
                    listener.onVideoDownloadSuccess();
                }
            }
        });
    }

    public void show() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (ready) {
                    ready = false;
                    listener.onAdShow();
                }
            }
        });
    }

    /**
     * Empty here, while the real ad pauses and resumes its video playback.
     */
    public void resume() {
    }

    public void pause() {
    }

    public interface RewardVideoAdListener {
        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void onAdShow();

        void onAdClick();

        void onAdClose(float playScale);

        void playCompletion();

        void onAdFailed(String errCode);
    }
}
