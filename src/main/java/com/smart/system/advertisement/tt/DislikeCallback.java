/*
 * Reacts to the banner's dislike menu: cancel and refuse only log, while choosing a reason removes
 * the banner and reports it closed.
 */
package com.smart.system.advertisement.tt;

import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.statistics.AdStatistics;
import com.smart.system.advertisement.statistics.cache.AdCacheCleaner;

class  DislikeCallback implements TTAdDislike.DislikeInteractionCallback {
    final BannerLoadListener loadListener;
    DislikeCallback(BannerLoadListener listener){
        loadListener=listener;
    }
    @Override
    public void onCancel() {
        AdLog.log(TtBannerAdLoader.TAG,"onCancel ->");
    }
    @Override
    public void onRefuse() {
        AdLog.log(TtBannerAdLoader.TAG,"onRefuse ->");
    }
    @Override
    public void onSelected(int position, String value) {
        AdLog.log(TtBannerAdLoader.TAG,""+value);
        // The container is released first. Then the caller is told the ad closed, the close is
        // reported, and the shared ad cache is cleaned using the request's context.
        loadListener.container.release();
        if(loadListener.listener !=null){
            loadListener.listener.onAdClose();
        }
        AdStatistics.reportAdClosed(loadListener.context, loadListener.adConfig, loadListener.adId);
        AdCacheCleaner.getInstance(loadListener.context).clean();
    }
}
