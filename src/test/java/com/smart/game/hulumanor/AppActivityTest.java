/*
 * Runs the launcher activity under Robolectric and plays the game's side of the
 * JavaScriptToJavaBridge calls. It then checks the recorded output: scripts sent back to JS,
 * started intents, dialogs, toasts, view trees and recorded analytics events. Every test must go
 * through launch or startGame first, because the bridge calls act on the activity those helpers
 * build. The setUp and tearDown methods reset process-wide state, meaning static singletons, the
 * recorded scripts and events, and the ad SDK and its configs. Without that reset, one test's
 * activity, receivers or ad slots would leak into the next test.
 */
package com.smart.game.hulumanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.smart.game.cocos2dx.BrowserActivity;
import com.smart.game.cocos2dx.SettingActivity;
import com.smart.game.cocos2dx.bridge.JavaScriptToJavaBridge;
import com.smart.game.hulumanor.wxapi.WXEntryActivity;
import com.smart.game.hulumanor.wxapi.WeChatHelper;
import com.smart.stubs.server.LocalServer;
import com.smart.system.advertisement.config.AdConfigCache;
import com.smart.system.advertisement.AdTestSupport;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfigManager;
import com.smart.system.advertisement.core.data.AdDataManager;
import com.smart.system.advertisement.core.host.AdHostConfig;
import com.smart.system.statistics.upload.NetworkChangeManager;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.umeng.analytics.MobclickAgent;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * The game shell as the JS game drives it: the launcher activity runs, and each test calls
 * JavaScriptToJavaBridge as the game would, then checks what reaches JS (Global.* scripts), the
 * screens, dialogs, toasts and analytics events.
 */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    /**
     * Kept so tests can drive lifecycle steps such as pause and resume on the same activity after
     * launch.
     */
    private ActivityController<AppActivity> controller;
    /**
     * The activity under test, taken from the controller once setup has run create, start and
     * resume.
     */
    private AppActivity activity;
    /**
     * Set only by startGameWithAds; tearDown stops it when it is non-null.
     */
    private LocalServer server;

    /**
     * Runs before launch in every test, so the new activity meets singletons, receivers, records
     * and manifest data that no earlier test has touched.
     */
    @Before
    public void setUp() throws Exception {
        // The shell keeps singletons holding the first activity; each test starts a fresh app.
        for (String name : new String[] {"com.smart.game.ad.BannerAdWrapper", "com.smart.game.ad.FeedAdWrapper",
                "com.smart.game.ad.SplashAdWrapper", "com.smart.game.ad.RewardAdWrapper",
                "com.smart.game.cocos2dx.LoadingOverlay", "com.smart.game.cocos2dx.ServiceManager",
                "com.smart.game.hulumanor.wxapi.WeChatHelper"}) {
            // Each listed class must declare a static field named instance. Otherwise
            // Class.forName or getDeclaredField throws, and every test in the class fails in
            // setUp.
            Field f = Class.forName(name).getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // The connectivity receiver is registered once per process; register it with this test's app.
        Field registered = NetworkChangeManager.class.getDeclaredField("registered");
        registered.setAccessible(true);
        // Clears the flag on the process-wide NetworkChangeManager so that the next launch
        // registers its receiver again, this time against the current test's application.
        registered.set(NetworkChangeManager.getInstance(), false);
        // Tests assert on the presence of scripts and events, so leftovers from an earlier test
        // could make a check pass falsely.
        Cocos2dxJavascriptJavaBridge.getScripts().clear();
        MobclickAgent.getEvents().clear();
        // No version check here: a server the README starts on this machine would show its dialog.
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // Edits the meta-data of the installed package info before any activity is built, so the
        // value is already in place when launch creates AppActivity.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("APPUPGRADE_CHECK_URL", "");
    }

    /**
     * Runs in the reverse order of need: first it detaches the game manager from the bridge, then
     * it shuts down the server and the ad state that startGameWithAds may have set up.
     */
    @After
    public void tearDown() {
        // Detaching the manager first means any bridge work still queued finds no manager, instead
        // of reaching a finished activity.
        JavaScriptToJavaBridge.setCocosGameManager(null);
        if (server != null) {
            server.stop();
        }
        // The ad SDK is process-wide: leave it uninitialised, without this test's configs.
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        JJAdManager.getInstance().deinit(app);
        AdConfigManager.getInstance().clear();
        AdDataManager.getInstance(app).saveCache("");
    }

    // ---- helpers

    private void launch(boolean consented) {
        // The consent flag must be committed before the activity is built, because the activity
        // reads it during setup to decide whether to show the agreement dialog.
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // Uses commit rather than apply, so the write is finished before buildActivity runs on the
        // next line.
        app.getSharedPreferences("cocos_game", Context.MODE_PRIVATE).edit()
                .putBoolean("user_authorized_state", consented).commit();
        // setup() moves the activity through create, start, resume and visible, so dialogs and
        // views exist as soon as it returns.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        // Runs work that the activity posted to the main looper during setup, such as showing the
        // consent dialog.
        idle();
    }

    /** Launches with consent given and plays the game's load start, which lets scripts run. */
    private void startGame() {
        // Consent is granted here, so no agreement dialog blocks the game.
        launch(true);
        JavaScriptToJavaBridge.onLoadStart();
        // Blocks until the engine has sent Global.initSuccess(), and fails after about 5 s. Tests
        // that follow can then rely on scripts being delivered.
        awaitScript("Global.initSuccess()");
    }

    /** startGame, with the ad configs of stubs/data (the game's TT slots) loaded from the local ad server. */
    private void startGameWithAds() throws Exception {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // Port 0 lets the server pick a free port; baseUrl then carries whatever port it was
        // given.
        server = LocalServer.start(0, new File("stubs/data"));
        // The host must be set before refresh, so that the config requests go to the local server.
        AdHostConfig.hostDomain = server.baseUrl();
        // Drops configs left over from an earlier run, so the poll below only ends once this
        // server's configs have arrived.
        AdConfigManager.getInstance().clear();
        long end = System.currentTimeMillis() + 5000;
        // Polls refresh every 10 ms for up to 5 s, until the config cache holds key A175. The
        // configs are then present before startGame, so the splash shown on the first resume can
        // find its slot.
        while (AdConfigCache.getInstance().get("A175") == null) {
            assertTrue("no ad configs", System.currentTimeMillis() < end);
            AdConfigManager.getInstance().refresh(app);
            sleep();
        }
        startGame();
    }

    /**
     * Runs every task already queued on the paused main looper, without advancing the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a script sent to JS (scripts run on the engine's GL thread). */
    private static void awaitScript(String script) {
        // Polls for up to 5 s. Each pass idles the main looper, in case the script comes from a
        // posted task, then sleeps 10 ms so the GL thread can run. On timeout, the failure message
        // lists every script seen so far.
        long end = System.currentTimeMillis() + 5000;
        while (!Cocos2dxJavascriptJavaBridge.getScripts().contains(script)) {
            assertTrue("no script " + script + " in " + Cocos2dxJavascriptJavaBridge.getScripts(),
                    System.currentTimeMillis() < end);
            idle();
            sleep();
        }
    }

    /**
     * Wraps the interrupt as an unchecked exception, so the polling loops need no throws clause.
     */
    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Keeps the last match rather than the first, because events are appended in order. With two
     * banner_ad events, onAdLoaded then onError, it returns the onError one. If no event has this
     * id, it fails the test.
     */
    private static MobclickAgent.Event lastEvent(String id) {
        MobclickAgent.Event found = null;
        for (MobclickAgent.Event e : MobclickAgent.getEvents()) {
            if (e.id.equals(id)) {
                found = e;
            }
        }
        assertNotNull("no event " + id + " in " + MobclickAgent.getEvents(), found);
        return found;
    }

    /**
     * Builds the key shape the tests expect for indexed event values. For example, values("a",
     * "b") gives {valueString0=a, valueString1=b}.
     */
    private static Map<String, String> values(String... values) {
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < values.length; i++) {
            map.put("valueString" + i, values[i]);
        }
        return map;
    }

    /**
     * Takes the most recently created dialog and asserts that it is showing. Chained taps
     * therefore each act on the dialog that the previous tap opened.
     */
    private static AlertDialog dialog() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Idles after the click, so that dialogs or activity starts posted by the button's listener
     * have happened before the next step.
     */
    private static void tap(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /**
     * Pops the next intent recorded by startActivity, and fails the test if the activity started
     * nothing.
     */
    private Intent nextStarted() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    private View gameView(int id) {
        return activity.findViewById(id);
    }

    /**
     * Writes a blank ARGB image of w by h pixels to a new temporary file and returns its path. The
     * quality of 100 has no effect on PNG output, because PNG is lossless.
     */
    private static String writePng(int w, int h) throws Exception {
        File file = File.createTempFile("pic", ".png");
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    // ---- consent

    @Test
    public void consentAgreeStartsTheGameWithTheAppInfo() {
        // Without consent stored, the agreement dialog is the first thing shown, and auth_dialog1
        // records label_show.
        launch(false);
        AlertDialog agreement = dialog();
        // The message must use LinkMovementMethod, otherwise the link spans in the text could not
        // be tapped.
        TextView message = (TextView) shadowOf(agreement).getView().findViewById(R.id.message_view);
        assertTrue(message.getMovementMethod() instanceof LinkMovementMethod);
        assertEquals("label_show", lastEvent("auth_dialog1").label);

        // The positive button stores consent and dismisses the dialog; auth_dialog1 then records
        // label_sure as its latest label.
        tap(agreement, AlertDialog.BUTTON_POSITIVE);
        assertFalse(agreement.isShowing());
        assertTrue(activity.getSharedPreferences("cocos_game", Context.MODE_PRIVATE)
                .getBoolean("user_authorized_state", false));
        assertNull(gameView(R.id.welcome_layout));
        assertEquals("label_sure", lastEvent("auth_dialog1").label);

        // The app info reaches JS once the game has started loading: version code, name, user agent.
        JavaScriptToJavaBridge.onLoadStart();
        // Confirms that consent given through the dialog leads to the same start as a launch with
        // consent already stored.
        awaitScript("Global.initSuccess()");
        assertTrue(Cocos2dxJavascriptJavaBridge.getScripts().contains("Global.setAppVersionCode('1')"));
        assertTrue(Cocos2dxJavascriptJavaBridge.getScripts().contains("Global.setAppVersionName('1.0')"));
    }

    @Test
    public void consentDeclineShowsThePrivacyDialogWithTappableLinks() {
        // Declining the agreement opens a second dialog, whose whole view is a single TextView.
        launch(false);
        tap(dialog(), AlertDialog.BUTTON_NEGATIVE);
        AlertDialog privacy = dialog();
        TextView message = (TextView) shadowOf(privacy).getView();
        assertTrue(message.getMovementMethod() instanceof LinkMovementMethod);
        ClickableSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class);
        // The text carries exactly two ClickableSpans. The second one starts BrowserActivity with
        // a page address as the intent data.
        assertEquals(2, links.length);
        links[1].onClick(message);
        Intent browser = nextStarted();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("http://portal.example/static/secret.html", browser.getDataString());

        // Agreeing from the second dialog also stores consent.
        tap(privacy, AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.getSharedPreferences("cocos_game", Context.MODE_PRIVATE)
                .getBoolean("user_authorized_state", false));
    }

    @Test
    public void consentExitLoopsBackOrClosesTheApp() {
        // The decline path is agreement, then privacy, then exit dialog. Each negative tap moves
        // one step along it.
        launch(false);
        tap(dialog(), AlertDialog.BUTTON_NEGATIVE);
        tap(dialog(), AlertDialog.BUTTON_NEGATIVE);
        AlertDialog exit = dialog();
        assertEquals(activity.getString(R.string.auth_message3), ((TextView) shadowOf(exit).getView()).getText().toString());
        // "查看协议" reopens the agreement.
        tap(exit, AlertDialog.BUTTON_POSITIVE);
        assertNotNull(shadowOf(dialog()).getView().findViewById(R.id.message_view));

        // Three more declines walk agreement, privacy and exit again, and the last one finishes
        // the activity.
        tap(dialog(), AlertDialog.BUTTON_NEGATIVE);
        tap(dialog(), AlertDialog.BUTTON_NEGATIVE);
        tap(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        // Leaving this way must not store consent.
        assertFalse(activity.getSharedPreferences("cocos_game", Context.MODE_PRIVATE)
                .getBoolean("user_authorized_state", false));
    }

    // ---- loading

    @Test
    public void loadProgressAndEndRemoveTheWelcomeView() {
        startGame();
        // Progress is shown as loaded over total in percent: 512 / 2048 = 0.25, which appears as
        // "25%".
        JavaScriptToJavaBridge.onLoading(512, 2048);
        idle();
        assertEquals("25%", ((TextView) gameView(R.id.progress)).getText().toString());
        // The end of loading removes the welcome view entirely instead of only hiding it, so
        // findViewById returns null.
        JavaScriptToJavaBridge.onLoadEnd();
        idle();
        assertNull(gameView(R.id.welcome_layout));
    }

    // ---- network state

    @Test
    public void networkChangesReachJsAndNoNetworkIsToldOnResume() {
        startGame();
        // Right after start, the current connectivity is reported once, and with a network present
        // it is true.
        awaitScript("Global.onNetworkStateChange(true)"); // the state at start

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the broadcast below makes the receiver that setUp re-enabled
        // report false to JS.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        awaitScript("Global.onNetworkStateChange(false)");
        // On resume with no network, the user is told with a toast rather than a script.
        controller.pause().resume();
        idle();
        assertEquals("网络不可用，请检查网络设置。", ShadowToast.getTextOfLatestToast());
    }

    // ---- analytics

    @Test
    public void analyticsCallsReachUmeng() {
        startGame();
        // An event with only an id has neither a label nor a map.
        JavaScriptToJavaBridge.onEvent("e1");
        JavaScriptToJavaBridge.onEvent("e2", "label");
        // The test expects the comma-separated string to arrive as indexed valueStringN entries,
        // with the numeric value of onEventValue kept apart.
        JavaScriptToJavaBridge.onEventMap("e3", "a,b");
        JavaScriptToJavaBridge.onEventValue("e4", "x,y", 7);
        idle();
        MobclickAgent.Event e1 = lastEvent("e1");
        assertNull(e1.label);
        assertNull(e1.map);
        assertEquals("label", lastEvent("e2").label);
        assertEquals(values("a", "b"), lastEvent("e3").map);
        assertEquals(values("x", "y"), lastEvent("e4").map);
        assertEquals(Integer.valueOf(7), lastEvent("e4").value);
    }

    // ---- ads (TT slots from the local ad server, TT SDK stand-in)

    @Test
    public void bannerPreparedThenShownAndHidden() throws Exception {
        startGameWithAds();
        ViewGroup banners = (ViewGroup) gameView(R.id.banner_layout);
        // Preparing only loads the ad: the load is recorded as a banner_ad event, but nothing is
        // added to banner_layout until show is called.
        JavaScriptToJavaBridge.prepareBannerAd("g", "game_banner", 960, 150, false);
        idle();
        assertTrue(MobclickAgent.getEvents().toString().contains("banner_ad {valueString0=onAdLoaded, valueString1=g}"));
        assertEquals(0, banners.getChildCount());

        // Showing a prepared banner adds one child holding a view tagged close, and hideBannerAd
        // removes it again.
        JavaScriptToJavaBridge.showBannerAd("g", "game_banner", 960, 150, true, 0, false);
        idle();
        assertEquals(1, banners.getChildCount());
        assertTrue(banners.getChildAt(0).findViewWithTag("close") != null);
        JavaScriptToJavaBridge.hideBannerAd();
        idle();
        assertEquals(0, banners.getChildCount());
    }

    @Test
    public void bannerErrorLetsTheNextShowRequestAgain() throws Exception {
        startGameWithAds();
        ViewGroup banners = (ViewGroup) gameView(R.id.banner_layout);
        // An unknown slot records onError. The next show with a valid slot must still add the
        // banner, so a failed request leaves nothing blocking later ones.
        JavaScriptToJavaBridge.showBannerAd("g", "no_such_slot", 960, 150, false, 0, false);
        idle();
        assertEquals(values("onError", "g"), lastEvent("banner_ad").map);
        JavaScriptToJavaBridge.showBannerAd("g", "game_banner", 960, 150, false, 0, false);
        idle();
        assertEquals(1, banners.getChildCount());
    }

    @Test
    public void feedShownInItsFrameUntilItsCloseRemovesIt() throws Exception {
        startGameWithAds();
        ViewGroup banners = (ViewGroup) gameView(R.id.banner_layout);
        // In this test the feed ad is wrapped in a frame whose AnimationDrawable background is
        // already running by the time it is shown.
        JavaScriptToJavaBridge.prepareFeedAd("g", "game_feed", 960, 300, true);
        idle();
        JavaScriptToJavaBridge.showFeedAd("g", "game_feed", 960, 300, false, 10, true);
        idle();
        ViewGroup frame = (ViewGroup) banners.getChildAt(0);
        assertTrue(frame.getBackground() instanceof AnimationDrawable);
        assertTrue(((AnimationDrawable) frame.getBackground()).isRunning());
        // Clicking the ad's own close view removes the frame and records removeView against the
        // feed_ad id.
        frame.getChildAt(0).findViewWithTag("close").performClick();
        idle();
        assertEquals(values("removeView", "g"), lastEvent("feed_ad").map);
        assertEquals(0, banners.getChildCount());

        // shown without a preload, then hidden by the game
        JavaScriptToJavaBridge.showFeedAd("g", "game_feed", 960, 300, true, 0, false);
        idle();
        assertEquals(1, banners.getChildCount());
        JavaScriptToJavaBridge.hideFeedAd();
        idle();
        assertEquals(0, banners.getChildCount());
    }

    @Test
    public void rewardAdReportsToJsAndHidesTheOverlay() throws Exception {
        startGameWithAds();
        // Waits until the reward ad reports onShowed, then lets the ad play on. The success
        // callback reaches JS with the caller's tag while the ad is still shown.
        JavaScriptToJavaBridge.showRewardAd("tag1", "g", "game_reward");
        // the ad plays over the game: the reward comes at the video's end, then the user closes it
        AdTestSupport.await(() -> MobclickAgent.getEvents().stream()
                .anyMatch(e -> e.id.equals("reward_ad") && "onShowed".equals(e.map.get("valueString0"))));
        AdTestSupport.idleFor(15);
        awaitScript("Global.onRewardAdCallback(true,'tag1')");
        View ad = AdTestSupport.rewardAd(activity);
        // Closing removes the ad view. The latest reward_ad event is still onRewarded, so closing
        // adds no reward_ad event after it.
        AdTestSupport.tapRewardAd(activity, "close");
        assertNull(ad.getParent());
        assertEquals(values("onRewarded", "tag1"), lastEvent("reward_ad").map);
        // The loading overlay must be gone after both outcomes, the success above and the failure
        // below.
        assertFalse(com.smart.game.cocos2dx.LoadingOverlay.getInstance(activity).isShowing());

        // An unknown slot gives a false callback with tag2 and a toast, and the overlay is hidden
        // here too.
        JavaScriptToJavaBridge.showRewardAd("tag2", "g", "no_such_slot");
        awaitScript("Global.onRewardAdCallback(false,'tag2')");
        idle();
        assertEquals("网络连接失败，请重试", ShadowToast.getTextOfLatestToast());
        assertFalse(com.smart.game.cocos2dx.LoadingOverlay.getInstance(activity).isShowing());
    }

    @Test
    public void splashShowsOnTheFirstResumeUntilSkipped() throws Exception {
        startGameWithAds();
        ViewGroup splash = (ViewGroup) gameView(R.id.splash_layout);
        // Because startGameWithAds loads configs before launch, the first resume already holds one
        // splash container.
        assertEquals(1, splash.getChildCount());
        View ad = ((ViewGroup) splash.getChildAt(0)).getChildAt(0);
        // The ad view's first TextView contains the slot id configured for the splash.
        assertTrue(((TextView) ((ViewGroup) ad).getChildAt(0)).getText().toString().contains("887000175"));
        // Skip removes the splash and records onAdSkip as the first value of splash_ad.
        ad.findViewWithTag("skip").performClick();
        idle();
        assertEquals(0, splash.getChildCount());
        assertEquals("onAdSkip", lastEvent("splash_ad").map.get("valueString0"));

        // back after a short pause: no splash
        controller.pause().resume();
        idle();
        assertEquals(0, splash.getChildCount());
    }

    // ---- WeChat (not installed under Robolectric: each call ends in the code's own failure)

    @Test
    public void weChatAuthWithoutWeChatReportsTheFailureToJs() {
        startGame();
        // Without WeChat installed, the seed comes back in a false callback together with the
        // reason, which is also shown as a toast and recorded.
        JavaScriptToJavaBridge.authFromWeixin("seed1");
        awaitScript("Global.onAuthFromWXCallback(false,'seed1','您的设备未安装微信客户端')");
        idle();
        assertEquals("您的设备未安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertEquals(values("onAuthFail", "seed1", "您的设备未安装微信客户端"), lastEvent("send_auth_from_wx").map);
    }

    @Test
    public void weChatSharesWithoutWeChatReportTheFailureToJs() throws Exception {
        startGame();
        // Each of the four share kinds answers false with its own tag. Only the last one, the mini
        // program share, is checked for its toast and event, because lastEvent returns the newest
        // match.
        JavaScriptToJavaBridge.shareTextToWX("t", "hello");
        awaitScript("Global.onShareToWXCallback(false,'t')");
        JavaScriptToJavaBridge.shareImageToWX("i", writePng(50, 40));
        awaitScript("Global.onShareToWXCallback(false,'i')");
        JavaScriptToJavaBridge.shareWebPageToWX("w", "http://portal.example/page", "title", "desc");
        awaitScript("Global.onShareToWXCallback(false,'w')");
        JavaScriptToJavaBridge.shareMiniProgramToWX("m", "http://portal.example/", "gh_user", "pages/index", "", "title", "1");
        awaitScript("Global.onShareToWXCallback(false,'m')");
        idle();
        assertEquals("您的设备未安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertEquals(values("shareMiniProgramToWX_onSendMessageFail", "m", "您的设备未安装微信客户端"),
                lastEvent("share_to_wx").map);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real decoding: a missing file gives no bitmap
    public void weChatSharesWithAnUnreadableThumbnailReportTheFailureToJs() {
        startGame();
        // A thumbnail path that cannot be decoded fails with its own reason, different from the
        // not-installed one. This shows the bitmap check produces its own failure, even though
        // WeChat is not installed here.
        JavaScriptToJavaBridge.shareWebPageToWX("w", "http://portal.example/page", "title", "desc", "/no/such.png");
        awaitScript("Global.onShareToWXCallback(false,'w')");
        assertEquals(values("shareWebPageToWX_onSendMessageFail", "w", "分享的bitmap为空"), lastEvent("share_to_wx").map);
        JavaScriptToJavaBridge.shareMiniProgramToWX("m", "http://portal.example/", "gh_user", "pages/index", "/no/such.png", "title", "1");
        awaitScript("Global.onShareToWXCallback(false,'m')");
        assertEquals(values("shareMiniProgramToWX_onSendMessageFail", "m", "分享的bitmap为空"), lastEvent("share_to_wx").map);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real scaling: a same-size scale returns the source
    public void weChatImageShareOfAThumbnailSizedImageIsSent() throws Exception {
        startGame();
        // WeChat installed: a stand-in API that takes every request.
        WeChatHelper weChat = WeChatHelper.getInstance(activity);
        // Replaces the private api field of the helper's singleton. For boolean methods the proxy
        // answers true, so every boolean check on the API passes for this one helper.
        Field api = WeChatHelper.class.getDeclaredField("api");
        api.setAccessible(true);
        api.set(weChat, java.lang.reflect.Proxy.newProxyInstance(IWXAPI.class.getClassLoader(),
                new Class<?>[] {IWXAPI.class}, (proxy, method, args) -> method.getReturnType() == boolean.class));
        // an immutable 150x150 image, as decodeFile gives
        Bitmap image = Bitmap.createBitmap(new int[150 * 150], 150, 150, Bitmap.Config.ARGB_8888);
        assertTrue(weChat.shareImage(image, null));
    }

    @Test
    public void weChatSubscribeWithoutWeChatReportsTheFailureToJs() {
        startGame();
        // The number passed in comes back as the last callback argument, here 7.
        JavaScriptToJavaBridge.subscribeMessageForWeixin(7);
        awaitScript("Global.onSubscribeMessageCallback(false,'',7)");
        idle();
        assertEquals("您的设备未安装微信客户端", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatEntryHandsOverTheIntentAndAMessageOpensTheGame() {
        startGame();
        // Built with a bare intent, the entry activity finishes during setup, having handed the
        // intent on.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().get();
        assertTrue(entry.isFinishing());

        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = new WXMediaMessage();
        // The message extension is placed as the query of the deep link. resolveActivity then
        // checks that the manifest routes that link back to AppActivity.
        req.message.messageExt = "friend=42";
        WeChatHelper.getInstance(activity).onReq(req);
        Intent link = nextStarted();
        assertEquals("smartgame://hulumanor/friend?friend=42", link.getDataString());
        assertEquals(AppActivity.class.getName(),
                activity.getPackageManager().resolveActivity(link, 0).activityInfo.name);
    }

    // ---- system share, browser, settings, login

    @Test
    public void shareTextOpensTheChooser() {
        startGame();
        // The system share wraps an ACTION_SEND intent inside the chooser, with the text in
        // EXTRA_TEXT.
        JavaScriptToJavaBridge.share("look");
        idle();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("look", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void browserShowsTheUrl() {
        startGame();
        // The URL reaches BrowserActivity through the started intent and is loaded into its
        // WebView. Without coin settings, the coin view stays GONE.
        JavaScriptToJavaBridge.startBrowser("http://portal.example/news");
        idle();
        Intent intent = nextStarted();
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        assertEquals("http://portal.example/news",
                shadowOf((android.webkit.WebView) browser.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals(View.GONE, browser.findViewById(R.id.coin_view).getVisibility());
    }

    @Test
    public void browserWithCoinsCountsThemAndReportsToJs() {
        startGame();
        // after 2 s, 10 coins every 3 s, at most 25
        JavaScriptToJavaBridge.startBrowserShowJinbi("http://portal.example/news", 2, 3, 10, 25);
        idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Started for result with request code 1; the browse time then comes back in the result
        // intent.
        assertEquals(1, started.requestCode);
        ActivityController<BrowserActivity> browser = Robolectric.buildActivity(BrowserActivity.class, started.intent).setup();
        TextView coins = (TextView) browser.get().findViewById(R.id.coin_view);
        assertEquals("金币 0/25", coins.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("金币 10/25", coins.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("金币 25/25", coins.getText().toString());

        browser.get().finish();
        ShadowActivity shadowBrowser = shadowOf(browser.get());
        assertEquals(Activity.RESULT_OK, shadowBrowser.getResultCode());
        Intent result = shadowBrowser.getResultIntent();
        long browseTime = result.getLongExtra(BrowserActivity.EXTRA_BROWSE_TIME, 0);
        // At least 8000 ms, because the looper clock moved 2 s plus 6 s while the browser was
        // open.
        assertTrue(browseTime >= 8000);
        // Delivering the result makes AppActivity report the coin count and the exact browse time
        // from the result intent to JS.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        awaitScript("Global.onJinbiCallback(25," + browseTime + ")");
    }

    @Test
    public void settingsShowThePlayerAndLogoutReachesTheGame() throws Exception {
        startGame();
        // The nick name and an avatar file path are passed in. The final true leaves the logout
        // button visible.
        JavaScriptToJavaBridge.startSettingActivity("Nick", writePng(30, 30), true);
        idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, started.intent).setup().get();
        assertEquals("Nick", ((TextView) settings.findViewById(R.id.nick_name)).getText().toString());
        assertNotNull(((android.widget.ImageView) settings.findViewById(R.id.head_icon)).getDrawable());
        // Logout finishes the settings screen with a result. Once that result is delivered to
        // AppActivity, JS is told to log out and the login view is added.
        settings.findViewById(R.id.logout).performClick();
        assertTrue(settings.isFinishing());

        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        awaitScript("Global.logout()");
        assertEquals(1, ((ViewGroup) gameView(R.id.login_layout)).getChildCount());
    }

    @Test
    public void settingsWithoutLogoutHideIt() {
        startGame();
        // With the logout flag false, the button is GONE, so this path offers no way to log out.
        JavaScriptToJavaBridge.startSettingActivity("Nick", "", false);
        idle();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        assertEquals(View.GONE, settings.findViewById(R.id.logout).getVisibility());
    }

    @Test
    public void logoutShowsTheLoginViewAndTellsJs() {
        startGame();
        // A direct logout shows the login notice as the first child of login_layout and tells JS.
        JavaScriptToJavaBridge.logout();
        awaitScript("Global.logout()");
        ViewGroup login = (ViewGroup) gameView(R.id.login_layout);
        assertEquals(activity.getString(R.string.login_notice), ((TextView) login.getChildAt(0)).getText().toString());
    }

    // ---- host callbacks

    @Test
    public void keepScreenOnAndPermissionsReachTheActivity() {
        startGame();
        // Each call sets or clears FLAG_KEEP_SCREEN_ON on the window, and idle lets the posted
        // change apply.
        JavaScriptToJavaBridge.setKeepScreenOn(true);
        idle();
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        JavaScriptToJavaBridge.setKeepScreenOn(false);
        idle();
        flags = activity.getWindow().getAttributes().flags;
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // With no names given, three permissions are requested, with READ_PHONE_STATE first. When
        // a name is passed, it is what gets requested.
        JavaScriptToJavaBridge.checkPermission(true);
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(3, request.requestedPermissions.length);
        assertEquals("android.permission.READ_PHONE_STATE", request.requestedPermissions[0]);
        JavaScriptToJavaBridge.checkPermission(true, "android.permission.CAMERA");
        idle();
        assertEquals("android.permission.CAMERA", shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void callQueuedBeforeTheManagerIsClearedDoesNothing() {
        startGame();
        idle();
        // The event is queued but not yet run. Clearing the manager before idle means the queued
        // work finds no manager and records nothing.
        JavaScriptToJavaBridge.onEvent("late");
        JavaScriptToJavaBridge.setCocosGameManager(null);
        idle();
        assertFalse(MobclickAgent.getEvents().toString().contains("late"));
    }

    @Test
    public void finishClosesTheActivity() {
        startGame();
        // finish from JS finishes the activity once the posted call runs.
        JavaScriptToJavaBridge.finish();
        idle();
        assertTrue(activity.isFinishing());
    }
}
