package com.smart.system.advertisement.mobgi;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.mobgi.ads.api.AdSlot;
import com.mobgi.openapi.MGAds;
import com.mobgi.openapi.MGExpressAd;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdCallback;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.common.util.AdActionHelper;
import com.smart.system.advertisement.utils.device.DeviceInfoUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads Mobgi express (template) native ads for one AdSlot. The slot is built in the constructor
 * when there is a config, cleared by onDestroy and rebuilt on the next loadAd.
 */
public class MobExpressNativeAd extends AdCallback {

    private Activity activity;
    private AdConfig config;
    private String fromId;
    private int adCount = 1;
    private MGExpressAd expressAd;
    private AdSlot adSlot;

    public MobExpressNativeAd(Activity activity, AdConfig config,
                              String fromId, int adNum, boolean isBackground, AdPosition adPosition) {
        AdLog.debug("MobExpressNativeAd", "MobExpressNativeAd ->");
        this.activity = activity;
        this.config = config;
        this.fromId = fromId;
        this.adCount = adNum;
        if (config != null) {
            buildAdSlot(activity,adCount, adPosition);
        }
    }

    private void buildAdSlot(Context context, int adNum, AdPosition adPosition) {
        int screenWidth = DeviceInfoUtil.getScreenWidth(context);
        // 5 dp margin on each side. For example, at density 2 this is 10 px, so 20 px is taken off
        // the screen width, and the rest is converted to dp like a given width.
        int margin = AdActionHelper.dp2px(context, 5);
        int acceptedWidth = adPosition.getWidth();
        int acceptedHeight = adPosition.getHeight();
        if (acceptedWidth == 0) {
            acceptedWidth = AdActionHelper.pxToDp(context, screenWidth - margin * 2);
        }
        // A height of 0 means "not given". WRAP_CONTENT lets the SDK choose the template height
        // for the accepted width.
        if (acceptedHeight == 0) {
            acceptedHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        adSlot = new AdSlot.Builder()
                .setBlockId(config.blockId)
                .setAdCount(adNum)
                .setExpressViewAcceptedSize(acceptedWidth,acceptedHeight)
                .build();
    }

    public void loadAd(final JJAdManager.ADUnifiedListener listener,AdPosition adPosition) {
        // A missing config is reported as success with a null list, not as a failure. Listeners
        // must handle null.
        if (config == null) {
            AdLog.debug("MobExpressNativeAd", "config data null.");
            listener.loadAdSuccess(null);
            return;
        }
        // onDestroy nulls adSlot, so a load after onDestroy rebuilds it using the stored adCount and the
        // adPosition passed here.
        if (adSlot == null) {
            buildAdSlot(activity,adCount,adPosition);
        }

        expressAd = MGAds.creator().expressAdObtain(activity, adSlot, new MGExpressAd.ExpressAdLoadCallback() {
            @Override
            public void onLoadSuccess() {
                AdLog.debug("MobExpressNativeAd", "load express native ad success");
                // One view holds the whole expressAd, however many ads adCount asked for.
                List<AdBaseView> adInfoList = new ArrayList<>();
                adInfoList.add(new NativeAdTemplateViewMob(activity, expressAd));
                listener.loadAdSuccess(adInfoList);
            }

            @Override
            public void onLoadFail(String errorMsg) {
                AdLog.debug("MobExpressNativeAd", "load express native ad fail,errorMsg"+errorMsg);
                listener.loadAdSuccess(null);
            }
        });
        // If the SDK returns no ad object, no callback will fire, so the failure is reported here.
        if (expressAd == null) {
            AdLog.debug("MobExpressNativeAd", "mExpressAd null.");
            listener.loadAdSuccess(null);
            return;
        }

        expressAd.load();

    }

    @Override
    public void onDestroy() {
        AdLog.debug("MobExpressNativeAd", "onDestroy -->");
        expressAd = null;
        adSlot = null;
    }

    @Override
    public void onResume() {
        AdLog.debug("MobExpressNativeAd", "onResume -->");
    }

    @Override
    public void onPause() {
        AdLog.debug("MobExpressNativeAd", "onPause -->");
    }
}
