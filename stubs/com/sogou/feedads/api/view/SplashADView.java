// Stand-in for the Sogou feed ads SDK (not served by any registry). SGAdManager checks this SDK by its
// real class name, so it loads plain ads with no network: a solid placeholder with the word AD and the
// slot (mid), or items for a feed, handed back through the same listeners on the main thread. An empty
// mid is a load error. Tapping a placeholder fires onAdClick, its "X" fires onAdClose.
package com.sogou.feedads.api.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.sogou.feedads.api.AdViewListener;

public class SplashADView extends FrameLayout {
    private String slot;
    private AdViewListener listener;

    public SplashADView(Context context) {
        super(context);
    }

    public void getAd() {
        PlaceholderAd.load(this, slot, listener, Color.rgb(230, 120, 30));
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
