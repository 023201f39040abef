/*
 * Empty hooks that mirror the host activity's lifecycle, new intents, results, saved state and
 * configuration changes, plus init and the GL view. AppActivity forwards these through
 * ServiceManager's dispatch methods.
 */
package com.smart.game.cocos2dx.service;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

/**
 * Base of the SDK service classes that ServiceManager loads from project.json ("serviceClassPath").
 * A service needs a public no-argument constructor and overrides the events it cares about; every
 * method here does nothing.
 */
public class SDKClass {
    /**
     * Because every body is empty, a subclass needs no super call and may leave out any hook.
     */
    public void init(Context context) {
    }

    public void setGLSurfaceView(GLSurfaceView view) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onRestart() {
    }

    public void onStop() {
    }

    public void onBackPressed() {
    }

    public void onStart() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }
}
