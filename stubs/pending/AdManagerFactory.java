/*
 * TEMPORARY stand-in (kept outside its package folder so the pom exclude of the real file
 * does not catch it) for src/main/java/com/smart/system/advertisement/factory/AdManagerFactory.java,
 * which imports every partner manager and so cannot compile before all partner packages do.
 * JJAdManager (whose listener types the core and every partner use) calls it, so the core needs
 * it to compile. It serves API-access slots (ApiAdManager) and no partner. DELETE this file when
 * the real AdManagerFactory.java leaves the pom excludes.
 */
package com.smart.system.advertisement.factory;

import android.content.Context;

import com.smart.system.advertisement.api.ApiAdManager;
import com.smart.system.advertisement.config.AdConfig;

public final class AdManagerFactory {

    private static final AdManagerFactory instance = new AdManagerFactory();

    private AdManagerFactory() {
    }

    public static AdManagerFactory getInstance() {
        return instance;
    }

    public static BaseAdManager obtainManager(AdConfig adConfig) {
        return adConfig != null && adConfig.isApiAccess() ? ApiAdManager.peekInstance() : null;
    }

    public BaseAdManager getManager(Context context, AdConfig adConfig) {
        return adConfig != null && adConfig.isApiAccess() ? ApiAdManager.getInstance().init(context) : null;
    }

    public void stopMobgiManager() {
    }
}
