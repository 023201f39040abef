/*
 * Handles the outcome of one banner load request. On success it checks the ad and its view, shows
 * the view in the prepared container and notifies the caller, then attaches the interaction,
 * download and dislike handlers. On error it reports the failure code and releases the container.
 * Its fields hold the per-request state that BannerInteractionListener and DislikeCallback read
 * back.
 */
package com.smart.system.advertisement.tt;

import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.statistics.AdStatistics;
import com.smart.system.advertisement.expressad.BannerAdContainer;

class BannerLoadListener implements TTAdNative.BannerAdListener{

    final TtBannerAdLoader  loader;
    final Context context;
    final AdConfig adConfig;
    final String adId;
    final JJAdManager.AdEventListener listener;
    final BannerAdContainer container;
    BannerLoadListener(TtBannerAdLoader loader,Context context,AdConfig adConfig,String adId,JJAdManager.AdEventListener listener,BannerAdContainer container){
        this.loader=loader;
        this.context=context;
        this.adConfig=adConfig;
        this.adId=adId;
        this.listener=listener;
        this.container =container;
    }
    @Override
    public void onBannerAdLoad(TTBannerAd ad) {
        AdLog.log(TtBannerAdLoader.TAG,"onBannerAdLoad ->");
        // The load is reported as a success before the ad and its view are checked, so a null ad
        // here still counts as a success in statistics while the caller receives onError.
        AdStatistics.reportAdResult(context, adConfig, adId, true, 0);
        if (ad == null) {
            if(listener !=null){
                listener.onError();
            }
            return;
        }

        View bannerView = ad.getBannerView();
        if (bannerView == null) {
            if(listener !=null){
                listener.onError();
            }
            return;
        }
        ad.setSlideIntervalTime(30 * 1000);
        container.setVisibility(View.VISIBLE);
        container.addBannerView(bannerView);
        if(listener !=null){
            listener.onAdLoaded(container);
        }
        // Handlers are attached after onAdLoaded, so the caller already holds the container by the
        // time clicks, shows, downloads or a dislike can be reported.
        ad.setBannerInteractionListener(new BannerInteractionListener(this));
        loader.bindDownloadListener(ad,context,adConfig,adId);
        ad.setShowDislikeIcon(new DislikeCallback(this));
    }
    @Override
    public void onError(int code, String message) {
        AdLog.log(TtBannerAdLoader.TAG,"onError, code= " +code+", msg= "+message);
        AdStatistics.reportAdResult(context, adConfig, adId, false, code);
        if(listener !=null){
            listener.onError();
        }
        // On failure the container made by the loader is released, since no view will ever be
        // added to it.
        container.release();
    }
}
