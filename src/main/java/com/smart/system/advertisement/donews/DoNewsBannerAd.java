/*
 * Requests a banner from the SDK for one ad position, sized to the full screen width and rendered
 * into a MobBannerAdView. DoNewsAdManager keeps one instance per adPosCode and forwards lifecycle
 * calls to it, and here those calls only log.
 */
package com.smart.system.advertisement.donews;

import android.app.Activity;

import com.donews.b.main.DoNewsAdNative;
import com.donews.b.main.info.DoNewsAD;
import com.donews.b.start.DoNewsAdManagerHolder;
import com.smart.system.advertisement.AdCallback;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.utils.device.DeviceInfoUtil;
import com.smart.system.advertisement.common.util.AdActionHelper;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.mobbanner.MobBannerAdView;

public class DoNewsBannerAd extends AdCallback {

    /**
     * Replaced by a new view on each showBanner call, so only the most recent banner view is kept.
     */
    private MobBannerAdView adView;


    @Override
    public void onDestroy() {
        AdLog.debug("DNBannerAd", "onDestroy -->");
    }

    public void showBanner(Activity activity, String fromId, AdConfig adInfo, final JJAdManager.AdEventListener listener) {
        AdLog.debug("DNBannerAd", "showBannerView ->");
        this.adView = new MobBannerAdView(activity, adInfo, fromId);

        // Width in pixels. It is converted with pxToDp before being given to the builder as the
        // template width.
        int accessWidth = DeviceInfoUtil.getScreenWidth(activity);

        DoNewsAD.Builder builder = new DoNewsAD.Builder();
        DoNewsAD doNewsAdParam = builder
                //广告位id
                .setPositionid(adInfo.positionId)
                //模板宽高
                .setExpressViewWidth(AdActionHelper.pxToDp(activity, accessWidth))
                //高度是让其自适应(传入自己需要的高度)
                .setExpressViewHeight(0)
                // 广告展示的view视图
                .setView(adView)
                .build();
        // A new native ad object is created for every request. It is only a local, so this class
        // keeps no reference to it.
        DoNewsAdNative doNewsAdNative = DoNewsAdManagerHolder.get().createDoNewsAdNative();
        doNewsAdNative.onCreateBanner(activity, doNewsAdParam, new DoNewsAdNative.DoNewsBannerADListener() {
        });
    }

    @Override
    public void onResume() {
        AdLog.debug("DNBannerAd", "onResume -->");
    }

    @Override
    public void onPause() {
        AdLog.debug("DNBannerAd", "onPause -->");
    }
}
