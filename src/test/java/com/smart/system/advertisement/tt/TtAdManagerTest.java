/*
 * Drives TtAdManager, a process-wide singleton, through splash, banner, feed, interstitial and
 * reward loads, using slot configs parsed from the JSON in SERVER_ANSWER. Each test calls a
 * manager method with a Recorder listener, then runs the main looper with idle() or idleFor() so
 * the SDK's callbacks arrive. It then checks the order of callback names in listener.events, the
 * views the ad attaches or detaches, and where the host activity navigates. The reward tests also
 * read the statistics reports these flows write, which is why setUp starts a fresh statistics
 * writer. Loaders are cached per seat id, so tearDown destroys each one to keep state from leaking
 * into the next test.
 */
package com.smart.system.advertisement.tt;

import com.smart.system.statistics.StatisticsTestSupport;
import com.smart.system.advertisement.AdTestSupport.Recorder;
import static com.smart.system.advertisement.AdTestSupport.HOST;
import static com.smart.system.advertisement.AdTestSupport.awaitReport;
import static com.smart.system.advertisement.AdTestSupport.idle;
import static com.smart.system.advertisement.AdTestSupport.idleFor;
import static com.smart.system.advertisement.AdTestSupport.rewardAd;
import static com.smart.system.advertisement.AdTestSupport.tapRewardAd;
import static com.smart.system.advertisement.AdTestSupport.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.R;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.core.data.AdDataManager;
import com.smart.system.advertisement.expressad.BannerAdContainer;
import com.smart.system.advertisement.expressad.FeedAdView;
import com.smart.system.advertisement.expressad.NativeBannerAdView;
import com.smart.system.advertisement.expressad.NativeFeedAdView;
import com.smart.system.advertisement.expressad.TtExpressAdView;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

/**
 * The TT partner through TtAdManager, with the TT SDK stand-in answering, for slots configured as
 * the ad server's /ads/config answer gives them.
 */
@RunWith(RobolectricTestRunner.class)
public class TtAdManagerTest {

    /**
     * Written with single quotes for readability; the final replace turns them into double quotes
     * so the text is valid JSON. The two slots with an empty codeId feed the error-callback test.
     * tt_banner_mode6 pairs adType 6 with adMode 6, which the banner path refuses in the
     * wrong-modes test.
     */
    private static final String SERVER_ANSWER = ("{'configs':["
            + slot("tt_splash", 1, 0, "887000001") + ","
            + slot("tt_banner", 6, 4, "945000001") + ","
            + slot("tt_banner_express", 6, 2, "945000002") + ","
            + slot("tt_banner_native", 7, 3, "945000003") + ","
            + slot("tt_feed_express", 3, 2, "945000004") + ","
            + slot("tt_feed_native", 4, 3, "945000005") + ","
            + slot("tt_inter", 2, 0, "945000006") + ","
            + slot("tt_reward", 10, 6, "945000007") + ","
            + slot("tt_reward_nocode", 10, 6, "") + ","
            + slot("tt_splash_nocode", 1, 0, "") + ","
            + slot("tt_banner_mode6", 6, 6, "945000008") + "]}").replace('\'', '"');

    /**
     * Used as the 320 by 50 position for every banner and feed load in these tests.
     */
    private static final AdPosition POSITION = new AdPosition.Builder().setWidth(320).setHeight(50).build();

    /**
     * adId is reused as positionId and seatId, so the keys of the parsed config map can be passed
     * to destroyAd as seat ids in tearDown. Every slot shares one appId and sets partner TT with
     * partnerType 2.
     */
    private static String slot(String adId, int adType, int adMode, String codeId) {
        return "{'adId':'" + adId + "','partner':'TT','partnerType':2,'adType':" + adType + ",'adMode':" + adMode
                + ",'positionId':'" + adId + "','appId':'5000001','codeId':'" + codeId + "','seatId':'" + adId + "'}";
    }

    private Activity activity;
    private TtAdManager manager;
    private Map<String, AdConfig> configs;

    /**
     * The statistics writer is reset before the activity is built, so reports from this test are
     * written through this test's application. The singleton manager is then initialised again
     * with the new activity.
     */
    @Before
    public void setUp() throws Exception {
        StatisticsTestSupport.freshWriter();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = TtAdManager.getInstance();
        manager.init(activity);
        configs = AdDataManager.parseConfigs(SERVER_ANSWER);
    }

    @After
    public void tearDown() {
        // the manager is a process-wide singleton: drop the loaders this test cached
        for (String seatId : configs.keySet()) {
            manager.destroyAd(seatId);
        }
    }

