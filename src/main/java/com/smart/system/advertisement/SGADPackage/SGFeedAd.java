/*
 * Loads batches of Sogou feed ads and wraps each returned item in a SoGouFeedAdView for the
 * framework's unified feed listener. The constructor builds one multi-slot AdClient from four Muti
 * request configs that share the config's pid and mid but differ in templates, and each showFeedAd
 * call picks the next config in rotation. Results reach the listener through loadAdSuccess; a
 * missing client or a failed request is reported as loadAdSuccess with null rather than through a
 * separate error callback.
 */
package com.smart.system.advertisement.SGADPackage;

import android.content.Context;

import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdCallback;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.log.AdLog;
import com.sogou.feedads.api.AdClient;
import com.sogou.feedads.api.SimpleAdMutiRequestListener;
import com.sogou.feedads.data.entity.request.Muti;
import com.sogou.feedads.data.entity.response.ItemData;

import java.util.ArrayList;
import java.util.List;

public class SGFeedAd extends AdCallback {
    private final static String TAG = "";
    /**
     * Starts at 3 so that the first request uses the fourth config.
     */
    private int mutiIndex = 3;
    private AdConfig adConfig;
    private String fromId;
    private AdClient adClient;
    private boolean needUpdateLayoutDownloadBtnTxtColor = false;

    public SGFeedAd(AdConfig adConfig, String fromId, boolean needUpdateLayoutDownloadBtnTxtColor) {
        this.adConfig = adConfig;
        this.fromId = fromId;
        this.needUpdateLayoutDownloadBtnTxtColor = needUpdateLayoutDownloadBtnTxtColor;
        if (adClient == null) {
            AdLog.log(TAG, "create ad client ->");
            List<Muti> mutis = new ArrayList<>();
            Muti m1 = new Muti();
            m1.setPid(adConfig.pid);
            m1.setMid(adConfig.mid);//输入板块id
            // The template ids and sizes are passed to the SDK as they stand; m4 is the only
            // config that offers three templates.
            m1.addAdTemplate(102, 200, 150);

            Muti m2 = new Muti();
            m2.setPid(adConfig.pid);
            m2.setMid(adConfig.mid);//输入板块id
            m2.addAdTemplate(101, 200, 150);

            Muti m3 = new Muti();
            m3.setPid(adConfig.pid);
            m3.setMid(adConfig.mid);//输入板块id
            m3.addAdTemplate(103, 690, 388);//输入模版id

            Muti m4 = new Muti();
            m4.setPid(adConfig.pid);
            m4.setMid(adConfig.mid);//输入板块id
            m4.addAdTemplate(101, 220, 140);
            m4.addAdTemplate(102, 220, 140);
            m4.addAdTemplate(103, 620, 310);//输入模版id

            // Insertion order matters: the index from nextMutiIndex selects a config by its
            // position in this list.
            mutis.add(m1);
            mutis.add(m2);
            mutis.add(m3);
            mutis.add(m4);

            adClient = AdClient.newClient()//新建一个客户端实例
                    .muti(mutis)
                    .create();
        }
    }

    // Cycles through the four muti configurations, starting from the last one
    private int nextMutiIndex() {
        // Trace: mutiIndex 3 gives index 3 and then wraps to 0, so calls yield 3, 0, 1, 2, 3, 0,
        // and so on.
        int val = mutiIndex++;
        int index = val % 4;
        if (mutiIndex >= 4) {
            mutiIndex = 0;
        }
        return index;
    }


    @Override
    public void onDestroy() {
        AdLog.log(TAG, "onDestroy -->");
        if (adClient != null) {
            // AdClient.destroy is a static call on the SDK, made only when this handler has
            // created a client.
            AdClient.destroy();
        }
    }

    @Override
    public void onResume() {
        AdLog.log(TAG, "onResume -->");
    }

    @Override
    public void onPause() {
        AdLog.log(TAG, "onPause -->");
    }

    //显示信息流广告
    public void showFeedAd(final Context context, int num, final JJAdManager.ADUnifiedListener listener) {
        AdLog.log(TAG, "showFeedAd ->");
        if (adClient == null) {
            AdLog.log(TAG, "ad client is null");
            if (listener != null) {
                // A null list stands for "no ads", the same signal used when the request fails.
                listener.loadAdSuccess(null);
            }
            return;
        }
        // Each call advances the rotation, so consecutive requests from the same handler ask for
        // different template mixes.
        adClient.with().muti(nextMutiIndex()).getAd(num, new SimpleAdMutiRequestListener() {
            @Override
            public void onAdStatusChanged(int contentType, Object ads, String msg) {
                // Only the NEWS and VIDEO content types build views; any other status leaves the
                // listener uncalled for that event.
                switch (contentType) {
                    case AdClient.NEWS:
                    case AdClient.VIDEO:
                        List<ItemData> adItems = (List<ItemData>) ads;
                        AdLog.log(TAG, "content_type = " + contentType);
                        AdLog.log(TAG, "showFeedAd -> onAdReady  , size = " + (adItems == null ? 0 : adItems.size()));
                        if (listener != null) {
                            List<AdBaseView> list = new ArrayList<AdBaseView>();
                            // A null item list produces an empty list passed to the listener, not
                            // null, which callers can tell apart from a failure.
                            for (int i = 0; i < (adItems == null ? 0 : adItems.size()); i++) {
                                ItemData item = adItems.get(i);
                                SoGouFeedAdView view = new SoGouFeedAdView(context, adConfig, fromId, needUpdateLayoutDownloadBtnTxtColor);
                                // The item's own position and the content type go into the view,
                                // so each view renders its item by that type.
                                view.setItemInfo(item.getPos(), item, contentType);
                                list.add(view);
                            }

                            if (listener != null) {
                                listener.loadAdSuccess(list);
                            }
                        }
                        break;
                }
            }

            @Override
            public void onAdFailed(String message) {
                AdLog.log(TAG, "showFeedAd -> onAdFailed , msg = " + message);
                if (listener != null) {
                    listener.loadAdSuccess(null);
                }
            }
        });
    }
}
