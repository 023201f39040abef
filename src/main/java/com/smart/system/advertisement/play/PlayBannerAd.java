/*
 * Each load creates a PlayBannerView and starts its image load by position id. The view is then
 * handed to the listener straight away rather than from a load callback. The lifecycle overrides
 * do nothing.
 */
package com.smart.system.advertisement.play;

import android.content.Context;

import com.adsdk.advertises.ADView;
import com.smart.system.advertisement.AdCallback;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.playad.PlayBannerView;

public class PlayBannerAd extends AdCallback implements ADView.OnADInitListener {

	 private static final String tag = "";
	 
	public PlayBannerAd() {
	        
	    }

	public void loadBannerAd(Context context, final String fromId, final AdConfig adConfig , final JJAdManager.AdEventListener listener) {
        PlayBannerView playBannerView = new PlayBannerView(context, adConfig, fromId);
        // An empty anonymous OnADInitListener compiles only if that interface declares no abstract
        // methods, so no init callback is handled here.
        playBannerView.loadImageAd(adConfig.posId , new ADView.OnADInitListener() {} , listener);
        // The listener may be null. The view is reported as loaded right after the load starts.
        if(listener != null) {
            listener.onAdLoaded(playBannerView);
        }

        AdLog.log(tag, "on loadBannerAd");
    }


	@Override
	public void onDestroy() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}
}
