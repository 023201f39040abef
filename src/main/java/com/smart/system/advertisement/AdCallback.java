package com.smart.system.advertisement;

/**
 * Callback with load, finish and release stages; subclasses implement all three.
 */
public abstract class AdCallback {

    public abstract void onLoad();

    public abstract void onFinish();

    public abstract void onRelease();
}
