/*
 * Loads feed ads from the API and hands the resulting views to an ADUnifiedListener on the main
 * thread. loadFeed submits a CancelableTask that builds the request and fetches the ad list
 * through ApiAdFetcher. The task then posts the list to a main-looper Handler as message 1000,
 * with the config, listener and idFrom in a Bundle. handleFeedMessage turns every non-null ad into
 * a view through ApiFeedView.showFeedAd, reports them all in one loadAdSuccess call and remembers
 * each view weakly in adViews. onDestroy later destroys whichever of those views can still be
 * reached and empties the list.
 */
package com.smart.system.advertisement.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdCallback;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.ApiADPackage.utils.RequestHelper;
import com.smart.system.advertisement.ApiADPackage.views.ApiFeedView;
import com.smart.system.advertisement.common.net.ApiAdException;
import com.smart.system.advertisement.common.net.ApiAdFetcher;
import com.smart.game.task.CancelableTask;
import com.smart.system.advertisement.common.task.TaskExecutor;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.statistics.AdStatistics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ApiFeedLoader extends AdCallback {
    private Context context;
    /**
     * Weak references let a view be collected once its callers drop it. Entries build up over
     * every load until onDestroy clears them, and the synchronized wrapper guards single calls
     * such as add and clear.
     */
    List<WeakReference<AdBaseView>> adViews = Collections.synchronizedList(new LinkedList<WeakReference<AdBaseView>>());
    // handler & message
    private Handler feedHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 1000 is the only code sendFeedMessage posts, and other values are just logged.
                case 1000:
                    handleFeedMessage(msg);
                    break;
                default:
                    AdLog.log("", "default case.");
                    break;
            }
        }
    };

    private void sendFeedMessage(List<ApiAdData> ads, AdConfig adConfig,String idFrom, JJAdManager.ADUnifiedListener listener) {
        // Uses the same message layout as the banner loader: the ads go in obj and everything else
        // goes in the Bundle under ad_config, ev_listener and id_from.
        Message msg = Message.obtain();
        msg.what = 1000;
        msg.obj = ads;
        final Bundle bundle = new Bundle();
        bundle.putSerializable("ad_config", adConfig);
        bundle.putSerializable("ev_listener", listener);
        bundle.putString("id_from", idFrom);
        msg.setData(bundle);
        AdLog.log("","sendLoadResultMessage:"+ads);
        feedHandler.sendMessage(msg);
    }

    private void handleFeedMessage(Message msg) {
        if (msg == null) {
            AdLog.log("", "msg = null");
            return;
        }
        final Bundle bundle = msg.getData();
        if (bundle == null) {
            AdLog.log("", "bundle = null");
            return;
        }
        // obj is the fetched list, or null when the fetch threw ApiAdException.
        List<ApiAdData> adList = (List<ApiAdData>) msg.obj;
        AdLog.log("","handleLoadComplete:"+adList);
        String idFrom = bundle.getString("id_from");
        AdConfig adConfig = (AdConfig) bundle.getSerializable("ad_config");
        JJAdManager.ADUnifiedListener listener = (JJAdManager.ADUnifiedListener) bundle.getSerializable("ev_listener");
        List<AdBaseView> adViewList = new ArrayList<>();
        if (adList != null && !adList.isEmpty()) {
            int size = adList.size();
            AdLog.log("", "feed ad size = " + size);
            // Example: for [adA, null, adB], index 1 is logged and skipped, and adViewList ends up
            // with two views in the order adA, adB.
            for (int i = 0; i < size; i++) {
                ApiAdData apiAd = adList.get(i);
                if (apiAd == null) {
                    AdLog.log("", "");
                } else {
                    ApiFeedView bannerView = new ApiFeedView(context, adConfig, idFrom);
                    // showFeedAd receives the listener as well and returns the view that gets
                    // collected and tracked.
                    AdBaseView adView = bannerView.showFeedAd(apiAd,listener);
                    AdLog.log("", "on FeedAdLoaded: success");
                    adViewList.add(adView);
                    // Tracking the view here is what lets onDestroy reach it later.
                    adViews.add(new WeakReference<AdBaseView>(adView));
                    AdLog.log("", "");
                }
            }
            // If every entry was null, loadAdSuccess is still called, with an empty list.
            if (listener != null) {
                AdLog.log("","handleLoadComplete:loadAdSuccess:"+adViewList);
                listener.loadAdSuccess(adViewList);
            }else {
                AdLog.log("","handleLoadComplete:adUnifiedListener==null");
            }
        }else if (listener != null) {
            // A null or empty fetch result is reported as loadAdSuccess(null) rather than as an
            // error, so listeners must handle a null list.
            listener.loadAdSuccess(null);
        }

    }

    @Override
    public void onDestroy() {
        AdLog.log("","onDestroy ->");
        // Each view that can still be reached gets onDestroy, each reference is cleared and then
        // the list is emptied, so a second call finds nothing to do.
        if(!adViews.isEmpty()){
            for (WeakReference<AdBaseView> adView: adViews){
                if(adView!=null){
                    AdLog.log("","onDestory");
                    AdBaseView baseView = adView.get();
                    if(baseView!=null){
                        baseView.onDestroy();
                    }
                    adView.clear();
                }
            }
            adViews.clear();
        }
    }

    /**
     * context is stored first so the handler builds views with it. Only ApiAdException is caught,
     * and an empty list still counts as success in the statistics report.
     */
    private void loadFeedAdInternal(Context context, AdConfig adConfig, String idFrom, JJAdManager.ADUnifiedListener listener) {
        try {
            this.context = context;
            String request = RequestHelper.buildRequestInfo(context, adConfig);
            List<ApiAdData> apiAdList = ApiAdFetcher.getInstance(context).fetch(request);
            sendFeedMessage(apiAdList, adConfig,idFrom,listener);
            AdStatistics.reportAdResult(context, adConfig, idFrom, true, 0);
        } catch (ApiAdException e) {
            // Posting null keeps failure delivery on the main thread through the same handler
            // path.
            sendFeedMessage(null, adConfig,idFrom,listener);
            AdStatistics.reportAdResult(context, adConfig, idFrom, false, 0);
            AdLog.log("", "loadFeedAd api ad error.");
        }
    }

    public void loadFeed(Context context, AdConfig adConfig, String idFrom, JJAdManager.ADUnifiedListener listener) {
        // Returns immediately, and the fetch and delivery happen later.
        TaskExecutor.getInstance().submit(new CancelableTask("request_api_feed") {
            @Override
            protected void execute() {
                AdLog.log("","api loadFeedAd -->");
                loadFeedAdInternal(context,adConfig,idFrom,listener);
            }
        });
    }

    @Override
    public void onResume() {
        AdLog.log("","onResume ->");
    }

    @Override
    public void onPause() {
        AdLog.log("","onPause ->");
    }
}
