/*
 * Calls the BMOB, GDT and BD partner managers directly, with no JJAdManager and no server. setUp
 * parses SERVER_ANSWER through AdDataManager.parseConfigs into a map keyed by ad id, and each test
 * hands one of those configs, with an Events listener, to a manager. Events flattens every
 * callback into a short string, so each test checks the whole sequence with a single toString
 * comparison. Some tests reach into the loaders, through adCache or by reflection on
 * nativeManager, to drive the SDK side. The GDT feed view is rendered with ads made by a dynamic
 * Proxy.
 */
package com.smart.system.advertisement.baidu;

import static com.smart.system.advertisement.AdTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.mobad.feeds.BaiduNativeManager;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.BDADPackage.BdAdManager;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.R;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.core.data.AdDataManager;
import com.smart.system.advertisement.gdt.GdtAdProvider;
import com.smart.system.advertisement.nativead.view.NativeFeedAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Ad partners BMOB (Baidu mobads, on its stand-in), TC (GDT) and BD (Baidu video): BMOB requests end
 * in the listeners' success callbacks; GDT and BD, whose SDK check fails, in their error callbacks.
 * GDT's feed view is rendered with ads made in the test.
 */
@RunWith(RobolectricTestRunner.class)
public class AdPartnersGdtBaiduTest {

    /** Records every listener call as one line. */
    static class Events implements JJAdManager.AdEventListener, JJAdManager.ADUnifiedListener,
            JJAdManager.LoadRewardListener, JJAdManager.LoadSplashListener {
        /**
         * Several callbacks share one word, such as "loaded" for all three load callbacks and
         * "click" for both click callbacks; only the two-argument onError adds its code.
         */
        final List<String> log = new ArrayList<>();
        List<AdBaseView> feeds;
        AdBaseView view;
        /**
         * The test's own close intent, identified later by its "splash.close" action.
         */
        Intent closeIntent = new Intent("splash.close");

        public void onAdLoaded(AdBaseView v) { view = v; log.add("loaded"); }
        public void onADDismissed() { log.add("dismissed"); }
        public void onAdClose() { log.add("close"); }
        public void onAdClick() { log.add("click"); }
        public void onADExposure() { log.add("exposure"); }
        public void onError() { log.add("error"); }
        /**
         * Tells a null list ("feed null") apart from a list with a count ("feed 1").
         */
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

    // slots as the ad server's config answer gives them
    private static final String SERVER_ANSWER = "{\"configs\": ["
            + slot("gdt_splash", "TC", 1, "6000000001") + "," + slot("gdt_feed", "TC", 3, "6000000002") + ","
            + slot("gdt_banner", "TC", 6, "6000000003") + "," + slot("bd_feed", "BD", 3, "7000000001") + ","
            + slot("bd_banner", "BD", 6, "7000000002") + "," + slot("bmob_splash", "BMOB", 1, "2058622") + ","
            + slot("bmob_feed", "BMOB", 3, "2058628") + "," + slot("bmob_inter", "BMOB", 2, "2058630") + ","
            + slot("bmob_reward", "BMOB", 10, "5925490") + "," + slot("bmob_banner", "BMOB", 6, "2058634") + ","
            + slot("bmob_empty", "BMOB", 3, "") + "," + slot("bmob_reward_empty", "BMOB", 10, "") + "]}";

    private Activity activity;
    private Events events;
    private Map<String, AdConfig> configs;

    /**
     * Builds one config object. For example, slot("gdt_feed", "TC", 3, "6000000002") gives adId
     * and id "gdt_feed", partner "TC", adType 3 and placementId "6000000002", with adMode 4 and
     * appId "app_1" fixed.
     */
    private static String slot(String adId, String partner, int adType, String placementId) {
        return String.format("{\"adId\": \"%1$s\", \"id\": \"%1$s\", \"partner\": \"%2$s\", \"adType\": %3$d, "
                + "\"adMode\": 4, \"appId\": \"app_1\", \"placementId\": \"%4$s\"}", adId, partner, adType, placementId);
    }

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        events = new Events();
        // Parsed again for every test; config answers null for any id that is not in the map.
        configs = AdDataManager.parseConfigs(SERVER_ANSWER);
    }

