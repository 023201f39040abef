// Stand-in for the Play ad SDK (not served by any registry): compile only. PlayAdManager's SDK check
// names an emptied class, so nothing here is ever reached; members are the ones the code calls.
package com.adsdk.advertises;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ADView extends View {
    public ADView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void load(String imageUrl, int type, OnADInitListener listener) {
    }

    public void loadCustomImageAd(String imageUrl, OnADInitListener listener) {
    }

    public interface OnADInitListener {
    }
}
