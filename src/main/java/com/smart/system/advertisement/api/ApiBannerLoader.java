/*
 * Loads one banner ad from the API and hands it to a listener on the main thread. loadBanner
 * submits a CancelableTask to TaskExecutor. The task builds the request with RequestHelper,
 * fetches the ad list through ApiAdFetcher and posts the result to a main-looper Handler as
 * message 1000, with the config, listener and idFrom in a Bundle. handleBannerMessage then binds
 * the first non-null ad to a new ApiBannerView and reports it, or calls onError. The context field
 * is written inside the task and read by the handler, so it holds the context of the most recent
 * load.
 */
package com.smart.system.advertisement.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.smart.system.advertisement.AdCallback;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.ApiADPackage.utils.RequestHelper;
import com.smart.system.advertisement.ApiADPackage.views.ApiBannerView;
import com.smart.system.advertisement.common.net.ApiAdException;
import com.smart.system.advertisement.common.net.ApiAdFetcher;
import com.smart.game.task.CancelableTask;
import com.smart.system.advertisement.common.task.TaskExecutor;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.statistics.AdStatistics;

import java.util.List;

public class  ApiBannerLoader extends AdCallback {
    private Context context;

    // handler & message
    private Handler bannerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 1000 is the only code sendBannerMessage posts, and any other what value is just
                // logged.
                case 1000:
                    handleBannerMessage(msg);
                    break;
                default:
                    AdLog.log("", "default case.");
                    break;
            }
        }
    };

    private void sendBannerMessage(List<ApiAdData> ads, AdConfig adConfig,String idFrom, JJAdManager.AdEventListener listener) {
        // Message.obtain takes a message from the pool. The ad list goes in obj, and the other
        // arguments go in the Bundle under keys that handleBannerMessage reads back.
        Message msg = Message.obtain();
        msg.what = 1000;
        msg.obj = ads;
        final Bundle bundle = new Bundle();
        bundle.putSerializable("ad_config", adConfig);
        bundle.putSerializable("ev_listener", listener);
        bundle.putString("id_from", idFrom);
        msg.setData(bundle);
        bannerHandler.sendMessage(msg);
    }

    private void handleBannerMessage(Message msg) {
        if (msg == null) {
            AdLog.log("", "");
            return;
        }
        final Bundle bundle = msg.getData();
        if (bundle == null) {
            AdLog.log("", "");
            return;
        }
        // Unchecked cast: obj is whatever sendBannerMessage stored, either the fetched list or
        // null after a failed fetch.
        List<ApiAdData> adList = (List<ApiAdData>) msg.obj;
        AdConfig adConfig = (AdConfig) bundle.getSerializable("ad_config");
        String idFrom = bundle.getString("id_from");
        JJAdManager.AdEventListener listener = (JJAdManager.AdEventListener) bundle.getSerializable("ev_listener");
        if (adList != null && !adList.isEmpty()) {
            int size = adList.size();
            AdLog.log("", "banner ad size = " + size);
            // Example: for [null, adA, adB], index 0 is skipped, adA is bound and reported, and
            // the method returns, so adB is never shown.
            for (int i = 0; i < size; i++) {
                ApiAdData apiAd = adList.get(i);
                if (apiAd != null) {
                    ApiBannerView bannerView = new ApiBannerView(context,adConfig,idFrom);
                    bannerView.bindAdData(apiAd,listener);
                    // When listener is null the view is still built and bound, but no one is told
                    // about it.
                    if (listener != null) listener.onAdLoaded(bannerView);
                    return;
                }
            }
        }
        // Reached for a null list, an empty list, or a list that holds only nulls.
        if (listener != null) {
            listener.onError();
        }
    }

    @Override
    public void onDestroy() {
        AdLog.log("","onDestroy ->");
    }


    /**
     * The fetch blocks until it returns or throws. Only ApiAdException is caught, so any other
     * exception leaves the task without a message being posted.
     */
    private void loadBannerAdInternal(Context context, AdConfig adConfig, String idFrom, JJAdManager.AdEventListener listener) {
        try {
            this.context = context;
            String request = RequestHelper.buildRequestInfo(context, adConfig);
            List<ApiAdData> apiAdList = ApiAdFetcher.getInstance(context).fetch(request);
            sendBannerMessage(apiAdList, adConfig,idFrom,listener);
            // Success is reported even when the fetched list is empty, because only the exception
            // path reports false.
            AdStatistics.reportAdResult(context, adConfig, idFrom, true, 0);
        } catch (ApiAdException e) {
            // Posting null still routes through the handler, so the listener's onError runs on the
            // main thread.
            sendBannerMessage(null, adConfig,idFrom,listener);
            AdStatistics.reportAdResult(context, adConfig, idFrom, false, 0);
            AdLog.log("", "loadBannerAd api ad error.");
        }
    }

    public void loadBanner(Context context, AdConfig adConfig, String idFrom, JJAdManager.AdEventListener listener) {
        // The task captures the arguments, and loadBanner returns at once while the result arrives
        // later through the handler.
        TaskExecutor.getInstance().submit(new CancelableTask("request_api_banner") {
            @Override
            protected void execute() {
                AdLog.log("","api loadBannerAd -->");
                loadBannerAdInternal(context,adConfig,idFrom,listener);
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
