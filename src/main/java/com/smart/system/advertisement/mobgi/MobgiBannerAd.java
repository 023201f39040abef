/*
 * Loads a banner through the SDK. The first showBannerView call builds an AdSlot sized from the
 * AdPosition, and every call then obtains a new banner object, forwards SDK callbacks to the
 * AdEventListener and starts loading. onDestroy releases the current banner, while the slot is
 * kept for later calls.
 */
package com.smart.system.advertisement.mobgi;

import android.app.Activity;

import com.mobgi.ads.api.AdSlot;
import com.mobgi.openapi.MGAds;
import com.mobgi.openapi.MGBannerAd;
import com.smart.system.advertisement.AdCallback;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.mobbanner.MobBannerAdView;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.utils.device.DeviceInfoUtil;
import com.smart.system.advertisement.common.util.AdActionHelper;

public class MobgiBannerAd extends AdCallback {
    private AdSlot adSlot;
    private MGBannerAd mBannerAd;

    private void buildAdSlot(Activity activity, AdConfig adRequest,AdPosition adPosition) {
        // A zero width means full screen width converted to dp, and a zero height falls back to
        // 60, so a 0 x 0 position becomes screen width in dp by 60.
        int width = adPosition.getWidth();
        int height = adPosition.getHeight();
        if (width == 0) {
            width = AdActionHelper.pxToDp(activity, DeviceInfoUtil.getScreenWidth(activity));
        }
        if (height == 0) {
            height = 60;
        }
        adSlot = new AdSlot.Builder()
                .setBlockId(adRequest.blockId)
                .setShowCloseButton(isCloseButtonShown(adRequest))
                .setExpressViewAcceptedSize(width, height)
                .build();
    }
    private boolean isCloseButtonShown(AdConfig config) {
        boolean showCloseButton = false; //设置关闭按钮隐藏 true：可关闭 false :不关闭
        if(null==config) {
            AdLog.log("", "needDeleteFlag = " + showCloseButton);
            return showCloseButton;
        }
        // Only config type 6 shows a close button; a null config or any other type keeps it
        // hidden.
        if(config.type==6){
            showCloseButton=true;
        }
        AdLog.log("", "needDeleteFlag = " + showCloseButton);
        return showCloseButton;
    }

    @Override
    public void onDestroy() {
        AdLog.log("","onDestroy -->");
        // The banner is destroyed and cleared, but adSlot is kept, so the next show reuses the
        // same slot.
        if(mBannerAd!=null) {
            mBannerAd.destroy();
        }
        mBannerAd = null;
    }

    public void showBannerView(Activity activity, String fromId, AdConfig adRequest,final JJAdManager.AdEventListener listener,AdPosition adPosition) {
        AdLog.log("","showBannerView ->");
        // The slot is built only on the first call; later calls reuse it even when adRequest or
        // adPosition differ.
        if(adSlot==null) {
            buildAdSlot(activity,adRequest,adPosition);
        }
        // The wrapper view is created before the request and handed to the listener once the
        // banner loads.
        MobBannerAdView mobBannerAdView = new MobBannerAdView(activity,adRequest,fromId);
       mBannerAd  = MGAds.creator().bannerObtain(activity, adSlot, new MGBannerAd.BannerAdCallback() {
            @Override
            public void onAdLoadFailed(int code, String message) {
                AdLog.log("","showBannerView -> onAdLoadFailed i = "+code+" , s = "+message);
                listener.onError();
            }

            @Override
            public void onAdLoaded() {
                AdLog.log("","showBannerView -> onAdLoaded");
                listener.onAdLoaded(mobBannerAdView);
            }

            // A rendered banner counts as an exposure; clicks and shows are only logged.
            @Override
            public void onAdRendered() {
                AdLog.log("","showBannerView -> onAdRendered");
                listener.onADExposure();
            }

            @Override
            public void onAdClicked() {
                AdLog.log("","showBannerView -> onAdClicked");
            }

            @Override
            public void onAdShowed() {
                AdLog.log("","showBannerView -> onAdShowed");
            }

            @Override
            public void onAdClosed() {
                AdLog.log("","showBannerView -> onAdClosed");
                listener.onADDismissed();
            }
        });

        AdLog.log("","showBannerView -> mBannerAd= "+mBannerAd);
       // A null banner object from the SDK is reported as an error instead of being loaded.
       if(mBannerAd ==null) {
           AdLog.log("", "mBannerAd null.");
           listener.onError();
       }else{
           mBannerAd.load();
           AdLog.log("", "showBannerView -> load");
       }
    }

    @Override
    public void onResume() {
        AdLog.log("","onResume -->");
    }

    @Override
    public void onPause() {
        AdLog.log("","onPause -->");
    }
}
