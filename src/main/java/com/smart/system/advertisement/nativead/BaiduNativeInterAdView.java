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
 * One Baidu interstitial ad: its title, exposure when shown, a tap as a click, and a close button.
 */
public class BaiduNativeInterAdView extends AdBaseView {
    private final JJAdManager.AdEventListener adListener;

    public BaiduNativeInterAdView(Context context, AdConfig adConfigData, String fromId, JJAdManager.AdEventListener adListener) {
        super(context);
        this.mAdConfigData = adConfigData;
        this.mFromId = fromId;
        this.adListener = adListener;
        LayoutInflater.from(context).inflate(R.layout.baidu_native_ad, this, true);
    }

    /** Returns this view showing the ad, or null without an ad. */
    public BaiduNativeInterAdView renderInterAd(NativeResponse response) {
        if (response == null) {
            return null;
        }
        ((TextView) findViewById(R.id.native_title)).setText(response.getTitle());
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AdLog.debug("BaiduNativeInterAdView", "onClick -> ad click");
                AdStatistics.reportAdClicked(getContext(), mAdConfigData, mFromId);
                if (adListener != null) {
                    adListener.onAdClick();
                }
            }
        });
        findViewById(R.id.native_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AdLog.debug("BaiduNativeInterAdView", "onClick -> close ad");
                AdStatistics.reportAdRequestFailed(getContext(), mAdConfigData, mFromId);
                if (adListener != null) {
                    adListener.onAdClose();
                }
            }
        });
        return this;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AdStatistics.reportAdLoaded(getContext(), mAdConfigData, mFromId);
        if (adListener != null) {
            adListener.onADExposure();
        }
    }
}