    private AdConfig config(String adId) {
        return configs.get(adId);
    }

    private static String title(AdBaseView view) {
        return ((TextView) view.findViewById(R.id.native_title)).getText().toString();
    }

    @Test
    public void bmobSplashShowsTheAdAndLeavesAfterDismissOnceResumed() {
        BmobAdManager manager = BmobAdManager.getInstance();
        FrameLayout container = new FrameLayout(activity);
        // The overload with a trailing true; the view shown afterwards displays its placement id
        // as "AD 2058622".
        manager.showSplashAd(activity, "A175", container, config("bmob_splash"), events, true);
        idle();
        assertEquals("[loaded, exposure]", events.log.toString());
        assertEquals("AD 2058622", ((TextView) container.getChildAt(0)).getText().toString());

        // The click is recorded at once. The pause comes next, so the dismiss at the end of the 3
        // s only sets up the jump.
        container.getChildAt(0).performClick();
        // paused: the dismiss only arms the jump; the resume then leaves the splash
        manager.pauseAd("bmob_splash");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("[loaded, exposure, click, dismissed]", events.log.toString());
        // Nothing is started while paused; the resume then starts Events' closeIntent and finishes
        // the activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        manager.resumeAd("bmob_splash");
        assertEquals("splash.close", shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bmobFeedHandsBackOneViewPerAdAndRemovesItOnClose() {
        // No position is passed; asking for one ad gives one view back.
        BmobAdManager.getInstance().loadFeedAdView(activity, "A176", config("bmob_feed"), 1, false, events, null);
        idle();
        assertEquals("[feed 1]", events.log.toString());
        assertEquals("AD 2058628", title(events.feeds.get(0)));
        // The close button on the view reports removeView synchronously.
        events.feeds.get(0).findViewById(R.id.native_close).performClick();
        assertEquals("[feed 1, remove]", events.log.toString());
    }

    @Test
    public void bmobInterstitialHandsBackAViewThatReportsClickAndClose() {
        BmobAdManager.getInstance().loadInterstitialAd(activity, "A177", config("bmob_inter"), events);
        idle();
        assertEquals("AD 2058630", title(events.view));
        // A click on the view itself counts as the ad's click.
        events.view.performClick();
        events.view.findViewById(R.id.native_close).performClick();
        assertEquals("[loaded, click, close]", events.log.toString());
    }

    @Test
    public void bmobRewardIsGrantedOnceWhenThePlayCompletesAndTheAdCloses() {
        BmobAdManager manager = BmobAdManager.getInstance();
        manager.loadRewardAd(activity, "A178", config("bmob_reward"), events);
        idle();
        assertEquals("[loaded, showed]", events.log.toString());

        // The loader is cached under the ad id; this cast assumes a reward slot's loader is a
        // BaiduRewardVideoAd.
        BaiduRewardVideoAd loader = (BaiduRewardVideoAd) manager.adCache.get("bmob_reward");
        loader.playCompletion();
        // Completion followed by a close gives one "rewarded", placed between "complete" and
        // "close".
        loader.onAdClose(1.0f);
        assertEquals("[loaded, showed, complete, rewarded, close]", events.log.toString());
    }

    @Test
    public void bmobRewardIsReportedLoadedOnlyOnceItsVideoIsReady() {
        // the SDK fails an empty ad place id: the load ends in the error alone
        BmobAdManager.getInstance().loadRewardAd(activity, "A178", config("bmob_reward_empty"), events);
        // Nothing arrives before the looper runs, so the error is posted rather than called
        // directly.
        assertEquals("[]", events.log.toString());
        idle();
        assertEquals("[error]", events.log.toString());
    }

    @Test
    public void bmobAnswerWithoutAdsEndsInTheErrorCallbacks() throws Exception {
        // An anonymous subclass that answers every feed load at once with an empty list.
        BaiduNativeManager noAds = new BaiduNativeManager(activity, "2058628") {
            @Override
            public void loadFeedAd(Object requestParameters, NativeLoadListener listener) {
                listener.onNativeLoad(Collections.emptyList());
            }
        };
        BaiduNativeFeedAd feed = new BaiduNativeFeedAd();
        BaiduNativeInterAd inter = new BaiduNativeInterAd();
        for (Object loader : new Object[]{feed, inter}) {
            // getDeclaredField is called on each loader's own class, and the private nativeManager
            // is replaced with the empty-answer manager.
            Field manager = loader.getClass().getDeclaredField("nativeManager");
            manager.setAccessible(true);
            manager.set(loader, noAds);
        }
        feed.showNativeView(activity, "A176", config("bmob_feed"), 1, events);
        inter.showNativeInterView(activity, "A177", config("bmob_inter"), events);
        // The same empty answer reaches the feed as a null list and the interstitial as an error.
        assertEquals("[feed null, error]", events.log.toString());
    }

    @Test
    public void bmobErrorsReachTheListener() {
        BmobAdManager manager = BmobAdManager.getInstance();
        // no Baidu banner: the base class's banner error
        manager.loadInterstitialAdWithPosition(activity, "A179", config("bmob_banner"), events, null);
        // a feed config asked for as a splash
        manager.showSplashAd(activity, "A175", new FrameLayout(activity), config("bmob_feed"), events, false);
        // the SDK fails an empty ad place id
        manager.loadFeedAdView(activity, "A176", config("bmob_empty"), 1, false, events, null);
        idle();
        // Results come in call order: the banner's onError(), the splash's code e102, and after
        // the idle the feed's null list.
        assertEquals("[error, error e102, feed null]", events.log.toString());
    }

    @Test
    public void gdtAndBdRequestsEndInTheirErrorCallbacks() {
        GdtAdProvider gdt = GdtAdProvider.getInstance();
        gdt.showSplashAd(activity, "A175", new FrameLayout(activity), config("gdt_splash"), events, false);
        gdt.loadFeedAdView(activity, "A176", config("gdt_feed"), 1, false, events, null);
        gdt.loadInterstitialAdWithPosition(activity, "A179", config("gdt_banner"), events, null);
        BdAdManager bd = BdAdManager.getInstance();
        bd.loadFeedAdView(activity, "A176", config("bd_feed"), 1, false, events, null);
        bd.loadInterstitialAdWithPosition(activity, "A179", config("bd_banner"), events, null);
        // Order of the calls: GDT splash through the two-argument onError, GDT feed null, GDT
        // banner error, then BD feed null and BD banner error.
        assertEquals("[error , feed null, error, feed null, error]", events.log.toString());
    }

    @Test
    public void gdtFeedViewHidesTheThreeImagesWhenRenderedAgainForAnotherAd() {
        // Built straight from the gdt_feed config, with no manager involved.
        NativeFeedAdView view = new NativeFeedAdView(activity, config("gdt_feed"), "A176", false);
        View threeImages = view.findViewById(R.id.native_3img_ad_container);
        view.renderAdUi(gdtAd(3), 0);
        assertEquals(View.VISIBLE, threeImages.getVisibility());
        // The same view is rendered again with a pattern-4 ad, and the three-image container left
        // over from the first render is hidden.
        view.renderAdUi(gdtAd(4), 0);
        assertEquals(View.GONE, threeImages.getVisibility());
    }

    /** A GDT ad of the pattern type (3: three images), its other members empty. */
    private static NativeUnifiedADData gdtAd(int patternType) {
        // Answers getAdPatternType with patternType and getImgList with three null entries; every
        // other method returns null.
        return (NativeUnifiedADData) Proxy.newProxyInstance(NativeUnifiedADData.class.getClassLoader(),
                new Class<?>[]{NativeUnifiedADData.class}, (proxy, method, args) ->
                        method.getName().equals("getAdPatternType") ? Integer.valueOf(patternType)
                                : method.getName().equals("getImgList") ? Collections.nCopies(3, (String) null) : null);
    }
}
