package com.smart.system.advertisement.mobgi;

import android.content.Context;
import android.view.ViewGroup;

import com.mobgi.ads.api.FeedAdParams;
import com.mobgi.openapi.MGAds;
import com.mobgi.openapi.MGFeedAd;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdCallback;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.utils.device.DeviceInfoUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Loads Mobgi feed ads and wraps the returned root view in an AdUnifiedView. views holds weak
 * references so that onDestroy can destroy views that are still alive without keeping them in memory.
 */
public class MobFeedAd extends AdCallback {

    private FeedAdParams feedAdParams;
    /**
     * Synchronized because it may be touched from SDK callback threads and from the lifecycle
     * hooks. Iterating it in onDestroy is not itself locked.
     */
    List<WeakReference<AdBaseView>> views = Collections.synchronizedList(new LinkedList<WeakReference<AdBaseView>>());
    private MGFeedAd feedAd;
    private Context context;
    private AdConfig config;
    private String fromId;

    public MobFeedAd(Context context, AdConfig config, String fromId, int adCount, boolean isBackground) {
        this.context = context;
        this.config = config;
        this.fromId = fromId;
        if (config != null) {
            buildFeedParams(context, config,adCount);
        }
    }

    /**
     * The image size asked for is the full screen, in pixels.
     */
    private void buildFeedParams(Context context, AdConfig config,int adCount) {
        int screenWidth = DeviceInfoUtil.getScreenWidth(context);
        int screenHeight = DeviceInfoUtil.getScreenHeight(context);
        AdLog.debug("MobFeedAd", String.format("screen width= %d, height= %d", screenWidth, screenHeight));
        feedAdParams = new FeedAdParams.Builder()
                .setAdCount(adCount)
                .setBlockId(config.blockId).setImageAcceptedSize(screenWidth, screenHeight).build();

    }

    public void showFeedAd(final Context context, final AdConfig config,int adnum, final JJAdManager.ADUnifiedListener listener) {
        AdLog.debug("MobFeedAd", "showFeedAd ->");
        // Checks the config stored by the constructor, not the config argument. A null stored
        // config is reported as success with a null list.
        if (this.config == null) {
            AdLog.debug("MobFeedAd", "showFeedAd -> config null.");
            listener.loadAdSuccess(null);
            return;
        }
        // The params are reused across calls. adnum is only applied when the params are rebuilt
        // here.
        if (feedAdParams == null) {
            buildFeedParams(context, config,adnum);
        }

        feedAd = MGAds.creator().feedAdObtain(context, feedAdParams, new MGFeedAd.FeedADLoadCallback() {
            @Override
            public void onFeedAdLoadSuccess(final ViewGroup rootView) {
                try {
                    AdLog.debug("MobFeedAd", "mob feed ad succ");
                    List<AdBaseView> adInfoList = new ArrayList<>();
                    AdUnifiedView unifiedView = new AdUnifiedView(MobFeedAd.this.context);
                    // Uses the config argument of this call, not the stored one. init may throw
                    // AdException, which is reported as a load failure (a null list).
                    unifiedView.init(new FeedView(rootView), fromId, config);
                    AdLog.debug("MobFeedAd", "mob feed ad succ --> add view");
                    adInfoList.add(unifiedView);
                    views.add(new WeakReference<AdBaseView>(unifiedView));
                    listener.loadAdSuccess(adInfoList);
                } catch (AdException e) {
                    e.printStackTrace();
                    AdLog.debug("MobFeedAd", "mob feed ad fail " + e.getCode() + e.msg);
                    listener.loadAdSuccess(null);
                }
            }

            @Override
            public void onFeedAdLoadError(String message) {
                AdLog.debug("MobFeedAd", "mob ->fail" + message);
                listener.loadAdSuccess(null);
            }
        });
        // If the SDK returns no ad object, no callback fires, so the failure is reported here.
        if (feedAd == null) {
            AdLog.debug("MobFeedAd", "mFeedAd null.");
            listener.loadAdSuccess(null);
            return;
        }
        AdLog.debug("MobFeedAd", "mob FeedAd load ->");
        feedAd.load();
    }

    @Override
    public void onDestroy() {
        AdLog.debug("MobFeedAd", "onDestroy --> isEmpty= " + views.isEmpty());
        if (!views.isEmpty()) {
            // Each reference is cleared after its view is destroyed, and the list is emptied, so a
            // second onDestroy does nothing.
            for (WeakReference<AdBaseView> view : views) {
                if (view != null) {
                    AdBaseView adView = view.get();
                    if (adView != null) {
                        AdLog.debug("MobFeedAd", "onDestroy run");
                        adView.onDestroy();
                    }
                    view.clear();
                }
            }
            views.clear();
        }
        feedAd = null;
    }

    @Override
    public void onResume() {
        AdLog.debug("MobFeedAd", "onResume -->");
    }

    @Override
    public void onPause() {
        AdLog.debug("MobFeedAd", "onPause -->");
    }
}
