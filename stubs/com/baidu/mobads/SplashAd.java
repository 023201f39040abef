/* Stand-in for the Baidu mobads SDK, which no registry serves. BmobAdManager reaches it with no SDK check, so
 * it loads plain ads without network: answers come on the main thread through the SDK's own listener, and an
 * empty ad place id is a load error. */
package com.baidu.mobads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows a solid placeholder (AD and the ad place id) in the container as soon as it is made, reports
 * it loaded and presented, a tap as a click, and dismisses it after SHOW_MILLIS.
 */
public class SplashAd {
    static final long SHOW_MILLIS = 3000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView adView;
    private ViewGroup container;

    public SplashAd(final Activity activity, final ViewGroup container, final SplashLpCloseListener listener, final String adPlaceId) {
        this.container = container;
        // Here the ad is made, loaded and presented at once with no request, while the real SDK
        // fetches it over the network first.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adPlaceId)) {
                    listener.onAdFailed("ad place id is empty");
                    return;
                }
                adView = new TextView(activity);
                adView.setText("AD " + adPlaceId);
                adView.setGravity(Gravity.CENTER);
                adView.setBackgroundColor(Color.rgb(0x30, 0x60, 0xC0));
                adView.setTextColor(Color.WHITE);
                adView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAdClick();
                    }
                });
                if (container != null) {
                    container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                }
                listener.onADLoaded();
                listener.onAdPresent();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdDismissed();
                    }
                }, SHOW_MILLIS);
            }
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        if (container != null && adView != null) {
            container.removeView(adView);
        }
    }
}
