package com.smart.system.advertisement;

/**
 * Lifecycle of a loaded ad: the managers' destroyAd, pauseAd and resumeAd forward to onDestroy,
 * onPause and onResume; subclasses implement all three.
 */
public abstract class AdCallback {

    public abstract void onDestroy();

    public abstract void onPause();

    public abstract void onResume();
}
