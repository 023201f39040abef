/*
 * Loads one express interstitial through the SDK. The constructor builds an AdSlot for a single ad
 * about three quarters of the shorter screen side wide, and loadExpressAd obtains an express ad,
 * starts its load and forwards SDK callbacks to the listener. A loading flag blocks overlapping
 * loads, and it is cleared on load success, load failure, a null ad object or onDestroy.
 */
package com.smart.system.advertisement.mobgi;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.mobgi.ads.api.AdSlot;
import com.mobgi.openapi.MGAds;
import com.mobgi.openapi.MGExpressAd;
import com.smart.system.advertisement.AdCallback;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.utils.device.DeviceInfoUtil;
import com.smart.system.advertisement.common.util.AdActionHelper;

public class MobgiExpressInterAd extends AdCallback {
    private AdSlot adSlot;
    private boolean loading;
    private Activity activity;
    private MGExpressAd expressAd;
    private AdConfig adRequest;
    private String fromId;

    public MobgiExpressInterAd(Activity activity, AdConfig adRequest,String fromId) {
        AdLog.log("MobExpNativeInterAd","MobExpNativeInterAd ->");
        this.activity = activity;
        this.adRequest = adRequest;
        this.fromId = fromId;
        buildAdSlot(activity,adRequest);
    }

    /**
     * Using the shorter side gives the same width in portrait and landscape.
     */
    private int getMinScreenWidth(Context context) {
        int width = DeviceInfoUtil.getScreenWidth(context);
        int height = DeviceInfoUtil.getScreenHeight(context);
        int minScreenWidth = Math.min(width,height);
        AdLog.log("MobExpNativeInterAd","min width = "+minScreenWidth);
        return minScreenWidth;
    }

    private void buildAdSlot(Activity activity, AdConfig adRequest) {
        int minScreenWidth = getMinScreenWidth(activity);
        // Integer math, e.g. a 1080 x 2340 px screen gives 1080 * 3 / 4 = 810 px, converted to dp
        // below; the height is left to WRAP_CONTENT.
        int width = minScreenWidth*3/4;
        adSlot = new AdSlot.Builder()
                .setBlockId(adRequest.blockId)
                .setAdCount(1)
                .setExpressViewAcceptedSize(AdActionHelper.pxToDp(activity,width),
                        ViewGroup.LayoutParams.WRAP_CONTENT)
                .build();
    }

    @Override
    public void onDestroy() {
        AdLog.log("MobExpNativeInterAd","onDestroy -->");
        // Clearing adSlot makes the next load rebuild it from the activity and config it is given,
        // and clearing loading lets that load start.
        loading = false;
        adSlot = null;
        expressAd = null;
    }

    public void loadExpressAd(Activity activity, AdConfig adRequest, final JJAdManager.AdEventListener listener) {
        // A call made while a load is pending returns without any listener callback.
        if(loading) {
            AdLog.log("MobExpNativeInterAd", "mobExpNativeInterAd is loading now.");
            return;
        }
        loading = true;
        if(adSlot==null) {
            buildAdSlot(activity,adRequest);
        }

        expressAd = MGAds.creator().expressAdObtain(activity, adSlot, new MGExpressAd.ExpressAdLoadCallback() {
            @Override
            public void onAdLoadFailed(int code, String message) {
                loading = false;
                listener.onError();
            }

            @Override
            public void onAdLoaded() {
                loading = false;
                // The load is reported only while the field still holds the ad, so a load
                // finishing after onDestroy is not reported; no view is passed along.
                if(expressAd!=null) {
                    listener.onAdLoaded(null);
                }
            }

            @Override
            public void onAdRendered() {
                listener.onADExposure();
            }

            @Override
            public void onAdClicked() {
                listener.onAdClick();
            }

            @Override
            public void onAdVideoPlayToEnd(){
            }
            @Override
            public void onAdClosed() {
                listener.onADDismissed();
            }
        });

        // The flag is reset when the SDK returns no ad object, so a later call can try again.
        if(expressAd==null){
            AdLog.log("MobExpNativeInterAd","mExpressAd null.");
            loading = false;
            listener.onError();
            return;
        }
        expressAd.load();
    }

    @Override
    public void onResume() {
        AdLog.log("MobExpNativeInterAd","onResume -->");
    }

    @Override
    public void onPause() {
        AdLog.log("MobExpNativeInterAd","onPause -->");
    }
}
