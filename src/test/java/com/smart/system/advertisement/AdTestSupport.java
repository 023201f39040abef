/*
 * Helpers the ad tests share, all of them driving Robolectric's paused main looper. idle runs work
 * already posted, and idleFor also moves the looper clock on. await polls a condition between
 * idles until it holds or ten seconds pass, and awaitReport builds on await to query the
 * statistics provider until a matching event row appears. rewardAd and tapRewardAd find the reward
 * ad as the last child of the activity's content frame and click its tagged children. Recorder
 * turns every listener callback into an entry in one ordered list, so tests can compare call order
 * against list(...).
 */
package com.smart.system.advertisement;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.smart.system.statistics.db.StatisticsProvider;

import org.json.JSONObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * What the ad SDK's tests share: running the main looper, waiting for a result or a statistics report,
 * the reward ad shown over an activity, a listener that records.
 */
public final class AdTestSupport {
    /** What a Recorder answers as its splash's close intent. */
    public static final Intent HOST = new Intent(Intent.ACTION_MAIN);

    /**
     * Only static members and a nested class, so no instance is ever made.
     */
    private AdTestSupport() {
    }

    public static void idle() {
        // Runs only the tasks that are already due, without moving the clock; delayed tasks stay
        // queued, which is why idleFor is needed for timed steps.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper with its clock moved on by seconds (the TT reward video plays 15 s). */
    public static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The reward ad the TT stand-in shows over the activity: the last view of its content. */
    public static View rewardAd(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // This works only while the ad is the last view added to the content frame;
        // ViewGroup.getChildAt answers null when the frame is empty, since the index is then -1.
        return content.getChildAt(content.getChildCount() - 1);
    }

    /** Taps the reward ad's child tagged tag ("skip" or "close"), as the user would. */
    public static void tapRewardAd(Activity activity, String tag) {
        // findViewWithTag searches the whole subtree, the ad view itself included; a tag that is
        // absent gives null and a NullPointerException here.
        rewardAd(activity).findViewWithTag(tag).performClick();
        // Runs what the click posted before the caller asserts.
        idle();
    }

    /** Runs the main looper until done holds; fails after 10 s. */
    public static void await(Callable<Boolean> done) throws Exception {
        // The deadline uses wall-clock time, not looper time, because idle() does not advance the
        // shadow clock; the 20 ms sleep each round gives other threads time to answer.
        long end = System.currentTimeMillis() + 10000;
        // done is checked before the first idle, so a condition that already holds returns without
        // running the looper.
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            idle();
            Thread.sleep(20);
        }
    }

    /** Waits for the ad event eventId (e.g. 8020003, the request) of fromId in the statistics database. */
    public static JSONObject awaitReport(Context context, String eventId, String fromId) throws Exception {
        // A one-element array lets the lambda pass the parsed row out, since captured locals must
        // be effectively final.
        JSONObject[] event = new JSONObject[1];
        await(() -> {
            // Each poll opens and closes its own cursor. The second pattern wraps fromId in
            // quotes, so "from_banner" does not match a row holding "from_banner_tt".
            try (Cursor c = context.getContentResolver().query(
                    StatisticsProvider.getUri(context, "Smart_System_Statistics_common"), null,
                    "value LIKE ? AND value LIKE ?", new String[]{"%" + eventId + "%", "%\"" + fromId + "\"%"}, null)) {
                // No cursor or no matching row yet: answer false so await idles and polls again.
                if (c == null || !c.moveToFirst()) {
                    return false;
                }
                // Only the first matching row is read, and its value column is parsed as JSON.
                event[0] = new JSONObject(c.getString(c.getColumnIndex("value")));
                return true;
            }
        });
        return event[0];
    }

    public static List<String> list(String... events) {
        return Arrays.asList(events);
    }

    /** Records what reaches the listeners, in order; a splash closes to HOST. */
    public static class Recorder implements JJAdManager.AdEventListener, JJAdManager.ADUnifiedListener,
            JJAdManager.LoadRewardListener, JJAdManager.LoadSplashListener {
        /**
         * Holds callback names in call order. Overloads share one name, such as both onAdLoaded
         * methods, and error variants append their message or code after a colon.
         */
        public final List<String> events = new ArrayList<>();
        public AdBaseView view;
        public List<AdBaseView> ads;
        public AdBaseView removed;

        public void onAdLoaded(AdBaseView adBaseView) { view = adBaseView; events.add("onAdLoaded"); }
        public void onADDismissed() { events.add("onADDismissed"); }
        public void onAdClose() { events.add("onAdClose"); }
        public void onAdClick() { events.add("onAdClick"); }
        public void onADExposure() { events.add("onADExposure"); }
        public void onError() { events.add("onError"); }
        /**
         * list may be null; ads then stays null, but the call is still recorded.
         */
        public void loadAdSuccess(List<AdBaseView> list) { ads = list; events.add("loadAdSuccess"); }
        public void removeView(AdBaseView v) { removed = v; events.add("removeView"); }
        public void onError(String msg) { events.add("onError:" + msg); }
        public void onClicked() { events.add("onClicked"); }
        public void onRewarded() { events.add("onRewarded"); }
        public void onLoaded() { events.add("onLoaded"); }
        public void onShowed() { events.add("onShowed"); }
        public void onClosed() { events.add("onClosed"); }
        public void onVideoComplete() { events.add("onVideoComplete"); }
        /**
         * The download, install and global-timeout callbacks record nothing, so they never show up
         * in events.
         */
        public void onDownloadStarted(String packageName) { }
        public void onDownloadFinished(String packageName, String appName) { }
        public void onInstalled(String packageName, String appName) { }
        /**
         * The same HOST object is returned every time, so tests use assertSame to prove the SDK
         * started exactly this intent.
         */
        public Intent getSplashCloseIntent() { return HOST; }
        public void onAdLoaded() { events.add("onAdLoaded"); }
        public void onError(String code, String msg) { events.add("onError:" + code); }
        public void onTimeout() { events.add("onTimeout"); }
        public void onGlobalTimeout() { }
        public void onAdSkip() { events.add("onAdSkip"); }
        public void onTTAdClick() { events.add("onTTAdClick"); }
    }
}
