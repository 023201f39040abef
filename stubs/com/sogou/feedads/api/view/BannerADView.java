// Stand-in for the Sogou feed ads SDK (not served by any registry). SGAdManager checks this SDK by its
// real class name, so it loads plain ads with no network: a solid placeholder with the word AD and the
// slot (mid), or items for a feed, handed back through the same listeners on the main thread. An empty
// mid is a load error. Tapping a placeholder fires onAdClick, its "X" fires onAdClose.
package com.sogou.feedads.api.view;

import android.content.Context;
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

public class BannerADView extends FrameLayout {
    private final String slot;
    private AdViewListener listener;

    public BannerADView(Context context, String slot) {
        super(context);
        this.slot = slot;
    }

    public BannerADView setAdViewListener(AdViewListener listener) {
        this.listener = listener;
        return this;
    }

    public void getAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(slot)) {
                    listener.onAdFailed("empty mid");
                    return;
                }
                TextView ad = new TextView(getContext());
                ad.setText("AD " + slot);
                ad.setGravity(Gravity.CENTER);
                ad.setTextColor(Color.WHITE);
                ad.setBackgroundColor(Color.rgb(30, 140, 90));
                ad.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAdClick();
                    }
                });
                TextView close = new TextView(getContext());
                close.setText("X");
                close.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAdClose();
                    }
                });
                addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
                listener.onAdReady(new AdImageInfo());
            }
        });
    }

    public void _destroy() {
        removeAllViews();
    }
}
