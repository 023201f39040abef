/*
 * A WebView screen that can also pay out coins for time spent on a page. onCreate loads the URL
 * and, when counting is on, reads the four limits and schedules addCoins on a main-looper Handler.
 * addCoins then reschedules itself until the cap is reached. finish() builds the result from the
 * shared coins and openedAt fields, and onDestroy cancels the pending Runnable before destroying
 * the WebView. Only onDestroy stops the counter, so it keeps running while the activity is in the
 * background.
 */
package com.smart.game.cocos2dx;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.smart.game.hulumanor.R;

/**
 * Shows the page of the intent's data URL. With the extra "show_jinbi_view" it also counts coins
 * while the page is open: per_jinbi_number coins after start_time seconds, then as many again every
 * cycle_time seconds, up to max_jinbi_number. On leaving, the coins ("jinbi_number") and the
 * milliseconds spent on the page ("browse_time") go back as the activity result.
 */
public class BrowserActivity extends Activity {
    public static final String EXTRA_COINS = "jinbi_number";
    public static final String EXTRA_BROWSE_TIME = "browse_time";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private WebView webView;
    private TextView coinView;
    private boolean countCoins;
    private int coins;
    private int coinsPerCycle;
    private int maxCoins;
    private int cycleSeconds;
    private long openedAt;

    private final Runnable addCoins = new Runnable() {
        @Override
        public void run() {
            // The total is clamped to the cap: with per 10 and max 25 it goes 10, 20, then 25
            // rather than 30. With max 0 the first run leaves coins at 0 and stops.
            coins = Math.min(maxCoins, coins + coinsPerCycle);
            showCoins();
            if (coins < maxCoins) {
                // The Runnable reposts only while below the cap, and a cycle_time of 0 reposts
                // with no delay.
                handler.postDelayed(this, cycleSeconds * 1000L);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browser_activity);
        webView = findViewById(R.id.web_view);
        coinView = findViewById(R.id.coin_view);
        // Links open inside this view, not in another browser.
        webView.setWebViewClient(new WebViewClient());
        Uri url = getIntent().getData();
        if (url != null) {
            webView.loadUrl(url.toString());
        }
        // elapsedRealtime keeps counting in deep sleep, so browse_time includes time with the
        // screen off.
        openedAt = SystemClock.elapsedRealtime();
        countCoins = getIntent().getBooleanExtra("show_jinbi_view", false);
        if (countCoins) {
            coinsPerCycle = getIntent().getIntExtra("per_jinbi_number", 0);
            maxCoins = getIntent().getIntExtra("max_jinbi_number", 0);
            cycleSeconds = getIntent().getIntExtra("cycle_time", 0);
            // Shows the starting count of 0 before the first payout.
            showCoins();
            // Example: start_time 5, cycle_time 10, per 10 and max 30 pay 10 at 5 s, 20 at 15 s
            // and 30 at 25 s.
            handler.postDelayed(addCoins, getIntent().getIntExtra("start_time", 0) * 1000L);
        } else {
            coinView.setVisibility(View.GONE);
        }
    }

    private void showCoins() {
        coinView.setText(getString(R.string.browser_coins, coins, maxCoins));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        // Without counting no result is set, so the caller gets RESULT_CANCELED and null data.
        if (countCoins) {
            Intent result = new Intent();
            result.putExtra(EXTRA_COINS, coins);
            result.putExtra(EXTRA_BROWSE_TIME, SystemClock.elapsedRealtime() - openedAt);
            setResult(RESULT_OK, result);
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Removed first so that no pending payout runs against a destroyed activity.
        handler.removeCallbacks(addCoins);
        webView.destroy();
        super.onDestroy();
    }
}
