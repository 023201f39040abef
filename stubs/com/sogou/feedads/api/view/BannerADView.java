// Stand-in for the Sogou feed ads SDK (not served by any registry). SGAdManager checks this SDK by its
// real class name, so it loads plain ads with no network: a solid placeholder with the word AD and the
// slot (mid), or items for a feed, handed back through the same listeners on the main thread. An empty
// mid is a load error. Tapping a placeholder fires onAdClick, its "X" fires onAdClose.
package com.sogou.feedads.api.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.sogou.feedads.api.AdViewListener;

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
        PlaceholderAd.load(this, slot, listener, Color.rgb(30, 140, 90));
    }

    public void _destroy() {
        removeAllViews();
    }
}
