/*
 * Drives JJAdManager from init to the partner views under Robolectric. Each test gets a new
 * activity and a LocalServer serving stubs/data. start() points AdHostConfig at that server and
 * polls until every id in AD_IDS has a cached config. Tests then call the banner, feed,
 * interstitial, reward and splash entry points with Recorders and check three things: the callback
 * order, the view types handed back, and the request reports written to the statistics database.
 * tearDown destroys every id's loader and calls deinit, so the next test begins again from init.
 * Further tests cover pause, resume and destroy routing, deinit, app destroy and the partner
 * factory.
 */
package com.smart.system.advertisement;

import com.smart.system.statistics.StatisticsTestSupport;
import com.smart.system.advertisement.AdTestSupport.Recorder;
import static com.smart.system.advertisement.AdTestSupport.HOST;
import static com.smart.system.advertisement.AdTestSupport.await;
import static com.smart.system.advertisement.AdTestSupport.awaitReport;
import static com.smart.system.advertisement.AdTestSupport.idle;
import static com.smart.system.advertisement.AdTestSupport.idleFor;
import static com.smart.system.advertisement.AdTestSupport.tapRewardAd;
import static com.smart.system.advertisement.AdTestSupport.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContextWrapper;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.smart.stubs.server.LocalServer;
import com.smart.system.advertisement.ApiADPackage.views.ApiBannerView;
import com.smart.system.advertisement.BDADPackage.BdAdManager;
import com.smart.system.advertisement.SGADPackage.SGAdManager;
import com.smart.system.advertisement.SGADPackage.banner.BannerAdView;
import com.smart.system.advertisement.api.ApiAdManager;
import com.smart.system.advertisement.baidu.BmobAdManager;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.config.AdConfigCache;
import com.smart.system.advertisement.config.AdConfigManager;
import com.smart.system.advertisement.core.host.AdHostConfig;
import com.smart.system.advertisement.donews.DoNewsAdManager;
import com.smart.system.advertisement.expressad.BannerAdContainer;
import com.smart.system.advertisement.expressad.NativeFeedAdView;
import com.smart.system.advertisement.expressad.TtExpressAdView;
import com.smart.system.advertisement.factory.AdManagerFactory;
import com.smart.system.advertisement.factory.BaseAdManager;
import com.smart.system.advertisement.gdt.GdtAdProvider;
import com.smart.system.advertisement.gionee.GionneeAdManager;
import com.smart.system.advertisement.google.GoogleAdManager;
import com.smart.system.advertisement.mobgi.MobgiAdManager;
import com.smart.system.advertisement.play.PlayAdManager;
import com.smart.system.advertisement.screen.ScreenStateReceiver;
import com.smart.system.advertisement.tt.TtAdManager;
import com.smart.system.advertisement.view.WinAdManager;
import com.smart.system.advertisement.zk.ZkAdManager;
import com.smart.system.statistics.util.AppInfoUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * The ad SDK's entry: JJAdManager after init, with the ad configs of the local server
 * (stubs/data/ads/configs.json: TT, API, GDT whose SDK check fails, DN, SG, and the game's TT slots), down to the partners.
 * JJAdManager and the partner managers are process-wide singletons: every test starts with init and
 * ends with onDestroy of every id and deinit.
 */
@RunWith(RobolectricTestRunner.class)
public class JJAdManagerTest {

    /**
     * Must list exactly the ids whose configs the server holds. start() waits for AdConfigCache to
     * reach this size, and tearDown destroys each of these ids.
     */
    private static final List<String> AD_IDS = Arrays.asList("api_banner", "api_feed", "api_empty",
            "tt_splash", "tt_banner", "tt_feed", "tt_inter", "tt_reward", "gdt_splash", "plb_feed", "dn_splash", "sg_banner",
            "A175", "game_banner", "game_feed", "game_reward");
    /**
     * A 320 by 50 position, passed to the overloads that take one.
     */
    private static final AdPosition POSITION = new AdPosition.Builder().setWidth(320).setHeight(50).build();

    private final JJAdManager ads = JJAdManager.getInstance();
    private Application app;
    private Activity activity;
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        StatisticsTestSupport.freshWriter();
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = LocalServer.start(0, new File("stubs/data"));
        start();
    }

    @After
    public void tearDown() {
        // Runs before deinit, while the manager is still initialised, and it covers every id,
        // including those a test never used.
        ads.onDestroy(AD_IDS);
        ads.deinit(app);
        // The server stops last, after the SDK has been told to stop.
        server.stop();
    }

    /** init as the app's start does, then the configs come from the tests' server. */
    private void start() throws Exception {
        // init runs first; the host domain is set afterwards, before any refresh in the polling
        // loop below.
        ads.init(app, false);
        AdHostConfig.hostDomain = server.baseUrl();
        // Each poll asks for a refresh and then reads the cache. With 16 ids the wait ends only
        // once all 16 configs are cached, or it fails after 10 s.
        await(() -> {
            AdConfigManager.getInstance().refresh(app);
            return AdConfigCache.getAll().size() == AD_IDS.size();
        });
    }

    /** The request report (8020003) of fromId lands in the statistics database. */
    private void assertRequestReported(String fromId, String positionId, String partner) throws Exception {
        // Finds a row that contains both 8020003 and the quoted fromId; v1, v3, v4 and v6 are the
        // only fields checked.
        JSONObject event = awaitReport(app, "8020003", fromId);
        assertEquals(positionId, event.getString("v1"));
        assertEquals(AppInfoUtil.getAppId(app), event.getString("v3"));
        assertEquals(fromId, event.getString("v4"));
        // The partner is compared as reported, for example TT-2 for the tt_* slots in the tests
        // below.
        assertEquals(partner, event.getString("v6"));
    }

    @Test
    public void bannerReachesTtSgAndTheApiServer() throws Exception {
        Recorder tt = new Recorder();
        // The overload with POSITION. For tt_banner, load and exposure both arrive within a single
        // idle.
        ads.getBannerAdView(activity, "from_banner_tt", "tt_banner", tt, POSITION);
        idle();
        assertEquals(list("onAdLoaded", "onADExposure"), tt.events);
        assertTrue(tt.view instanceof BannerAdContainer);

        Recorder api = new Recorder();
        ads.getBannerAdView(activity, "from_banner_api", "api_banner", api, POSITION);
        // One idle is not enough here because the ad comes from the local server, so the test
        // polls until the first callback arrives.
        await(() -> !api.events.isEmpty());
        // The API banner reports no onADExposure, unlike tt_banner.
        assertEquals(list("onAdLoaded"), api.events);
        assertTrue(api.view instanceof ApiBannerView);
        // The title comes from the server's ad data, read through the view's tv_api_title.
        assertEquals("Farm Deluxe", ((TextView) api.view.findViewById(R.id.tv_api_title)).getText().toString());

        Recorder sg = new Recorder();
        ads.getBannerAdView(activity, "from_banner_sg", "sg_banner", sg, POSITION);
        idle();
        assertEquals(list("onAdLoaded"), sg.events);
        assertTrue(sg.view instanceof BannerAdView);
        // Reports are checked only for the TT and API banners.
        assertRequestReported("from_banner_tt", "tt_banner", "TT-2");
        assertRequestReported("from_banner_api", "api_banner", "API-1");
    }

    @Test
    public void feedReachesTtAndTheApiServer() throws Exception {
        Recorder tt = new Recorder();
        // Asks for 2 ads through the overload that takes the flag and POSITION; all of them come
        // back in a single loadAdSuccess.
        ads.getFeedAdView(activity, "from_feed_tt", "tt_feed", 2, false, tt, POSITION);
        idle();
        assertEquals(list("loadAdSuccess"), tt.events);
        assertEquals(2, tt.ads.size());
        assertTrue(tt.ads.get(0) instanceof TtExpressAdView);

        Recorder api = new Recorder();
        // The four-argument overload, with no position.
        ads.getFeedAdView(activity, "from_feed_api", "api_feed", 1, api);
        await(() -> !api.events.isEmpty());
        assertEquals(1, api.ads.size());
        // In the API feed view, the first child is the TextView holding the title.
        assertEquals("Puzzle Garden", ((TextView) api.ads.get(0).getChildAt(0)).getText().toString());
        assertRequestReported("from_feed_tt", "tt_feed", "TT-2");
    }

    @Test
    public void interstitialReachesTtWhileTheApiRefusesIt() throws Exception {
        Recorder tt = new Recorder();
        ads.getInterstitialAd(activity, "from_inter", "tt_inter", tt);
        idle();
        assertTrue(tt.view instanceof NativeFeedAdView);
        // Both clicks report at once, with no idle in between: the poster gives onAdClick and the
        // close button gives onAdClose.
        tt.view.findViewById(R.id.img_poster).performClick();
        tt.view.findViewById(R.id.close_button).performClick();
        assertEquals(list("onAdLoaded", "onADExposure", "onAdClick", "onAdClose"), tt.events);

        Recorder api = new Recorder();
        // api_banner asked for as an interstitial fails at once, before any idle.
        ads.getInterstitialAd(activity, "from_inter_api", "api_banner", api);
        assertEquals(list("onError"), api.events);
        assertRequestReported("from_inter", "tt_inter", "TT-2");
    }

    @Test
    public void rewardReachesTtAndEndsRewarded() throws Exception {
        Recorder tt = new Recorder();
        ads.showRewardAd(activity, "from_reward", "tt_reward", tt);
        // The first idle loads and shows the ad. Moving the clock 15 s plays the video to its end
        // for onVideoComplete and onRewarded, and tapping "close" gives onClosed.
        idle();
        idleFor(15);
        tapRewardAd(activity, "close");
        assertEquals(list("onLoaded", "onShowed", "onVideoComplete", "onRewarded", "onClosed"), tt.events);
        assertRequestReported("from_reward", "tt_reward", "TT-2");
    }

    @Test
    public void splashShowsTtInTheContainerAndGdtWithoutSdkGoesToTheHost() throws Exception {
        FrameLayout container = new FrameLayout(activity);
        Recorder tt = new Recorder();
        // The overload with a trailing false.
        ads.showSplashAd(activity, "from_splash", container, "tt_splash", tt, false);
        idle();
        assertEquals(list("onAdLoaded", "onADExposure"), tt.events);
        // The splash view is added to the container the caller passed in.
        assertEquals(1, container.getChildCount());

        Recorder gdt = new Recorder();
        // The five-argument overload. Because GDT's SDK check fails, the error arrives
        // synchronously and the activity is sent to the listener's close intent.
        ads.showSplashAd(activity, "from_splash_gdt", new FrameLayout(activity), "gdt_splash", gdt);
        assertEquals(list("onError:"), gdt.events);
        // assertSame proves that the listener's own HOST object was started, not a copy.
        assertSame(HOST, shadowOf(activity).getNextStartedActivity());
        assertRequestReported("from_splash", "tt_splash", "TT-2");
        // This report's v1 is the slot's placement id, 6000000001, rather than the ad id
        // gdt_splash.
        assertRequestReported("from_splash_gdt", "6000000001", "TC-3");
    }

    @Test
    public void idWithoutConfigTakesEachMethodsConfigEmptyPath() {
        Recorder banner = new Recorder();
        // A missing config is handled differently by each method: banner and interstitial call
        // onError(), feed calls loadAdSuccess with a null list, reward calls onError("config
        // empty"), and splash calls onError("e101") and then jumps to the host.
        ads.getBannerAdView(activity, "f", "no_such_id", banner);
        Recorder feed = new Recorder();
        ads.getFeedAdView(activity, "f", "no_such_id", 1, feed);
        Recorder inter = new Recorder();
        ads.getInterstitialAd(activity, "f", "no_such_id", inter);
        Recorder reward = new Recorder();
        ads.showRewardAd(activity, "f", "no_such_id", reward);
        assertEquals(list("onError"), banner.events);
        assertEquals(list("loadAdSuccess"), feed.events);
        // Success is reported, but the list it hands back is null.
        assertNull(feed.ads);
        assertEquals(list("onError"), inter.events);
        assertEquals(list("onError:config empty"), reward.events);

        Recorder splash = new Recorder();
        ads.showSplashAd(activity, "f", new FrameLayout(activity), "no_such_id", splash);
        assertEquals(list("onError:e101"), splash.events);
        assertSame(HOST, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void pauseResumeAndDestroyReachTheLoaderCachedForEachId() {
        Recorder feed = new Recorder();
        // The two ads are loaded and then placed in a parent, so destroy can be seen removing
        // them.
        ads.getFeedAdView(activity, "from_feed", "tt_feed", 2, false, feed, POSITION);
        idle();
        FrameLayout parent = new FrameLayout(activity);
        for (AdBaseView ad : feed.ads) {
            parent.addView(ad);
        }
        // Destroying tt_feed takes its views out of their parent; the unknown id is passed
        // alongside it and causes no throw.
        ads.onDestroy(list("tt_feed", "no_such_id"));
        assertEquals(0, parent.getChildCount());

        Recorder splash = new Recorder();
        // The overload with a trailing true.
        ads.showSplashAd(activity, "from_splash", new FrameLayout(activity), "tt_splash", splash, true);
        idle();
        // the landing page covers the app while the splash time runs out: no jump until resumed
        ads.onPause(list("tt_splash", "api_banner", "no_such_id"));
        // Six seconds passes the splash time: onADDismissed is reported, but the jump waits for
        // the resume.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(list("onAdLoaded", "onADExposure", "onADDismissed"), splash.events);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The resume carries out the jump that was held back and finishes the activity.
        ads.onResume(list("tt_splash"));
        assertSame(HOST, shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());

        // DN's splash listener is emptied: pauses hold it, the second resume goes to the host
        Activity dnHost = Robolectric.buildActivity(Activity.class).setup().get();
        // A second activity, so its queue of started intents is separate from the first one's.
        ads.showSplashAd(dnHost, "from_splash_dn", new FrameLayout(dnHost), "dn_splash", new Recorder(), true);
        idle();
        // Two pauses and then two resumes; the host jump is checked only after both resumes.
        ads.onPause(list("dn_splash"));
        ads.onPause(list("dn_splash"));
        assertNull(shadowOf(dnHost).getNextStartedActivity());
        ads.onResume(list("dn_splash"));
        ads.onResume(list("dn_splash"));
        assertSame(HOST, shadowOf(dnHost).getNextStartedActivity());
    }

    private boolean screenReceiverRegistered() {
        // Scans only the receivers registered on the application.
        return shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver instanceof ScreenStateReceiver);
    }

    @Test
    public void deinitWithAnActivityUnregistersWhatInitRegisteredOnTheApplication() {
        assertTrue(screenReceiverRegistered());
        // as on a device, an activity cannot unregister a receiver registered on the application
        ads.deinit(new ContextWrapper(activity) {
            @Override
            public void unregisterReceiver(BroadcastReceiver receiver) {
                throw new IllegalArgumentException("Receiver not registered: " + receiver);
            }
        });
        assertFalse(screenReceiverRegistered());
    }

    @Test
    public void afterDeinitEveryCallReturnsEarlyUntilInitRunsAgain() throws Exception {
        assertTrue(screenReceiverRegistered());
        // Once deinit has run, none of the calls below reaches a listener or the activity.
        ads.deinit(app);
        assertFalse(screenReceiverRegistered());

        Recorder calls = new Recorder();
        ads.getBannerAdView(activity, "f", "tt_banner", calls, POSITION);
        ads.getFeedAdView(activity, "f", "tt_feed", 1, false, calls, POSITION);
        ads.getInterstitialAd(activity, "f", "tt_inter", calls);
        ads.showRewardAd(activity, "f", "tt_reward", calls);
        // The unknown id would normally jump to the host, so the null checked below proves this
        // call returned early.
        ads.showSplashAd(activity, "f", new FrameLayout(activity), "no_such_id", calls, false);
        ads.setDebugModel(true);
        idle();
        assertEquals(list(), calls.events);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // setDebugModel was ignored as well, so the flag stays false.
        assertFalse(ads.mIsDebug);

        // start() runs init again and reloads the configs, and after that the same banner call
        // works.
        start();
        ads.getBannerAdView(activity, "f", "tt_banner", calls, POSITION);
        idle();
        assertEquals(list("onAdLoaded", "onADExposure"), calls.events);
    }

    @Test
    public void appDestroyReachesMobgiOnlyWhenItExists() throws Exception {
        // other tests in this process may have made the MOBGI manager: start without one
        Field instance = MobgiAdManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so the target passed is null; this leaves the process with no Mobgi
        // manager.
        instance.set(null, null);

        ShadowLog.clear();
        // With no manager: onAppDestroy does not create one, still unregisters the screen
        // receiver, and logs nothing.
        ads.onAppDestroy();
        assertNull(MobgiAdManager.getExistingInstance());
        assertFalse(screenReceiverRegistered());
        assertEquals(0, onAppExitLogs());

        // Once a manager exists, the same call leaves exactly one log line.
        MobgiAdManager.getInstance();
        ShadowLog.clear();
        ads.onAppDestroy();
        assertEquals(1, onAppExitLogs());
    }

    /** onAppExit's only trace with the Mobgi SDK absent is its (emptied) log line. */
    private static long onAppExitLogs() {
        // Counts the VERBOSE entries under that tag whose message is exactly ": ".
        return ShadowLog.getLogsForTag("Smart_Advertisement_Sdk").stream()
                .filter(item -> item.type == android.util.Log.VERBOSE && item.msg.equals(": ")).count();
    }

    private static AdConfig config(String partner, int accessType) throws Exception {
        // A minimal config that carries only a partner and an accessType.
        return AdConfig.fromJson(new JSONObject().put("partner", partner).put("accessType", accessType));
    }

    @Test
    public void factoryMapsEachPartnerCodeToItsManager() throws Exception {
        // codes and managers are matched by index.
        String[] codes = {"TT", "TC", "ZK", "GN", "GOOGLE", "SG", "PAD", "MOBGI", "PLB", "BD", "DN", "BMOB"};
        Class<?>[] managers = {TtAdManager.class, GdtAdProvider.class, ZkAdManager.class,
                GionneeAdManager.class, GoogleAdManager.class, SGAdManager.class, PlayAdManager.class,
                MobgiAdManager.class, WinAdManager.class, BdAdManager.class, DoNewsAdManager.class,
                BmobAdManager.class};
        AdManagerFactory factory = AdManagerFactory.getInstance();
        for (int i = 0; i < codes.length; i++) {
            BaseAdManager manager = factory.getManager(app, config(codes[i], 0));
            // The message is the code, so a failure names the partner that mapped wrongly.
            assertEquals(codes[i], managers[i], manager.getClass());
            // obtainManager hands back the same instance that getManager returned.
            assertSame(codes[i], manager, AdManagerFactory.obtainManager(config(codes[i], 0)));
        }
        // Codes are matched exactly: lower-case "tt", an unknown code and the empty string all
        // give null.
        for (String unknown : new String[]{"XX", "tt", ""}) {
            assertNull(factory.getManager(app, config(unknown, 0)));
            assertNull(AdManagerFactory.obtainManager(config(unknown, 0)));
        }
        // A null config gives null from both lookups.
        assertNull(factory.getManager(app, null));
        assertNull(AdManagerFactory.obtainManager(null));
        // API access wins over the partner named beside it
        assertSame(ApiAdManager.getInstance(), factory.getManager(app, config("TT", AdConfig.ACCESS_TYPE_API)));
        assertSame(ApiAdManager.getInstance(), AdManagerFactory.obtainManager(config("TT", AdConfig.ACCESS_TYPE_API)));
    }
}
