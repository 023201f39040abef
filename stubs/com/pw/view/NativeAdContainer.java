// Stand-in for the PLB ad SDK (not served by any registry): compile only. WinAdManager's SDK check
// names an emptied class, so nothing here is ever reached; members are the ones the code calls.
// It is inflated from the PLB layouts, so it is a plain FrameLayout here.
package com.pw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdContainer extends FrameLayout {
    public NativeAdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
