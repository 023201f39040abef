package com.smart.system.advertisement.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.BDADPackage.BdAdManager;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.R;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.gdt.GdtAdProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Ad partners BMOB (Baidu mobads, on its stand-in), TC (GDT) and BD (Baidu video): BMOB requests end
 * in the listeners' success callbacks; GDT and BD, whose SDK check fails, in their error callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class AdPartnersGdtBaiduTest {

    /** Records every listener call as one line. */
    static class Events implements JJAdManager.AdEventListener, JJAdManager.ADUnifiedListener,
            JJAdManager.LoadRewardListener, JJAdManager.LoadSplashListener {
        final List<String> log = new ArrayList<>();
        List<AdBaseView> feeds;
        AdBaseView view;
        Intent closeIntent = new Intent("splash.close");

        public void onAdLoaded(AdBaseView v) { view = v; log.add("loaded"); }
        public void onADDismissed() { log.add("dismissed"); }
        public void onAdClose() { log.add("close"); }
        public void onAdClick() { log.add("click"); }
        public void onADExposure() { log.add("exposure"); }
        public void onError() { log.add("error"); }
        public void loadAdSuccess(List<AdBaseView> ads) { feeds = ads; log.add(ads == null ? "feed null" : "feed " + ads.size()); }
        public void removeView(AdBaseView v) { log.add("remove"); }
        public void onError(String msg) { log.add("error"); }
        public void onClicked() { log.add("click"); }
        public void onRewarded() { log.add("rewarded"); }
        public void onLoaded() { log.add("loaded"); }
        public void onShowed() { log.add("showed"); }
        public void onClosed() { log.add("close"); }
        public void onVideoComplete() { log.add("complete"); }
        public void onDownloadStarted(String p) { }
        public void onDownloadFinished(String p, String a) { }
        public void onInstalled(String p, String a) { }
        public Intent getSplashCloseIntent() { return closeIntent; }
        public void onAdLoaded() { log.add("loaded"); }
        public void onError(String code, String msg) { log.add("error " + code); }
        public void onTimeout() { }
        public void onGlobalTimeout() { }
        public void onAdSkip() { }
        public void onTTAdClick() { }
    }

    private Activity activity;
    private Events events;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        events = new Events();
    }

    // one slot of the ad server's config answer
    private static AdConfig config(String partner, String id, int adType, String placementId) throws Exception {
        return AdConfig.fromJson(new JSONObject().put("partner", partner).put("id", id).put("adType", adType)
                .put("appId", "app-1").put("placementId", placementId));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(AdBaseView view) {
        return ((TextView) view.findViewById(R.id.native_title)).getText().toString();
    }

    @Test
    public void bmobSplashShowsTheAdAndLeavesAfterDismissOnceResumed() throws Exception {
        BmobAdManager manager = BmobAdManager.getInstance();
        FrameLayout container = new FrameLayout(activity);
        manager.showSplashAd(activity, "A175", container, config("BMOB", "s1", 1, "splash-1"), events, true);
        idle();
        assertEquals("[loaded, exposure]", events.log.toString());
        assertEquals("AD splash-1", ((TextView) container.getChildAt(0)).getText().toString());

        container.getChildAt(0).performClick();
        // paused: the dismiss only arms the jump; the resume then leaves the splash
        manager.pauseAd("s1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("[loaded, exposure, click, dismissed]", events.log.toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        manager.resumeAd("s1");
        assertEquals("splash.close", shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bmobFeedHandsBackOneViewPerAdAndRemovesItOnClose() throws Exception {
        BmobAdManager.getInstance().loadFeedAdView(activity, "A176", config("BMOB", "f1", 3, "feed-1"), 1, false, events, null);
        idle();
        assertEquals("[feed 1]", events.log.toString());
        assertEquals("AD feed-1", title(events.feeds.get(0)));
        events.feeds.get(0).findViewById(R.id.native_close).performClick();
        assertEquals("[feed 1, remove]", events.log.toString());
    }

    @Test
    public void bmobInterstitialHandsBackAViewThatReportsClickAndClose() throws Exception {
        BmobAdManager.getInstance().loadInterstitialAd(activity, "A177", config("BMOB", "i1", 2, "inter-1"), events);
        idle();
        assertEquals("AD inter-1", title(events.view));
        events.view.performClick();
        events.view.findViewById(R.id.native_close).performClick();
        assertEquals("[loaded, click, close]", events.log.toString());
    }

    @Test
    public void bmobRewardIsGrantedOnceWhenThePlayCompletesAndTheAdCloses() throws Exception {
        BmobAdManager manager = BmobAdManager.getInstance();
        manager.loadRewardAd(activity, "A178", config("BMOB", "r1", 10, "reward-1"), events);
        idle();
        assertEquals("[loaded, showed]", events.log.toString());

        BaiduRewardVideoAd loader = (BaiduRewardVideoAd) manager.adCache.get("r1");
        loader.playCompletion();
        loader.onAdClose(1.0f);
        assertEquals("[loaded, showed, complete, rewarded, close]", events.log.toString());
    }

    @Test
    public void bmobErrorsReachTheListener() throws Exception {
        BmobAdManager manager = BmobAdManager.getInstance();
        // no Baidu banner: the base class's banner error
        manager.loadInterstitialAdWithPosition(activity, "A179", config("BMOB", "b1", 6, "banner-1"), events, null);
        // a feed config asked for as a splash
        manager.showSplashAd(activity, "A175", new FrameLayout(activity), config("BMOB", "f2", 3, "feed-2"), events, false);
        // the SDK fails an empty ad place id
        manager.loadFeedAdView(activity, "A176", config("BMOB", "f3", 3, ""), 1, false, events, null);
        idle();
        assertEquals("[error, error e102, feed null]", events.log.toString());
    }

    @Test
    public void gdtRequestsEndInTheirErrorCallbacks() throws Exception {
        GdtAdProvider gdt = GdtAdProvider.getInstance();
        gdt.showSplashAd(activity, "A175", new FrameLayout(activity), config("TC", "g1", 1, "gdt-1"), events, false);
        gdt.loadFeedAdView(activity, "A176", config("TC", "g2", 3, "gdt-2"), 1, false, events, null);
        gdt.loadInterstitialAdWithPosition(activity, "A179", config("TC", "g3", 6, "gdt-3"), events, null);
        gdt.loadInterstitialAd(activity, "A177", config("TC", "g4", 2, "gdt-4"), events);
        gdt.loadRewardAd(activity, "A178", config("TC", "g5", 10, "gdt-5"), events);
        assertEquals("[error , feed null, error, error, error]", events.log.toString());
    }

    @Test
    public void bdRequestsEndInTheirErrorCallbacks() throws Exception {
        BdAdManager bd = BdAdManager.getInstance();
        bd.showSplashAd(activity, "A175", new FrameLayout(activity), config("BD", "d1", 1, "bd-1"), events, false);
        bd.loadFeedAdView(activity, "A176", config("BD", "d2", 3, "bd-2"), 1, false, events, null);
        bd.loadInterstitialAdWithPosition(activity, "A179", config("BD", "d3", 6, "bd-3"), events, null);
        bd.loadInterstitialAd(activity, "A177", config("BD", "d4", 2, "bd-4"), events);
        bd.loadRewardAd(activity, "A178", config("BD", "d5", 10, "bd-5"), events);
        assertEquals("[error , feed null, error, error, error]", events.log.toString());
    }
}
