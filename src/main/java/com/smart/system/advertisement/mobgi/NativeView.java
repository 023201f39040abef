/*
 * Wraps a Mobgi native ad's image info; the constructor rejects null with AdException code -1, so
 * every instance holds info.
 */
package com.smart.system.advertisement.mobgi;

import com.mobgi.openapi.MGNativeAd;

/**
 * The data of a Mobgi self-rendered native ad.
 */
public class NativeView {

    final MGNativeAd.NativeAdLoadCallback.MGImageAdInfo info;

    public NativeView(MGNativeAd.NativeAdLoadCallback.MGImageAdInfo info) throws AdException {
        if (info == null) {
            throw new AdException(-1, "native ad info null");
        }
        this.info = info;
    }
}
