/*
 * Feed ad view that inflates the bd_feed_ad layout into itself and reports a shown event each time
 * it is attached to a window. Its close button is always wired: a click reports the close and asks
 * the unified listener to remove this view. As with the banner view, the convenience constructor
 * finishes the layout setup first and then stores the config, source id and listener that the
 * click handler and attach callback read.
 */
package com.smart.system.advertisement.BDADPackage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.R;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.statistics.AdStatistics;

public class BdFeedView extends AdBaseView {
    public ViewGroup container;
    public TextView titleView;
    public ImageView imageView;
    public ImageButton closeButton;

    public BdFeedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BdFeedView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public BdFeedView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.bd_feed_ad, this, true);

        container = rootView.findViewById(R.id.native_layout);
        titleView = rootView.findViewById(R.id.native_title);
        imageView = rootView.findViewById(R.id.native_image);
        Button clickButton = rootView.findViewById(R.id.native_click);
        closeButton = rootView.findViewById(R.id.native_close);
        // Unlike the banner view, visibility is not changed here, so the button appears as the
        // layout defines it.
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AdLog.log("BdFeedView", "onClick -> close ad");
                AdStatistics.reportAdClosed(getContext(), mAdConfigData, mFromId);
                if (adListener != null) {
                    // Removal is left to the listener; with no listener the close is still
                    // reported but the view stays in place.
                    adListener.removeView(BdFeedView.this);
                }
            }
        });

    }

    /**
     * The fields are set after the chained constructor, which does not read them; they are needed
     * only once the view is clicked or attached.
     */
    public BdFeedView(Context context, AdConfig adConfigData, String fromId, JJAdManager.ADUnifiedListener adEventListener) {
        this(context, null);
        this.mAdConfigData = adConfigData;
        this.mFromId = fromId;
        this.adListener = adEventListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AdLog.log("BdFeedView", "bd feed shown");
        AdStatistics.reportAdShown(getContext(), mAdConfigData, mFromId);
    }

    private JJAdManager.ADUnifiedListener adListener;
}
