// Stand-in for the Sogou feed ads SDK (not served by any registry): what BannerADView and SplashADView
// share. Not a class of the SDK.
package com.sogou.feedads.api.view;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sogou.feedads.api.AdViewListener;
import com.sogou.feedads.data.entity.response.AdImageInfo;

final class PlaceholderAd {
    private PlaceholderAd() {
    }

    /**
     * On the main thread: an empty slot is a load error, else the view gets a block in the given colour
     * with "AD" and the slot (a tap fires onAdClick) and an "X" (fires onAdClose), then onAdReady.
     */
    static void load(final FrameLayout view, final String slot, final AdViewListener listener, final int color) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(slot)) {
                    listener.onAdFailed("empty mid");
                    return;
                }
                TextView ad = new TextView(view.getContext());
                ad.setText("AD " + slot);
                ad.setGravity(Gravity.CENTER);
                ad.setTextColor(Color.WHITE);
                ad.setBackgroundColor(color);
                ad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAdClick();
                    }
                });
                TextView close = new TextView(view.getContext());
                close.setText("X");
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAdClose();
                    }
                });
                view.addView(ad, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
                view.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
                listener.onAdReady(new AdImageInfo());
            }
        });
    }
}
