// Stand-in for the Sogou feed ads SDK (not served by any registry). SGAdManager checks this SDK by its
// real class name, so it loads plain ads with no network: a solid placeholder with the word AD and the
// slot (mid), or items for a feed, handed back through the same listeners on the main thread. An empty
// mid is a load error. Tapping a placeholder fires onAdClick, its "X" fires onAdClose.
package com.sogou.feedads.api.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

public class SplashADView extends FrameLayout {
    private String slot;
    private AdViewListener listener;

    public SplashADView(Context context) {
        super(context);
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
                ad.setBackgroundColor(Color.rgb(230, 120, 30));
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

    /** What AdClient.with(activity).getSplashADView(id) returns: the splash view with that id is loaded. */
    public static class Request {
        private final Activity activity;
        private final int viewId;
        private final String slot;

        public Request(Activity activity, int viewId, String slot) {
            this.activity = activity;
            this.viewId = viewId;
            this.slot = slot;
        }

        public Request cancelable(boolean cancelable) {
            return this;
        }

        public Request setTimeout(int seconds) {
            return this;
        }

        public Request finishIfFailed(boolean finish) {
            return this;
        }

        public Request setTargetIntent(Intent intent) {
            return this;
        }

        public SplashADView setAdViewListener(AdViewListener listener) {
            SplashADView view = activity.findViewById(viewId);
            if (view == null) {
                view = new SplashADView(activity);
            }
            view.slot = slot;
            view.listener = listener;
            return view;
        }
    }
}
