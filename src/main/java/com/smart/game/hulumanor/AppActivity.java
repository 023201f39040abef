/*
 * onCreate builds a FrameLayout root that holds the Cocos2dx GL view, then hands the root to
 * CocosGameManager so the shell's views sit above the game. Lifecycle calls reach ServiceManager's
 * dispatchers and the manager in a set order: on resume the services go before the manager, and on
 * pause the order is reversed. Results from the shell's screens come back here and become JS coin
 * callbacks or a login screen. The manager calls back through ManagerListener for screen-on and
 * permission requests.
 */
package com.smart.game.hulumanor;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.smart.game.cocos2dx.BrowserActivity;
import com.smart.game.cocos2dx.CocosGameManager;
import com.smart.game.cocos2dx.ServiceManager;
import com.smart.game.cocos2dx.SettingActivity;
import com.smart.game.cocos2dx.bridge.JsEvaluator;
import com.evbeto.appupgrade.impl.MyUpgrade;
import com.smart.system.advertisement.JJAdManager;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * The launcher: the engine's GL view with the game shell (CocosGameManager) over it. It starts the
 * SDK services, the ad SDK and the shell, and forwards its lifecycle and activity results to them.
 */
public class AppActivity extends Activity implements CocosGameManager.ManagerListener {
    /** Request code of CocosGameManager's browser and settings screens. */
    private static final int REQUEST_GAME_SCREEN = 1;
    /**
     * A separate code so that permission answers are never mistaken for a browser or settings
     * result.
     */
    private static final int REQUEST_PERMISSIONS = 2;

    private CocosGameManager gameManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        Cocos2dxGLSurfaceView glView = new Cocos2dxGLSurfaceView(this);
        // Added first so that everything the game manager adds to the root draws above it.
        root.addView(glView);
        setContentView(root);

        // ServiceManager gets the GL view and the activity before init, and both happen before any
        // dispatch from onStart.
        ServiceManager.getInstance().setup(glView, this);
        ServiceManager.getInstance().init(this);
        JJAdManager.getInstance().init(this, false);
        // Created last, after the services and the ad SDK are initialised; onResume and the later
        // callbacks use the gameManager set here.
        gameManager = new CocosGameManager(this, root);
        gameManager.setManagerListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ServiceManager.getInstance().dispatchStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ServiceManager.getInstance().dispatchRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ServiceManager.getInstance().dispatchResume();
        gameManager.onResume();
    }

    @Override
    protected void onPause() {
        gameManager.onPause();
        ServiceManager.getInstance().dispatchPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        ServiceManager.getInstance().dispatchStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        gameManager.onDestroy();
        ServiceManager.getInstance().dispatchDestroy();
        MyUpgrade.getInstance().unInit(true);
        JJAdManager.getInstance().onAppDestroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent rather than the one that first
        // launched the activity.
        setIntent(intent);
        gameManager.onNewIntent(intent);
        ServiceManager.getInstance().dispatchNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Services see every result, including this activity's own request codes, before the
        // filter below.
        ServiceManager.getInstance().dispatchActivityResult(requestCode, resultCode, data);
        // A SettingActivity closed with BACK and a BrowserActivity without counting both give null
        // data, so they stop here.
        if (requestCode != REQUEST_GAME_SCREEN || data == null) {
            return;
        }
        // The browser with coins reports what it counted; the settings screen asks for a logout.
        if (data.hasExtra(BrowserActivity.EXTRA_COINS)) {
            // If absent, coins and browse time both default to 0; BrowserActivity always puts the
            // two extras together.
            JsEvaluator.onJinbiCallback(data.getIntExtra(BrowserActivity.EXTRA_COINS, 0),
                    data.getLongExtra(BrowserActivity.EXTRA_BROWSE_TIME, 0));
        }
        if (data.getBooleanExtra(SettingActivity.EXTRA_LOGOUT, false)) {
            gameManager.showLogin();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // BACK is taken by the upgrade dialog while it shows.
        return MyUpgrade.getInstance().dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        // Services are told before super, which by default finishes the activity.
        ServiceManager.getInstance().dispatchBackPressed();
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ServiceManager.getInstance().dispatchSaveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        ServiceManager.getInstance().dispatchRestoreState(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ServiceManager.getInstance().dispatchConfigChanged(newConfig);
    }

    /** JS setKeepScreenOn. */
    @Override
    public void onResult(boolean keepScreenOn) {
        if (keepScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /** JS checkPermission: asks the user for the listed permissions. */
    @Override
    public void onResultList(boolean check, String[] permissions) {
        // Below API 23 nothing is requested, because permissions there are granted at install
        // time.
        if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(permissions, REQUEST_PERMISSIONS);
        }
    }
}
