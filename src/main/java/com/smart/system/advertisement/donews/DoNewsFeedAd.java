/*
 * Asks the SDK for a batch of native feed ads for one ad position, with the batch size taken from
 * the caller's adNum. DoNewsAdManager reuses one instance per adPosCode, and the lifecycle
 * overrides here only log.
 */
package com.smart.system.advertisement.donews;

import android.content.Context;

import com.donews.b.main.DoNewsAdNative;
import com.donews.b.main.info.DoNewsAD;
import com.donews.b.start.DoNewsAdManagerHolder;
import com.smart.system.advertisement.AdCallback;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.log.AdLog;

public class DoNewsFeedAd extends AdCallback {

    private String fromId;
    private AdConfig adInfo;
    private Context context;


    @Override
    public void onDestroy() {
        AdLog.debug("", "onDestroy -->");
    }

    public void showFeed(Context context, String fromId, AdConfig adInfo, int adNum, final JJAdManager.ADUnifiedListener listener) {
        AdLog.debug("", "showFeedView ->");
        // Overwritten on every call, so a reused instance always holds the latest request's
        // context, source id and config.
        this.context = context;
        this.fromId = fromId;
        this.adInfo = adInfo;

        DoNewsAD.Builder builder = new DoNewsAD.Builder();
        DoNewsAD doNewsAdParam = builder
                //广告位id
                .setPositionid(adInfo.positionId)
                //广告数量
                .setAdCount(adNum)
                .build();
        // Created fresh for each request and held only as a local, so no SDK object outlives this
        // method inside this class.
        DoNewsAdNative doNewsAdNative = DoNewsAdManagerHolder.get().createDoNewsAdNative();

        doNewsAdNative.onCreateAdInformation(context, doNewsAdParam, new DoNewsAdNative.DoNewsNativesListener() {
        });
    }

    @Override
    public void onResume() {
        AdLog.debug("", "onResume -->");
    }

    @Override
    public void onPause() {
        AdLog.debug("", "onPause -->");
    }
}
