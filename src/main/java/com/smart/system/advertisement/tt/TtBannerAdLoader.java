/*
 * Starts banner ad requests and provides the download tracking that BannerLoadListener attaches to
 * each loaded banner. loadBannerAd builds the slot and a BannerAdContainer and hands both to a
 * BannerLoadListener, which calls back into bindDownloadListener once the ad is ready. The
 * downloadStarted and shouldDownload flags are fields of the loader, so all banners loaded through
 * one instance share them.
 */
package com.smart.system.advertisement.tt;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.smart.system.advertisement.AdCallback;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.statistics.AdStatistics;
import com.smart.system.advertisement.expressad.BannerAdContainer;

public class TtBannerAdLoader extends AdCallback {
    static final String TAG="";
    private TTAdNative adNative;
    private boolean downloadStarted = false;
    /**
     * True while a start report is due. It is cleared in onDownloadStarted and set again after a
     * pause or failure, so a resumed download is reported as started once more.
     */
    private boolean shouldDownload = true;
    public TtBannerAdLoader(Context context) {
        // An Activity is replaced by its application context when the native loader is created.
        if(context instanceof Activity) {
            adNative = TtSdkHelper.getAdManager().createAdNative(context.getApplicationContext());
        }else {
            adNative = TtSdkHelper.getAdManager().createAdNative(context);
        }
    }
    void bindDownloadListener(TTBannerAd ad, Context context, AdConfig adConfig, String adId){
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                // downloadStarted only gates a one-time log line and is never reset.
                if(!downloadStarted) {
                    downloadStarted = true;
                    AdLog.log(TAG,"下载中，点击图片暂停");
                }
                // onDownloadActive may fire many times during a download; shouldDownload limits
                // the start report to the first call after each reset, e.g. active, active,
                // paused, active reports twice.
                if(shouldDownload) {
                    AdLog.log(TAG,"onDownloadActive -->");
                    onDownloadStarted(context, adConfig, adId, appName);
                }
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                AdLog.log(TAG,"下载失败，点击图片重新下载");
                AdLog.log(TAG,"onDownloadFailed -->");
                shouldDownload = true;

            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                AdLog.log(TAG,"");
                AdLog.log(TAG,"onDownloadFinished -->");
                // Finish and install are reported through reportAdError with codes 2 and 3 plus
                // the app name; starting uses code 1.
                AdStatistics.reportAdError(context, adConfig, adId, 2, appName);
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                AdLog.log(TAG,"");
                AdLog.log(TAG,"onDownloadPaused -->");
                shouldDownload = true;
            }

            @Override
            public void onIdle() {
                AdLog.log(TAG,"点击图片开始下载");
                AdLog.log(TAG,"onIdle -->");

            }

            @Override
            public void onInstalled(String fileName, String appName) {
                AdLog.log(TAG,"安装完成，点击图片打开");
                AdLog.log(TAG,"onInstalled -->");
                AdStatistics.reportAdError(context, adConfig, adId, 3, appName);
            }
        });
    }

    void onDownloadStarted(Context context, AdConfig adConfig, String adId, String appName) {
        shouldDownload = false;
        AdStatistics.reportAdError(context, adConfig, adId, 1, appName);

    }

    /**
     * 加载banner广告
     */
    public void loadBannerAd(Context context,String adId,AdConfig adConfig,JJAdManager.AdEventListener adListener) {
        AdLog.log(TAG,"loadBannerAd ->");
        AdSlot adSlot =  new AdSlot.Builder()
                .setCodeId(adConfig.getCodeId())
                .setSupportDeepLink(true)
                .setImageAcceptedSize(600, 257)
                .build();
        // The container is created up front on the application context and handed to
        // BannerLoadListener, which either fills it or releases it.
        BannerAdContainer container = new BannerAdContainer(context.getApplicationContext(),adConfig,adId);
        adNative.loadBannerAd(adSlot,new BannerLoadListener(this,context,adConfig,adId,adListener,container));
    }
    @Override
    public void onDestroy() {
        AdLog.log(TAG,"onDestroy ->");
        // Only drops the native loader reference; banners already loaded and their containers are
        // left as they are.
        if(adNative != null) {
            adNative = null;
        }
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
