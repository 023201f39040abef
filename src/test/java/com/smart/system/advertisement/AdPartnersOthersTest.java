/*
 * Runs each partner's ad manager against a real activity whose content is a FrameLayout, recording
 * every callback by name in Calls so the order of answers can be compared as one string. idle runs
 * posted work before the asserts. config puts the same value into every id field so each partner
 * finds it under its own field, with pid fixed and mid given per test; an empty mid is what makes
 * the SDK requests fail in these tests. Splash error paths are also checked for an activity start
 * after the error.
 */
package com.smart.system.advertisement;

import static com.smart.system.advertisement.AdTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.adsdk.advertises.ADView;
import com.smart.system.advertisement.SGADPackage.SGAdManager;
import com.smart.system.advertisement.SGADPackage.SoGouFeedAdView;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.donews.DoNewsAdManager;
import com.smart.system.advertisement.factory.BaseAdManager;
import com.smart.system.advertisement.gionee.GionneeAdManager;
import com.smart.system.advertisement.google.GoogleAdManager;
import com.smart.system.advertisement.mobgi.MobExpressNativeAd;
import com.smart.system.advertisement.mobgi.MobFeedAd;
import com.smart.system.advertisement.mobgi.MobFixNativeAd;
import com.smart.system.advertisement.mobgi.MobInterstitialAd;
import com.smart.system.advertisement.mobgi.MobSplashAd;
import com.smart.system.advertisement.mobgi.MobgiAdManager;
import com.smart.system.advertisement.mobgi.MobgiBannerAd;
import com.smart.system.advertisement.mobgi.MobgiExpressInterAd;
import com.smart.system.advertisement.nativead2.PlbFeedView;
import com.smart.system.advertisement.nativead2.PlbInterView;
import com.smart.system.advertisement.play.PlayAdInitializer;
import com.smart.system.advertisement.play.PlayAdManager;
import com.smart.system.advertisement.playad.PlayBannerView;
import com.smart.system.advertisement.view.WinAdManager;
import com.smart.system.advertisement.zk.ZkAdManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Partners MOBGI, DN, SG, GN, ZK, GOOGLE, PAD and PLB: the Sogou and DoNews stand-ins load plain
 * ads; the partners whose SDK check names an emptied class, and Google, end in their error callbacks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AdPartnersOthersTest {

    private Activity activity;
    private FrameLayout container;
    /**
     * JUnit makes a new instance per test, so each test starts with an empty recorder.
     */
    private final Calls calls = new Calls();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    /**
     * Fields are set directly; the adType values used follow AdCoreTest's routing: 1 splash, 2
     * interstitial, 3 feed, 6 banner.
     */
    private static AdConfig config(int adType, String id, String mid) {
        AdConfig config = new AdConfig();
        config.adType = adType;
        config.adId = id;
        config.key = id;
        config.posId = id;
        config.adPosCode = id;
        config.positionId = id;
        config.pid = "sg-pid";
        config.mid = mid;
        return config;
    }

    @Test
    public void sgFeedAsksForTheConfiguredSlot() {
        // the SDK fails an empty slot: the configured slot is asked for, not a built-in one
        SGAdManager.getInstance().loadFeedAdView(activity, "F1", config(3, "sg-feed-empty", ""), 1, false, calls, null);
        // idle runs what the load posted, so the callbacks are in names before the asserts.
        idle();

        assertEquals("[loadAdSuccess]", calls.names.toString());
        // An empty slot ends in loadAdSuccess with null rather than onError.
        assertNull(calls.ads);
    }

    @Test
    public void sgFeedBuildsItsViewsWithTheActivityThatAsks() {
        SGAdManager.getInstance().loadFeedAdView(activity, "F1", config(3, "sg-feed-later", "11"), 1, false, calls, null);
        idle();
        Activity later = Robolectric.buildActivity(Activity.class).setup().get();
        SGAdManager.getInstance().loadFeedAdView(later, "F1", config(3, "sg-feed-later", "11"), 1, false, calls, null);
        idle();

        // The same slot is asked for twice; the second answer's views must carry the later
        // activity as their context, not the one of the first request.
        assertSame(later, calls.ads.get(0).getContext());
    }

    @Test
    public void sgSplashShowsAndReportsToTheSplashListener() {
        SGAdManager.getInstance().showSplashAd(activity, "A175", container, config(1, "sg-splash", "11"), calls, true);
        idle();

        assertEquals("[onAdLoaded]", calls.names.toString());
        ViewGroup splash = activity.findViewById(R.id.sogou_splash_view);
        // Child 0 is clicked as the ad and child 1 as the close control, which yields onAdClick
        // then onAdClose.
        splash.getChildAt(0).performClick();
        splash.getChildAt(1).performClick();
        assertEquals("[onAdLoaded, onAdClick, onAdClose]", calls.names.toString());
    }

    @Test
    public void sgFeedHandsOneViewPerItemToTheFeedListener() {
        SGAdManager.getInstance().loadFeedAdView(activity, "F1", config(3, "sg-feed", "11"), 2, false, calls, null);
        idle();

        assertEquals("[loadAdSuccess]", calls.names.toString());
        // One view per requested item: two asked for, two delivered.
        assertEquals(2, calls.ads.size());
        assertTrue(calls.ads.get(0) instanceof SoGouFeedAdView);
    }

    @Test
    public void sgAnswersWhatItCannotServeWithItsErrorCallbacks() {
        // an empty slot makes the SDK fail the splash
        SGAdManager.getInstance().showSplashAd(activity, "A175", container, config(1, "sg-empty", ""), calls, true);
        idle();
        // a feed request with a banner type, a banner of mode 0 (only mode 4 loads), interstitial, reward
        SGAdManager.getInstance().loadFeedAdView(activity, "F1", config(6, "sg-x", "11"), 1, false, calls, null);
        SGAdManager.getInstance().loadInterstitialAdWithPosition(activity, "B1", config(6, "sg-banner", "11"), calls, null);
        SGAdManager.getInstance().loadInterstitialAd(activity, "I1", config(2, "sg-inter", "11"), calls);

        // Order follows the calls: the splash fails, the feed with a banner type answers
        // loadAdSuccess with null, the banner and the interstitial fail.
        assertEquals("[onError, loadAdSuccess, onError, onError]", calls.names.toString());
        assertNull(calls.ads);
    }

    @Test
    public void dnSplashReachesItsSdkWhoseListenerIsEmpty() {
        DoNewsAdManager.getInstance().showSplashAd(activity, "A175", container, config(1, "dn-pos", ""), calls, true);
        idle();

        // The SDK path adds a view to the container that shows the position id, yet no callback
        // reaches Calls.
        assertEquals("AD dn-pos", ((TextView) container.getChildAt(0)).getText().toString());
        assertEquals("[]", calls.names.toString());
    }

    @Test
    public void emptiedSdkChecksEndInTheErrorCallbacks() {
        BaseAdManager[] splashManagers = {MobgiAdManager.getInstance(), GionneeAdManager.getInstance(),
                ZkAdManager.getInstance(), WinAdManager.getInstance(), GoogleAdManager.getInstance()};
        for (BaseAdManager manager : splashManagers) {
            calls.names.clear();
            manager.showSplashAd(activity, "A175", container, config(1, "emptied", "11"), calls, true);

            // The manager's class name is the assert message, so a failure says which manager
            // broke.
            assertEquals(manager.getClass().getSimpleName(), "[onError]", calls.names.toString());
            // getNextStartedActivity consumes the intent, so each manager's check sees only its
            // own start.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertNotNull(manager.getClass().getSimpleName(), started);
        }

        calls.names.clear();
        // The feed error path again answers with a null list, not onError.
        PlayAdManager.getInstance().loadFeedAdView(activity, "F1", config(3, "emptied", "11"), 1, false, calls, null);
        assertEquals("[loadAdSuccess]", calls.names.toString());
        assertNull(calls.ads);
    }

    /** Records the callbacks each listener gets, by name. */
    private class Calls implements JJAdManager.LoadSplashListener, JJAdManager.ADUnifiedListener,
            JJAdManager.AdEventListener {
        /**
         * Callback names in arrival order; tests clear it between phases.
         */
        final List<String> names = new ArrayList<>();
        /**
         * Overwritten on every loadAdSuccess, so it holds the last answer only, null after the
         * error-shaped answers.
         */
        List<AdBaseView> ads;

        @Override
        public Intent getSplashCloseIntent() {
            // The intent handed to splash managers that ask where to go on close, pointing at the
            // plain Activity class.
            return new Intent(activity, Activity.class);
        }

        @Override
        public void onAdLoaded() {
            names.add("onAdLoaded");
        }

        /**
         * Both onError overloads record the same name, so splash and banner errors read alike in
         * names.
         */
        @Override
        public void onError(String code, String msg) {
            names.add("onError");
        }

        @Override
        public void onADExposure() {
            names.add("onADExposure");
        }

        @Override
        public void onAdClick() {
            names.add("onAdClick");
        }

        @Override
        public void onADDismissed() {
            names.add("onADDismissed");
        }

        @Override
        public void onTimeout() {
            names.add("onTimeout");
        }

        @Override
        public void onGlobalTimeout() {
            names.add("onGlobalTimeout");
        }

        @Override
        public void onAdSkip() {
            names.add("onAdSkip");
        }

        @Override
        public void onAdClose() {
            names.add("onAdClose");
        }

        @Override
        public void onTTAdClick() {
            names.add("onTTAdClick");
        }

        @Override
        public void loadAdSuccess(List<AdBaseView> ads) {
            names.add("loadAdSuccess");
            this.ads = ads;
        }

        @Override
        public void removeView(AdBaseView view) {
            names.add("removeView");
        }

        @Override
        public void onAdLoaded(AdBaseView adBaseView) {
            names.add("onAdLoaded");
        }

        @Override
        public void onError() {
            names.add("onError");
        }
    }

    @Test
    public void mobgiLoadsAnswerWhenTheSdkGivesNoAdObject() {
        // the Mobgi stand-in gives no ad object for any request
        AdConfig config = config(2, "mobgi", "11");
        AdPosition position = new AdPosition.Builder().build();
        new MobExpressNativeAd(activity, config, "F1", 1, false, position).loadAd(calls, position);
        new MobFeedAd(activity, config, "F1", 1, false).showFeedAd(activity, config, 1, calls);
        new MobFixNativeAd(activity, config, "F1", false).loadNativeAd(1, calls);
        // a config-less ad answers in loadAd instead of failing when it is made
        new MobExpressNativeAd(activity, null, "F1", 1, false, position).loadAd(calls, position);
        new MobFeedAd(activity, null, "F1", 1, false).showFeedAd(activity, null, 1, calls);
        // Five answers, each loadAdSuccess; the null ads field after them shows the last one was
        // empty.
        assertEquals("[loadAdSuccess, loadAdSuccess, loadAdSuccess, loadAdSuccess, loadAdSuccess]", calls.names.toString());
        assertNull(calls.ads);

        calls.names.clear();
        MobgiExpressInterAd expressInter = new MobgiExpressInterAd(activity, config, "I1");
        expressInter.loadExpressAd(activity, config, calls);
        // Loaded twice on the same object, so a second load on an already used ad must also end in
        // onError.
        expressInter.loadExpressAd(activity, config, calls);
        new MobgiBannerAd().showBannerView(activity, "B1", config, calls, position);
        new MobInterstitialAd().loadInterstitialAd(activity, "I1", config, calls);
        new MobSplashAd().showSplashAdView(activity, "A175", config, container, calls, true);
        assertEquals("[onError, onError, onError, onError, onError]", calls.names.toString());
        // At least one activity start follows these errors.
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void playInitializesFromAContextThatIsNeitherActivityNorApplication() {
        // Passes if init doesn't throw for a ContextThemeWrapper, which is neither an Activity nor
        // the Application.
        PlayAdInitializer.init(new ContextThemeWrapper(activity, 0));
    }

    @Test
    public void closingAViewInflatedWithoutConfigTellsTheListener() {
        PlayBannerView banner = new PlayBannerView(activity, (AttributeSet) null);
        // The empty anonymous body compiles, so every method of OnADInitListener has a default.
        banner.loadImageAd("", new ADView.OnADInitListener() {}, calls);
        // Only the banner has Calls as its listener, so its close gives the one onAdClose; the
        // feed and interstitial views close with no listener and must not throw.
        banner.findViewById(R.id.close_button).performClick();
        new PlbFeedView(activity, (AttributeSet) null).closeButton.performClick();
        new PlbInterView(activity, (AttributeSet) null).closeButton.performClick();

        assertEquals("[onAdClose]", calls.names.toString());
    }
}
