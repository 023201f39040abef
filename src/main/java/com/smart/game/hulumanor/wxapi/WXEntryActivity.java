/*
 * A pass-through activity with no layout: both entry points hand the current intent to
 * WeChatHelper and finish at once.
 */
package com.smart.game.hulumanor.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The activity WeChat opens with its answers (auth, share, subscribe) and messages: it hands the
 * intent to WeChatHelper, which calls back the pending request, and closes. The helper keeps the
 * context it is first given, so it is given the application's, not this short-lived activity.
 */
public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeChatHelper.getInstance(getApplicationContext()).handleIntent(getIntent());
        // Finishing right away removes this screen, so the user is back on the game.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the intent being handled.
        setIntent(intent);
        WeChatHelper.getInstance(getApplicationContext()).handleIntent(intent);
        finish();
    }
}
