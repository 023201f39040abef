/*
 * Interstitial layout for a native ad: it inflates the layout, looks up the image, logo and close
 * views by id, and wires the close button. A close click reports the close only when a config is
 * stored, then calls onAdClose on the event listener. It never removes or hides itself, so
 * dismissing it is left to that listener. The config, source id and listener come from the
 * four-argument constructor.
 */
package com.smart.system.advertisement.nativead2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.pw.view.NativeAdContainer;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.R;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.statistics.AdStatistics;

public class PlbInterView extends AdBaseView {

    public NativeAdContainer adContainer;
    public ViewGroup nativeLayout;
    public ImageView imageView;
    public ImageView logoView;
    public ImageButton closeButton;

    private JJAdManager.AdEventListener adListener;

    public PlbInterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlbInterView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PlbInterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.plb_inter_ad, this, true);
        adContainer = view.findViewById(R.id.native_ad_container);
        nativeLayout = view.findViewById(R.id.native_layout);
        imageView = view.findViewById(R.id.native_image);
        logoView = view.findViewById(R.id.native_logo);
        closeButton = view.findViewById(R.id.native_close);
        // The handler reads mAdConfigData and adListener at click time, so it uses whatever the
        // four-argument constructor assigns after this line.
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AdLog.debug("PlbInterView", "onClick -> ad close");
                if (mAdConfigData != null) {
                    AdStatistics.reportAdClosed(getContext(), mAdConfigData, mFromId);
                }
                if (adListener != null) {
                    adListener.onAdClose();
                }
            }
        });

    }

    /**
     * Chains to the inflating constructor with null attributes and zero styles before storing the
     * config, source id and listener.
     */
    public PlbInterView(Context context, AdConfig adConfigData, String fromId, JJAdManager.AdEventListener adListener) {
        this(context, null);
        this.mAdConfigData = adConfigData;
        this.mFromId = fromId;
        this.adListener = adListener;
    }
}
