package com.smart.system.advertisement.nativead;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.mobad.feeds.NativeResponse;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.R;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.statistics.AdStatistics;

/**
 * One Baidu feed ad: its title, a tap as a click, and a close button that asks the listener to
 * remove the view.
 */
public class BaiduNativeFeedView extends AdBaseView {
    private final JJAdManager.ADUnifiedListener adListener;

    public BaiduNativeFeedView(Context context, AdConfig adConfigData, String fromId, JJAdManager.ADUnifiedListener adListener) {
        super(context);
        this.mAdConfigData = adConfigData;
        this.mFromId = fromId;
        this.adListener = adListener;
        LayoutInflater.from(context).inflate(R.layout.baidu_native_ad, this, true);
    }

    /** Returns this view showing the ad, or null without an ad. */
    public BaiduNativeFeedView renderNativeAd(NativeResponse response) {
        if (response == null) {
            return null;
        }
        ((TextView) findViewById(R.id.native_title)).setText(response.getTitle());
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AdLog.debug("BaiduNativeFeedView", "onClick -> ad click");
                AdStatistics.reportAdClicked(getContext(), mAdConfigData, mFromId);
            }
        });
        findViewById(R.id.native_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AdLog.debug("BaiduNativeFeedView", "onClick -> close ad");
                AdStatistics.reportAdRequestFailed(getContext(), mAdConfigData, mFromId);
                if (adListener != null) {
                    adListener.removeView(BaiduNativeFeedView.this);
                }
            }
        });
        return this;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AdStatistics.reportAdLoaded(getContext(), mAdConfigData, mFromId);
    }
}
