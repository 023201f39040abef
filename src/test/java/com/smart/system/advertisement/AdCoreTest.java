/*
 * Exercises the advertisement core against a LocalServer that serves files from stubs/data: setUp
 * calls StatisticsTestSupport.freshWriter, points AdHostConfig.hostDomain at the server and clears
 * AdConfigManager, and serverConfig refreshes and polls the cache until the wanted id appears.
 * Loads through ApiAdManager are observed with the recording listeners, whose fields are polled
 * with await because answers arrive later; the error test also checks they arrive on the main
 * thread. Other tests build AdConfig from JSON directly to check type routing, click reporting and
 * the statistics database row.
 */
package com.smart.system.advertisement;

import com.smart.system.statistics.StatisticsTestSupport;
import static com.smart.system.advertisement.AdTestSupport.await;
import static com.smart.system.advertisement.AdTestSupport.awaitReport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.smart.stubs.server.LocalServer;
import com.smart.system.advertisement.ApiADPackage.views.ApiBannerView;
import com.smart.system.advertisement.ApiADPackage.views.ApiFeedView;
import com.smart.system.advertisement.api.ApiAdData;
import com.smart.system.advertisement.api.ApiAdManager;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.config.AdConfigCache;
import com.smart.system.advertisement.config.AdConfigManager;
import com.smart.system.advertisement.core.host.AdHostConfig;
import com.smart.system.advertisement.statistics.AdStatistics;
import com.smart.system.statistics.db.StatisticsProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdCoreTest {

    private Context context;
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        StatisticsTestSupport.freshWriter();
        context = RuntimeEnvironment.getApplication();
        server = LocalServer.start(0, new File("stubs/data"));
        AdHostConfig.hostDomain = server.baseUrl();
        // The manager is a shared singleton, so it is cleared before every test rather than
        // carrying state over.
        AdConfigManager.getInstance().clear();
    }

    @After
    public void tearDown() {
        // Each test starts its own server in setUp, so the old one is stopped here.
        server.stop();
    }

    private AdConfig serverConfig(String adId) throws Exception {
        AdConfigManager.getInstance().refresh(context);
        // The configs land after refresh returns, so the cache is polled until this id is present.
        await(() -> AdConfigCache.getInstance().get(adId) != null);
        return AdConfigCache.getInstance().get(adId);
    }

    /** Records what reaches a banner listener. */
    static class BannerListener implements JJAdManager.AdEventListener {
        /**
         * Set by the callbacks; error is volatile so the polling check reads the latest write from
         * the callback thread.
         */
        AdBaseView view;
        volatile boolean error;
        Thread errorThread;

        public void onAdLoaded(AdBaseView adBaseView) { view = adBaseView; }
        public void onADDismissed() { }
        public void onAdClose() { }
        public void onAdClick() { }
        public void onADExposure() { }
        public void onError() { errorThread = Thread.currentThread(); error = true; }
    }

    /** Records what reaches a feed listener; a null list is the feed error path. */
    static class FeedListener implements JJAdManager.ADUnifiedListener {
        /**
         * Each callback appends, so one entry means one answer, and a null entry marks the error
         * path.
         */
        List<List<AdBaseView>> answers = new ArrayList<>();
        Thread thread;

        public void loadAdSuccess(List<AdBaseView> ads) { thread = Thread.currentThread(); answers.add(ads); }
        public void removeView(AdBaseView view) { }
    }

    /**
     * A 320 by 50 position shared by every load in this class.
     */
    private static final AdPosition POSITION = new AdPosition.Builder().setWidth(320).setHeight(50).build();

    @Test
    public void refreshFillsCacheWithTheServersConfigsOfThisApp() throws Exception {
        AdConfig banner = serverConfig("api_banner");
        assertTrue(banner.isApiAccess());
        // Must match the api_banner entry in the server data; 6 is one of the types isBannerAd
        // accepts in adTypeChecks below.
        assertEquals(6, banner.getAdType());
        assertEquals("slot_banner_1", banner.getId());
        AdConfig tt = AdConfigCache.getInstance().get("tt_banner");
        assertFalse(tt.isApiAccess());
        assertEquals("TT", tt.getPartner());
        assertEquals("900000001", tt.getCodeId());
        assertEquals(4, tt.getAdMode());
        // Counts every config the server returned, so adding an entry to the stub data changes
        // this number.
        assertEquals(16, AdConfigCache.getAll().size());
    }

    @Test
    public void apiBannerFromTheServerReachesTheListenerAsAView() throws Exception {
        AdConfig config = serverConfig("api_banner");
        BannerListener listener = new BannerListener();
        ApiAdManager.getInstance().loadInterstitialAdWithPosition(context, "test", config, listener, POSITION);
        // Waits for either answer, so an error ends the wait at once and the instanceof assert
        // fails instead of timing out.
        await(() -> listener.view != null || listener.error);
        assertTrue(listener.view instanceof ApiBannerView);
        TextView title = listener.view.findViewById(R.id.tv_api_title);
        TextView desc = listener.view.findViewById(R.id.tv_api_desc);
        assertEquals("Farm Deluxe", title.getText().toString());
        assertEquals("Grow, harvest and trade", desc.getText().toString());
        ImageView image = listener.view.findViewById(R.id.iv_api_icon);
        // The icon image arrives after the view is delivered, so its drawable is polled
        // separately.
        await(() -> image.getDrawable() != null);
    }

    @Test
    public void apiFeedFromTheServerReachesTheListener() throws Exception {
        AdConfig config = serverConfig("api_feed");
        FeedListener listener = new FeedListener();
        ApiAdManager.getInstance().loadFeedAdView(context, "test", config, 1, false, listener, POSITION);
        await(() -> !listener.answers.isEmpty());
        List<AdBaseView> ads = listener.answers.get(0);
        assertEquals(1, ads.size());
        // The feed view's first child is expected to be the TextView holding the ad title.
        TextView ad = (TextView) ads.get(0).getChildAt(0);
        assertEquals("Puzzle Garden", ad.getText().toString());
    }

    /** The error paths answer on the main thread, as the success paths do. */
    @Test
    public void emptyAnswerAndServerErrorTakeTheErrorPaths() throws Exception {
        BannerListener empty = new BannerListener();
        ApiAdManager.getInstance().loadInterstitialAdWithPosition(context, "test", serverConfig("api_empty"), empty, POSITION);
        await(() -> empty.error || empty.view != null);
        assertNull(empty.view);
        // Comparing threads, not just the flag, shows the error was delivered on the main looper.
        assertSame(Looper.getMainLooper().getThread(), empty.errorThread);

        AdConfig banner = AdConfigCache.getInstance().get("api_banner");
        AdConfig feed = AdConfigCache.getInstance().get("api_feed");
        // An unknown path makes the same configs fail at the server; they were taken from the
        // cache first, so no refresh is needed.
        AdHostConfig.hostDomain = server.baseUrl() + "/missing";
        BannerListener failed = new BannerListener();
        ApiAdManager.getInstance().loadInterstitialAdWithPosition(context, "test", banner, failed, POSITION);
        FeedListener failedFeed = new FeedListener();
        ApiAdManager.getInstance().loadFeedAdView(context, "test", feed, 1, false, failedFeed, POSITION);
        // Both loads run at once; the wait ends only when each listener has answered.
        await(() -> (failed.error || failed.view != null) && !failedFeed.answers.isEmpty());
        assertNull(failed.view);
        // A feed failure arrives as loadAdSuccess with a null list.
        assertNull(failedFeed.answers.get(0));
        assertSame(Looper.getMainLooper().getThread(), failed.errorThread);
        assertSame(Looper.getMainLooper().getThread(), failedFeed.thread);
    }

    @Test
    public void tapOnAnAdViewIsReportedAsAClick() throws Exception {
        AdBaseView view = new AdBaseView(context);
        view.setAdConfigData(AdConfig.fromJson(new JSONObject().put("adId", "api_banner").put("positionId", "pos_tap")));
        view.setFromId("from_tap");
        view.setOnMyClickListener(v -> { });
        // DOWN then UP at the same point and time form a tap on the view.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        // awaitReport looks for the report by "80200" and the from id, and the event code is
        // expected to be 8020011.
        assertEquals(8020011, awaitReport(context, "80200", "from_tap").getInt("e"));
    }

    @Test
    public void apiFeedViewInflatedFromALayoutShowsItsAd() {
        ApiAdData ad = new ApiAdData();
        ad.setTitle("Puzzle Garden");
        // This is the constructor layout inflation uses; a null AttributeSet and no config show
        // the view still builds its child.
        ApiFeedView view = new ApiFeedView(context, (AttributeSet) null);
        view.showFeedAd(ad, null);
        assertEquals("Puzzle Garden", ((TextView) view.getChildAt(0)).getText().toString());
    }

    @Test
    public void adStatisticsReportLandsInTheStatisticsDatabase() throws Exception {
        AdConfig config = AdConfig.fromJson(new JSONObject()
                .put("adId", "api_banner").put("positionId", "pos_stats").put("adType", 6)
                .put("partner", "API").put("partnerType", 1));
        // The report goes through the statistics provider, so the test queries its content URI for
        // a row whose value contains the position id.
        AdStatistics.reportAdRequest(context, config, "from_stats");
        await(() -> {
            try (Cursor c = context.getContentResolver().query(
                    StatisticsProvider.getUri(context, "Smart_System_Statistics_common"),
                    null, "value LIKE ?", new String[]{"%pos_stats%"}, null)) {
                // Returning false keeps await polling until the row exists; the asserts run only
                // once it is found.
                if (c == null || !c.moveToFirst()) {
                    return false;
                }
                JSONObject event = new JSONObject(c.getString(c.getColumnIndex("value")));
                assertEquals(8020003, event.getInt("e"));
                assertEquals("from_stats", event.getString("v4"));
                // v6 joins partner and partnerType with a hyphen: API and 1 give API-1.
                assertEquals("API-1", event.getString("v6"));
                assertEquals("Smart_Advertisement_Sdk", c.getString(c.getColumnIndex("form")));
                return true;
            }
        });
    }

    @Test
    public void adTypeChecksSendEachTypeToItsLoaderOnly() throws Exception {
        ApiAdManager manager = ApiAdManager.getInstance();
        // Each type pairs with the kind at the same index; type 8 has no kind, so all five checks
        // must be false for it.
        int[] types = {1, 2, 10, 3, 4, 5, 9, 6, 7, 8};
        String[] kinds = {"splash", "inter", "reward", "feed", "feed", "feed", "feed", "banner", "banner", ""};
        for (int i = 0; i < types.length; i++) {
            AdConfig config = AdConfig.fromJson(new JSONObject().put("adType", types[i]));
            assertEquals(kinds[i].equals("splash"), manager.isSplashAd(config));
            assertEquals(kinds[i].equals("inter"), manager.isInterstitialAd(config));
            assertEquals(kinds[i].equals("reward"), manager.isRewardAd(config));
            assertEquals(kinds[i].equals("feed"), manager.isFeedAd(config));
            assertEquals(kinds[i].equals("banner"), manager.isBannerAd(config));
        }
        // A null config is accepted by the checks and counts as no type.
        assertFalse(manager.isBannerAd(null) || manager.isFeedAd(null) || manager.isSplashAd(null));

        // a feed config asked for as a banner is refused at once, before any request
        BannerListener listener = new BannerListener();
        manager.loadInterstitialAdWithPosition(context, "test",
                AdConfig.fromJson(new JSONObject().put("adType", 3).put("accessType", 1)), listener, POSITION);
        // Checked without await, since the refusal must call onError before the load returns.
        assertTrue(listener.error);
    }
}
