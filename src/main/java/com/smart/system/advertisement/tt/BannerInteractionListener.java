/*
 * Relays click and exposure callbacks from a loaded banner to the caller's event listener and to
 * the statistics reporter. It reads the context, config, ad id and listener from the
 * BannerLoadListener that created it, so both share one request's state.
 */
package com.smart.system.advertisement.tt;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.statistics.AdStatistics;

class BannerInteractionListener implements TTBannerAd.AdInteractionListener{
    final BannerLoadListener loadListener;
    BannerInteractionListener(BannerLoadListener listener){
        loadListener=listener;
    }
    @Override
    public void onAdClicked(View view, int type) {
        AdLog.log(TtBannerAdLoader.TAG,"");
        // The caller's listener may be null; the statistics report below runs either way.
        if(loadListener.listener !=null){
            loadListener.listener.onAdClick();
        }
        AdStatistics.reportAdClicked(loadListener.context, loadListener.adConfig, loadListener.adId);
    }
    @Override
    public void onAdShow(View view, int type) {
        AdLog.log(TtBannerAdLoader.TAG,"");
        if(loadListener.listener !=null){
            loadListener.listener.onADExposure();
        }
        AdStatistics.reportAdShown(loadListener.context, loadListener.adConfig, loadListener.adId);
    }

}
