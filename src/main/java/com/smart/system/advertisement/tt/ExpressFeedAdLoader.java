/*
 * Loads template-rendered feed ads through the SDK and wraps each returned ad in a TtExpressAdView
 * for the caller. The constructor creates the native loader, loadExpressListAd builds the request,
 * and results go out through ADUnifiedListener.loadAdSuccess. Weak references to each delivered
 * view are kept so onDestroy can reach them without keeping them alive. The destroyed flag makes
 * results that arrive after onDestroy be dropped.
 */
package com.smart.system.advertisement.tt;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdCallback;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.statistics.AdStatistics;
import com.smart.system.advertisement.utils.device.DeviceInfoUtil;
import com.smart.system.advertisement.common.util.AdActionHelper;
import com.smart.system.advertisement.expressad.TtExpressAdView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ExpressFeedAdLoader  extends AdCallback {
    private static final String TAG="";
    private TTAdNative adNative;
    private boolean destroyed;
    /**
     * Synchronized list: entries are added in the load callback and destroyed and cleared in
     * onDestroy.
     */
    List<WeakReference<AdBaseView>> adViews = Collections.synchronizedList(new LinkedList<WeakReference<AdBaseView>>());
    public ExpressFeedAdLoader(Context context) {
        AdLog.log(TAG,"MyTTExpressFeedAd");
        destroyed=false;
        // An Activity is swapped for its application context, so the native loader is not given
        // the Activity itself.
        if(context instanceof Activity) {
            adNative = TtSdkHelper.getAdManager().createAdNative(context.getApplicationContext());
        }else {
            adNative = TtSdkHelper.getAdManager().createAdNative(context);
        }
    }
    private int getMinWidth(Context context) {
        // Uses the shorter screen side so the width fits either orientation, e.g. a 1080x2340
        // screen gives 1080.
        int width = Math.min(DeviceInfoUtil.getScreenWidth(context),DeviceInfoUtil.getScreenHeight(context));
        AdLog.log(TAG,"min width = " + width);
        return width;
    }

    @Override
    public void onDestroy() {
        AdLog.log(TAG,"onDestroy ->");
        destroyed=true;
        if(adNative != null) {
            adNative = null;
        }
        // Each view still alive gets onDestroy and each reference is cleared, then the list is
        // emptied; views already collected are skipped.
        if (!adViews.isEmpty()) {
            for (WeakReference<AdBaseView> adView : adViews) {
                if (adView != null) {
                    AdLog.log(TAG,"onDestroy call");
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
     * 加载列表模版广告
     */
    public void loadExpressListAd(Context context, String adId, int adCount, AdConfig adConfig, boolean isBlack, JJAdManager.ADUnifiedListener adListener, AdPosition adPosition) {
        AdLog.log(TAG,"loadExpressListAd ->");
        int expressWidth = adPosition.getWidth();
        int expressHeight = adPosition.getHeight();
        // A width of 0 means no width was given. It falls back to 90% of the shorter screen side,
        // converted to dp, e.g. 1080 px * 0.9 = 972 px, which pxToDp turns into dp by display
        // density. The height is passed through as given.
        if (expressWidth == 0) {
            expressWidth = getMinWidth(context);
            expressWidth = AdActionHelper.pxToDp(context, expressWidth * 0.9f);
        }
        // The image size 640x320 and deep-link support are fixed; the ad count and express size
        // come from the caller.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adConfig.getCodeId())
                .setSupportDeepLink(true)
                .setImageAcceptedSize(640, 320)
                .setExpressViewAcceptedSize(expressWidth, expressHeight)
                .setAdCount(adCount)
                .build();
        adNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener(){
            @Override
            public void onError(int code, String message) {
                AdLog.log(TAG,"onError -> code= " +code+", msg= "+message);
                AdStatistics.reportAdResult(context, adConfig, adId, false, code);
                if(adListener !=null){
                    // Errors reach the caller as loadAdSuccess(null), the same as an empty or late
                    // result; only statistics receive the code.
                    adListener.loadAdSuccess(null);
                }
            }
            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                AdLog.log(TAG,"onNativeExpressAdLoad ->");
                // After onDestroy no views are built and the load is not reported to statistics.
                if(destroyed){
                    if(adListener !=null){
                        adListener.loadAdSuccess(null);
                    }
                    return;
                }
                AdStatistics.reportAdResult(context, adConfig, adId, true, 0);
                if (ads==null || ads.isEmpty()){
                    AdLog.log(TAG,"onNativeExpressAdLoad --> empty datas");
                    if(adListener !=null){
                        adListener.loadAdSuccess(null);
                    }
                    return;
                }
                List<AdBaseView> baseViews = new ArrayList<>();
                for (TTNativeExpressAd ad : ads) {
                    // bindAd may return null for an ad, which is skipped, so the delivered list
                    // can be shorter than the ads returned, or empty.
                    AdBaseView view = new TtExpressAdView(context,adConfig, adId).bindAd(ad,adListener);
                    if(view !=null){
                        AdLog.log(TAG,"on ExpFeedAdLoaded: success");
                        baseViews.add(view);
                        adViews.add(new WeakReference<>(view));
                        AdLog.log(TAG,"on ExpFeedAdLoaded: successend");
                    }

                }
                if(adListener !=null){
                    adListener.loadAdSuccess(baseViews);
                }
            }
        });
    }

    @Override
    public void onResume() {
        AdLog.log(TAG,"onResume ->");
    }
    @Override
    public void onPause() {
        AdLog.log(TAG,"onPause ->");
    }
}
