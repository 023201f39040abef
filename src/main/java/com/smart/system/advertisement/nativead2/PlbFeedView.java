/*
 * Feed layout for a native ad: it inflates the layout, looks up image, text, logo, click and close
 * views by id for a caller to fill, and always wires the close button. A close click reports the
 * close when a config is present and then asks the unified listener to remove this view. The
 * config, source id and listener come from the four-argument constructor.
 */
package com.smart.system.advertisement.nativead2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pw.view.NativeAdContainer;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.R;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.statistics.AdStatistics;

public class PlbFeedView extends AdBaseView {

    public NativeAdContainer adContainer;
    public ViewGroup nativeLayout;
    public ImageView imageView;
    public ImageView logoView;
    public TextView descView;
    public Button clickButton;
    public ImageButton closeButton;

    private JJAdManager.ADUnifiedListener adListener;

    public PlbFeedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlbFeedView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PlbFeedView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.plb_feed_ad, this, true);
        adContainer = view.findViewById(R.id.native_ad_container);
        nativeLayout = view.findViewById(R.id.native_layout);
        descView = view.findViewById(R.id.native_desc);
        imageView = view.findViewById(R.id.native_image);
        logoView = view.findViewById(R.id.native_logo);
        clickButton = view.findViewById(R.id.native_click);
        closeButton = view.findViewById(R.id.native_close);
        // Fields are read when the click happens, so a view inflated without config or listener
        // only logs on close.
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AdLog.debug("PlbFeedView", "onClick -> ad close");
                if (mAdConfigData != null) {
                    AdStatistics.reportAdClosed(getContext(), mAdConfigData, mFromId);
                }
                if (adListener != null) {
                    // This view does not detach itself. Removal is left to the listener, so with
                    // no listener the view stays on screen after a close click.
                    adListener.removeView(PlbFeedView.this);
                }
            }
        });
    }

    /**
     * this(context, null) inflates and wires the close button first; the fields assigned next are
     * read by that handler at click time.
     */
    public PlbFeedView(Context context, AdConfig adConfigData, String fromId, JJAdManager.ADUnifiedListener adListener) {
        this(context, null);
        this.mAdConfigData = adConfigData;
        this.mFromId = fromId;
        this.adListener = adListener;
    }

}
