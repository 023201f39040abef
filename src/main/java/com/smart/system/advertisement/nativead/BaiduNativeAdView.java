/*
 * Base of the Baidu native views: the constructor inflates the shared layout, render fills the
 * title and installs two listeners, and subclasses answer onAdClick and onAdClose. Each listener
 * reports the statistic before calling the subclass hook, so the report happens even when the hook
 * does nothing. Exposure is reported from onAttachedToWindow rather than from render.
 */
package com.smart.system.advertisement.nativead;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.mobad.feeds.NativeResponse;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.R;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.statistics.AdStatistics;

/**
 * What the Baidu feed and interstitial views share: the ad's title, a tap reported as a click, the
 * close button reported as BdBannerView's is, each then handed to the view's own listener, and the
 * load reported when the view is shown.
 */
abstract class BaiduNativeAdView extends AdBaseView {

    BaiduNativeAdView(Context context, AdConfig adConfigData, String fromId) {
        super(context);
        this.mAdConfigData = adConfigData;
        this.mFromId = fromId;
        LayoutInflater.from(context).inflate(R.layout.baidu_native_ad, this, true);
    }

    /** Shows the ad; false without an ad. */
    boolean render(NativeResponse response) {
        if (response == null) {
            return false;
        }
        // The subclass's simple name becomes the log tag, e.g. "BaiduNativeFeedView".
        final String tag = getClass().getSimpleName();
        ((TextView) findViewById(R.id.native_title)).setText(response.getTitle());
        // Calling render again replaces both listeners, since a view holds only one click
        // listener.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AdLog.debug(tag, "onClick -> ad click");
                AdStatistics.reportAdClicked(getContext(), mAdConfigData, mFromId);
                onAdClick();
            }
        });
        findViewById(R.id.native_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AdLog.debug(tag, "onClick -> close ad");
                AdStatistics.reportAdClosed(getContext(), mAdConfigData, mFromId);
                onAdClose();
            }
        });
        return true;
    }

    abstract void onAdClick();

    abstract void onAdClose();

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attach, so a view that is detached and attached again, as in a recycled
        // list, reports a second show.
        AdStatistics.reportAdShown(getContext(), mAdConfigData, mFromId);
    }
}
