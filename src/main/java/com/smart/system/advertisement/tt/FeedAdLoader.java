/*
 * Loads native feed ads through the SDK and wraps each in a FeedAdView for the caller, with the
 * same life cycle as ExpressFeedAdLoader. The constructor creates the native loader, loadListAd
 * requests ads and delivers views through ADUnifiedListener.loadAdSuccess, and onDestroy tears
 * down every view still reachable through a synchronized list of weak references. The destroyed
 * flag set in onDestroy makes results that arrive later be dropped.
 */
package com.smart.system.advertisement.tt;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdCallback;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.statistics.AdStatistics;
import com.smart.system.advertisement.expressad.FeedAdView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class FeedAdLoader extends AdCallback {
    private static final String TAG="";
    private TTAdNative adNative;
    private boolean destroyed=false;
    List<WeakReference<AdBaseView>> adViews = Collections.synchronizedList(new LinkedList<>());
    public FeedAdLoader(Context context) {
        AdLog.log(TAG,"");
        destroyed=false;
        // An Activity is replaced by its application context before the native loader is created.
        if(context instanceof Activity) {
            adNative = TtSdkHelper.getAdManager().createAdNative(context.getApplicationContext());
        }else {
            adNative = TtSdkHelper.getAdManager().createAdNative(context);
        }
    }

    @Override
    public void onDestroy() {
        AdLog.log(TAG,"onDestroy ->");
        destroyed=true;
        if(adNative != null) {
            adNative = null;
        }
        // Live views are destroyed and each reference is cleared before the list is emptied;
        // collected views are skipped.
        if (!adViews.isEmpty()) {
            for (WeakReference<AdBaseView> adView : adViews) {
                if (adView != null) {
                    AdLog.log(TAG,"onDestroy1111");
                    AdBaseView view = adView.get();
                    if (view != null) {
                        view.onDestroy();
                    }
                    adView.clear();
                }
            }
            adViews.clear();
        }
    }

    /**
     * 加载广告列表
     */
    public void loadListAd(Context context, String adId, int adCount, AdConfig adConfig, boolean isBlack, JJAdManager.ADUnifiedListener adListener) {
        AdLog.log(FeedAdLoader.TAG,"loadListAd ->");
        // No express view size is set here, only the code id from adConfig, deep-link support, the
        // 640x320 image size and the requested count.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adConfig.getCodeId())
                .setSupportDeepLink(true)
                .setImageAcceptedSize(640, 320)
                .setAdCount(adCount)
                .build();
        adNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener(){
            @Override
            public void onError(int code, String message) {
                AdLog.log(FeedAdLoader.TAG,"onError -> code= " +code+"msg= "+message);
                AdStatistics.reportAdResult(context, adConfig, adId, false, code);
                if(adListener !=null){
                    // Failures reach the caller only as loadAdSuccess(null); the error code goes
                    // to statistics.
                    adListener.loadAdSuccess(null);
                }
            }
            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                AdLog.log(FeedAdLoader.TAG,"onFeedAdLoad ->");
                // A result after onDestroy yields null without building views or reporting the
                // load.
                if(destroyed){
                    if(adListener !=null){
                        adListener.loadAdSuccess(null);
                    }
                    return;
                }
                AdStatistics.reportAdResult(context, adConfig, adId, true, 0);
                if (ads==null || ads.isEmpty()){
                    AdLog.log(FeedAdLoader.TAG,"onFeedAdLoad ad is null!");
                    if(adListener !=null){
                        adListener.loadAdSuccess(null);
                    }
                    return;
                }
                List<AdBaseView> views=new ArrayList<>();
                for (TTFeedAd ad : ads) {
                    // Views are built on the application context, with isBlack passed through and
                    // adConfig.viewType as the layout type, or 0 when adConfig is null. Ads for
                    // which bindAd returns null are left out.
                    AdBaseView view= new FeedAdView(context.getApplicationContext(),adConfig, adId,isBlack).bindAd(ad,adListener, adConfig != null ? adConfig.viewType : 0);
                    if(view !=null){
                        AdLog.log(FeedAdLoader.TAG,"onFeedAdLoad success");
                        views.add(view);
                        adViews.add(new WeakReference<>(view));
                        AdLog.log(FeedAdLoader.TAG,"onFeedAdLoad successend");
                    }
                }
                if(adListener !=null){
                    // The list may be empty if every bindAd call returned null, which differs from
                    // the null sent on error or empty results.
                    adListener.loadAdSuccess(views);
                }
            }
        });
    }

    @Override
    public void onResume() {
        AdLog.log(FeedAdLoader.TAG,"onResume ->");
    }
    @Override
    public void onPause() {
        AdLog.log(FeedAdLoader.TAG,"onPause ->");
    }
}
