/*
 * Banner layout for a native ad whose public child views are found by id right after inflation,
 * for a caller to fill with ad content. The close button is shown only when the config's adType is
 * 6. Its click reports the close and notifies the AdEventListener. Every constructor takes the
 * config because close visibility is decided during inflation, while the listener and source id
 * are stored only by the four-argument constructor.
 */
package com.smart.system.advertisement.nativead2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class PlbBannerView extends AdBaseView {

    /**
     * Public so ad-binding code can fill these views directly. Each is looked up once by id in the
     * constructor.
     */
    public NativeAdContainer adContainer;
    public ViewGroup nativeLayout;
    public ImageView iconView;
    public ImageView logoView;
    public TextView titleView;
    public TextView descView;
    public ImageButton closeButton;

    private JJAdManager.AdEventListener adListener;

    public PlbBannerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, AdConfig adConfig) {
        super(context, attrs, defStyleAttr, defStyleRes);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.plb_banner_ad, this, true);
        adContainer = view.findViewById(R.id.native_ad_container);
        nativeLayout = view.findViewById(R.id.native_layout);
        iconView = view.findViewById(R.id.native_icon);
        logoView = view.findViewById(R.id.native_logo);
        titleView = view.findViewById(R.id.native_title);
        descView = view.findViewById(R.id.native_desc);
        closeButton =view.findViewById(R.id.native_close);

        // Visibility is decided once, from the config passed in. The click handler reads
        // mAdConfigData and adListener at click time, so values assigned after the super chain
        // still apply.
        if (isCloseAllowed(adConfig)) {
            closeButton.setVisibility(VISIBLE);
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    AdLog.debug("PlbBannerView", "onClick -> ad close");
                    AdStatistics.reportAdClosed(getContext(), mAdConfigData, mFromId);
                    if (adListener != null) {
                        adListener.onAdClose();
                    }
                }
            });
        } else {
            closeButton.setVisibility(GONE);
        }

    }

    public PlbBannerView(Context context, AttributeSet attrs, int defStyleAttr, AdConfig adConfig) {
        this(context, attrs, defStyleAttr, 0, adConfig);
    }

    public PlbBannerView(Context context, AttributeSet attrs, AdConfig adConfig) {
        this(context, attrs, 0, adConfig);
    }

    /**
     * Chains through the inflating constructors with the same config, so the close decision and
     * the stored config match.
     */
    public PlbBannerView(Context context, AdConfig adConfigData, String fromId, JJAdManager.AdEventListener adListener) {
        this(context, null, adConfigData);
        this.mAdConfigData = adConfigData;
        this.mFromId = fromId;
        this.adListener = adListener;
    }

    /**
     * A null config gives false, so the close button is hidden. Only adType 6 allows closing.
     */
    private boolean isCloseAllowed(AdConfig adConfig) {
        if (adConfig == null) return false;
        if (adConfig.adType == 6) {
            return true;
        }
        return false;
    }

}