    /**
     * Runs the main looper once after the call, so the load, exposure or error callbacks have
     * arrived by the time the events are read.
     */
    private Recorder showSplash(String adId, FrameLayout container) {
        Recorder listener = new Recorder();
        manager.showSplashAd(activity, "from_splash", container, configs.get(adId), listener, true);
        idle();
        return listener;
    }

    /**
     * The ad's first child is a TextView whose text holds the configured codeId 887000001, which
     * shows that the config reached the SDK. A click followed by skip ends with the host activity
     * started and the splash activity finishing.
     */
    @Test
    public void splashShowsInTheContainerAndSkipGoesToTheHost() {
        FrameLayout container = new FrameLayout(activity);
        Recorder listener = showSplash("tt_splash", container);
        assertEquals(list("onAdLoaded", "onADExposure"), listener.events);
        View ad = container.getChildAt(0);
        assertTrue(((TextView) ((ViewGroup) ad).getChildAt(0)).getText().toString().contains("887000001"));

        ad.performClick();
        ad.findViewWithTag("skip").performClick();
        assertEquals(list("onAdLoaded", "onADExposure", "onTTAdClick", "onAdSkip"), listener.events);
        assertSame(HOST, shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    /**
     * Pausing holds back navigation but not the dismiss callback: onADDismissed arrives during the
     * 6 seconds, yet nothing is started until resumeAd.
     */
    @Test
    public void splashWhilePausedWaitsForResumeBeforeGoingToTheHost() {
        Recorder listener = showSplash("tt_splash", new FrameLayout(activity));
        // the ad's landing page covers the host: the splash time runs out meanwhile
        manager.pauseAd("tt_splash");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(list("onAdLoaded", "onADExposure", "onADDismissed"), listener.events);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        manager.resumeAd("tt_splash");
        assertSame(HOST, shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    /**
     * adId is the assertion message, so a failure names the slot. A BannerAdContainer is clicked
     * on its first child and closed through the view tagged "close", which also detaches it. Any
     * other result must be a NativeBannerAdView, which is clicked itself and closed through its
     * dislike image.
     */
    @Test
    public void eachBannerModeGivesAnAttachableViewThatClicksAndCloses() {
        for (String adId : new String[]{"tt_banner", "tt_banner_express", "tt_banner_native"}) {
            Recorder listener = new Recorder();
            manager.loadInterstitialAdWithPosition(activity, "from_banner", configs.get(adId), listener, POSITION);
            idle();
            assertEquals(adId, list("onAdLoaded", "onADExposure"), listener.events);
            FrameLayout parent = new FrameLayout(activity);
            parent.addView(listener.view);
            assertEquals(View.VISIBLE, listener.view.getVisibility());

            if (listener.view instanceof BannerAdContainer) {
                ((ViewGroup) listener.view).getChildAt(0).performClick();
                listener.view.findViewWithTag("close").performClick();
                assertNull(adId, listener.view.getParent());
            } else {
                assertTrue(listener.view instanceof NativeBannerAdView);
                listener.view.performClick();
                listener.view.findViewById(R.id.img_native_dislike).performClick();
            }
            assertEquals(adId, list("onAdLoaded", "onADExposure", "onAdClick", "onAdClose"), listener.events);
        }
    }

    /**
     * Asking for 2 ads gives exactly 2. The close control depends on the view type: express views
     * carry a "close" tag, native ones the tt_feed_close id. Closing reports removeView with that
     * same view and detaches it from its parent.
     */
    @Test
    public void eachFeedModeGivesAListWhoseDislikeAsksToRemoveTheView() {
        for (String adId : new String[]{"tt_feed_express", "tt_feed_native"}) {
            Recorder listener = new Recorder();
            manager.loadFeedAdView(activity, "from_feed", configs.get(adId), 2, false, listener, POSITION);
            idle();
            assertEquals(2, listener.ads.size());
            AdBaseView ad = listener.ads.get(0);
            FrameLayout parent = new FrameLayout(activity);
            parent.addView(ad);

            View close = ad instanceof TtExpressAdView ? ad.findViewWithTag("close") : ad.findViewById(R.id.tt_feed_close);
            assertTrue(adId, ad instanceof TtExpressAdView || ad instanceof FeedAdView);
            close.performClick();
            assertEquals(list("loadAdSuccess", "removeView"), listener.events);
            assertSame(ad, listener.removed);
            assertNull(ad.getParent());
        }
    }

    /**
     * The interstitial arrives as a NativeFeedAdView. Its poster takes the click and its close
     * button both reports onAdClose and detaches the view.
     */
    @Test
    public void interstitialShowsItsPosterThatClicksAndCloses() {
        Recorder listener = new Recorder();
        manager.loadInterstitialAd(activity, "from_inter", configs.get("tt_inter"), listener);
        idle();
        assertTrue(listener.view instanceof NativeFeedAdView);
        assertEquals(View.VISIBLE, listener.view.getVisibility());
        FrameLayout parent = new FrameLayout(activity);
        parent.addView(listener.view);

        listener.view.findViewById(R.id.img_poster).performClick();
        listener.view.findViewById(R.id.close_button).performClick();
        assertEquals(list("onAdLoaded", "onADExposure", "onAdClick", "onAdClose"), listener.events);
        assertNull(listener.view.getParent());
    }

    /**
     * After the load, the reward ad is attached to the activity, and its first TextView shows
     * codeId 945000007. Running the looper for 15 seconds plays the video to the end, so
     * onVideoComplete and onRewarded arrive before the close, and the close leaves the content
     * view empty.
     */
    @Test
    public void rewardFlowEndsInOnRewardedAndItsLoadIsReported() throws Exception {
        Recorder listener = new Recorder();
        manager.loadRewardAd(activity, "from_reward_ok", configs.get("tt_reward"), listener);
        idle();
        assertEquals(list("onLoaded", "onShowed"), listener.events);
        assertTrue(((TextView) ((ViewGroup) rewardAd(activity)).getChildAt(0)).getText().toString().contains("945000007"));
        idleFor(15);
        assertEquals(list("onLoaded", "onShowed", "onVideoComplete", "onRewarded"), listener.events);
        tapRewardAd(activity, "close");
        assertEquals(list("onLoaded", "onShowed", "onVideoComplete", "onRewarded", "onClosed"), listener.events);
        assertEquals(0, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());

        // The load report for this "from" string carries TT-2, matching partner TT with
        // partnerType 2 from slot(), and 200 as its v7.
        JSONObject event = awaitReport(activity, "8020004", "from_reward_ok");
        assertEquals("TT-2", event.getString("v6"));
        assertEquals("200", event.getString("v7"));
        // the time shown, reported once, as played to the end (1)
        JSONObject shown = awaitReport(activity, "8020009", "from_reward_ok");
        assertEquals("1", shown.getString("v6"));
        // At least 15000 ms, because the ad stayed shown through the 15 seconds of looper time.
        assertTrue(shown.getLong("v7") >= 15000);
    }

    /**
     * The ad is clicked after 3 seconds and then skipped and closed. The 15 seconds run afterwards
     * show that no onVideoComplete or onRewarded arrives late. The reported time therefore lies
     * between the 3000 ms shown and the full 15000 ms.
     */
    @Test
    public void rewardSkippedAndClosedBeforeTheEndClosesWithoutReward() throws Exception {
        Recorder listener = new Recorder();
        manager.loadRewardAd(activity, "from_reward_skip", configs.get("tt_reward"), listener);
        idle();
        idleFor(3);
        rewardAd(activity).performClick();
        tapRewardAd(activity, "skip");
        tapRewardAd(activity, "close");
        idleFor(15);
        assertEquals(list("onLoaded", "onShowed", "onClicked", "onClosed"), listener.events);

        // the time shown, reported as closed before the end (2)
        JSONObject shown = awaitReport(activity, "8020009", "from_reward_skip");
        assertEquals("2", shown.getString("v6"));
        long time = shown.getLong("v7");
        assertTrue(time >= 3000 && time < 15000);
    }

    /**
     * A splash with no code id reports onError:-1 and still sends the user on to the host
     * activity. A reward ad with no code id reports the error as text instead.
     */
    @Test
    public void emptyCodeIdEndsInTheErrorCallback() {
        Recorder splash = showSplash("tt_splash_nocode", new FrameLayout(activity));
        assertEquals(list("onError:-1"), splash.events);
        assertSame(HOST, shadowOf(activity).getNextStartedActivity());

        Recorder reward = new Recorder();
        manager.loadRewardAd(activity, "from_reward", configs.get("tt_reward_nocode"), reward);
        idle();
        assertEquals(list("onError:code id is empty"), reward.events);
    }

    /**
     * All four calls are made before a single idle(), each with its own listener. The outcomes
     * are: banner mode 6 gives a bare onError; an application context for a reward ad gives e101;
     * a feed load on a banner slot succeeds with null ads; a splash on an interstitial slot gives
     * e102 and still goes to the host.
     */
    @Test
    public void wrongModesTypesAndContextsAreRefusedWithTheirCodes() {
        Recorder banner = new Recorder();
        manager.loadInterstitialAdWithPosition(activity, "f", configs.get("tt_banner_mode6"), banner, POSITION);
        Recorder notActivity = new Recorder();
        manager.loadRewardAd(activity.getApplication(), "f", configs.get("tt_reward"), notActivity);
        Recorder feed = new Recorder();
        manager.loadFeedAdView(activity, "f", configs.get("tt_banner"), 1, false, feed, POSITION);
        Recorder splash = new Recorder();
        manager.showSplashAd(activity, "f", new FrameLayout(activity), configs.get("tt_inter"), splash, true);
        idle();
        assertEquals(list("onError"), banner.events);
        assertEquals(list("onError:e101"), notActivity.events);
        assertEquals(list("loadAdSuccess"), feed.events);
        assertNull(feed.ads);
        assertEquals(list("onError:e102"), splash.events);
        assertSame(HOST, shadowOf(activity).getNextStartedActivity());
    }

    /** Makes loader's SDK answer every load at once through its listener's on...Load with ads. */
    private static void answerWith(Object loader, Object ads) throws Exception {
        TTAdNative sdk = (TTAdNative) Proxy.newProxyInstance(TTAdNative.class.getClassLoader(),
                new Class<?>[]{TTAdNative.class}, (proxy, method, args) -> {
                    for (java.lang.reflect.Method answer : args[1].getClass().getMethods()) {
                        if (answer.getName().matches("on.*AdLoad")) {
                            answer.setAccessible(true);
                            answer.invoke(args[1], ads);
                        }
                    }
                    return null;
                });
        Field field = loader.getClass().getDeclaredField("adNative");
        field.setAccessible(true);
        field.set(loader, sdk);
    }

    /** An express ad whose rendering fails. */
    private static TTNativeExpressAd unrenderableAd() {
        // A one-element array lets the lambda keep the listener between calls. render reports
        // failure at once through the listener, so it relies on setExpressInteractionListener
        // having been called first.
        TTNativeExpressAd.ExpressAdInteractionListener[] listener = {null};
        return (TTNativeExpressAd) Proxy.newProxyInstance(TTNativeExpressAd.class.getClassLoader(),
                new Class<?>[]{TTNativeExpressAd.class}, (proxy, method, args) -> {
                    if (method.getName().equals("setExpressInteractionListener")) {
                        listener[0] = (TTNativeExpressAd.ExpressAdInteractionListener) args[0];
                    } else if (method.getName().equals("render")) {
                        listener[0].onRenderFail(null, "render failed", 1);
                    }
                    // Methods returning int get 0, since returning null for a primitive int from a
                    // proxy would fail on unboxing. Every other method gets null.
                    return method.getReturnType() == int.class ? 0 : null;
                });
    }

    /**
     * The SDK helper is initialised before the loaders are built. Because answerWith answers
     * synchronously, no idle() is needed before the asserts. An empty list for the interstitial,
     * null for the banner and a render failure for the express banner each end in onError.
     */
    @Test
    public void noFillAndRenderFailureEndInTheErrorCallback() throws Exception {
        TtSdkHelper.init(activity, "5000001", "app");
        TtInteractionAd inter = new TtInteractionAd(activity);
        answerWith(inter, Collections.emptyList());
        Recorder interListener = new Recorder();
        inter.loadInteractionAd("f", activity, configs.get("tt_inter"), interListener);

        TtBannerAdLoader banner = new TtBannerAdLoader(activity);
        answerWith(banner, null);
        Recorder bannerListener = new Recorder();
        banner.loadBannerAd(activity, "f", configs.get("tt_banner"), bannerListener);

        TtExpressBannerAd express = new TtExpressBannerAd(activity);
        answerWith(express, Collections.singletonList(unrenderableAd()));
        Recorder expressListener = new Recorder();
        express.loadExpressAd(activity, "f", configs.get("tt_banner_express"), expressListener, POSITION);

        assertEquals(list("onError"), interListener.events);
        assertEquals(list("onError"), bannerListener.events);
        assertEquals(list("onError"), expressListener.events);
    }

    /**
     * destroyAd detaches all views loaded for the seat. A second load on the same slot afterwards
     * still works, and asking for 1 ad gives exactly 1.
     */
    @Test
    public void destroyReleasesTheCachedLoaderAndItsViews() {
        Recorder first = new Recorder();
        manager.loadFeedAdView(activity, "from_feed", configs.get("tt_feed_express"), 2, false, first, POSITION);
        idle();
        FrameLayout parent = new FrameLayout(activity);
        for (AdBaseView ad : first.ads) {
            parent.addView(ad);
        }

        manager.destroyAd("tt_feed_express");
        assertEquals(0, parent.getChildCount());

        Recorder second = new Recorder();
        manager.loadFeedAdView(activity, "from_feed", configs.get("tt_feed_express"), 1, false, second, POSITION);
        idle();
        assertNotNull(second.ads);
        assertEquals(1, second.ads.size());
    }
}
