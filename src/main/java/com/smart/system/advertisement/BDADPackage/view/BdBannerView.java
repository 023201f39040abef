/*
 * Banner ad view that inflates the bd_banner_ad layout into itself and exposes its icon, title,
 * description and close views as public fields. It reports a shown event each time it is attached
 * to a window. The close button is visible only when the config's display mode is 6, and clicking
 * it reports a close and calls the listener's onAdClose. The convenience constructor runs the full
 * constructor first and only then stores the config, source id and listener, which the click
 * handler reads when it fires.
 */
package com.smart.system.advertisement.BDADPackage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.R;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.statistics.AdStatistics;

public class BdBannerView extends AdBaseView {

    public ViewGroup container;
    public ImageView iconView;
    public TextView titleView;
    public TextView descView;
    public ImageButton closeButton;

    public BdBannerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, AdConfig adConfigData) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // With attachToRoot true the layout's views go inside this view and inflate returns this
        // view, so the lookups below search its new children.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.bd_banner_ad, this, true);

        container = rootView.findViewById(R.id.native_layout);
        iconView = rootView.findViewById(R.id.native_icon);
        titleView = rootView.findViewById(R.id.native_title);
        descView = rootView.findViewById(R.id.native_desc);
        closeButton = rootView.findViewById(R.id.native_close);
        // Visibility uses the constructor argument because the convenience constructor assigns
        // mAdConfigData only after this constructor returns.
        if (showsCloseButton(adConfigData)) {
            closeButton.setVisibility(VISIBLE);
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdLog.log("BdBannerView", "onClick -> close ad");
                    // mAdConfigData, mFromId and adListener are read at click time, by which point
                    // the convenience constructor has assigned them.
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

    public BdBannerView(Context context, AttributeSet attrs, int defStyleAttr, AdConfig adConfigData) {
        this(context, attrs, defStyleAttr, 0, adConfigData);
    }

    public BdBannerView(Context context, AttributeSet attrs, AdConfig adConfigData) {
        this(context, attrs, 0, adConfigData);
    }

    public BdBannerView(Context context, AdConfig adConfigData, String fromId, JJAdManager.AdEventListener adEventListener) {
        this(context, null, adConfigData);
        this.mAdConfigData = adConfigData;
        this.mFromId = fromId;
        this.adListener = adEventListener;
    }

    // 仅当配置的显示模式为6时显示关闭按钮
    private boolean showsCloseButton(AdConfig adConfigData) {
        // A null config hides the button instead of failing.
        if (adConfigData == null) {
            return false;
        }
        boolean showClose = false;
        if (adConfigData.displayMode == 6) {
            showClose = true;
        }
        return showClose;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AdLog.log("BdBannerView", "bd banner shown");
        // Runs on every attach, so a view that is removed and added again reports another shown
        // event.
        AdStatistics.reportAdShown(getContext(), mAdConfigData, mFromId);
    }

    private JJAdManager.AdEventListener adListener;
}
