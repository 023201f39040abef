/*
 * Maps an AdConfig to the ad manager that serves it: either the API-access manager or one partner
 * manager chosen by the partner string. The singleton's getManager obtains a partner manager
 * through each class's getInstance and calls init on it before returning it. The static
 * obtainManager instead uses each class's peek-style accessor and calls no init. Both paths return
 * null for a null config, and the partner paths return null for a partner string that matches no
 * case. stopMobgiManager sends an exit notice to the MOBGI manager and to no other.
 */
package com.smart.system.advertisement.factory;

import android.content.Context;

import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.api.ApiAdManager;
import com.smart.system.advertisement.baidu.BmobAdManager;
import com.smart.system.advertisement.BDADPackage.BdAdManager;
import com.smart.system.advertisement.donews.DoNewsAdManager;
import com.smart.system.advertisement.gdt.GdtAdProvider;
import com.smart.system.advertisement.gionee.GionneeAdManager;
import com.smart.system.advertisement.google.GoogleAdManager;
import com.smart.system.advertisement.mobgi.MobgiAdManager;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.play.PlayAdManager;
import com.smart.system.advertisement.SGADPackage.SGAdManager;
import com.smart.system.advertisement.tt.TtAdManager;
import com.smart.system.advertisement.zk.ZkAdManager;
import com.smart.system.advertisement.view.WinAdManager;

/**
 * 广告管理类的工厂
 */
public final class AdManagerFactory {
    /**
     * Lazily created single instance; volatile makes the fully constructed object visible to
     * threads that read it outside the synchronized block.
     */
    private static volatile AdManagerFactory instance;

    private AdManagerFactory() {
    }

    /**
     * Double-checked locking: the unsynchronized first test keeps later calls free of locking, and
     * the second test inside the lock stops two threads that both saw null from each building an
     * instance.
     */
    public static AdManagerFactory getInstance() {
        if (instance == null) {
            synchronized (AdManagerFactory.class) {
                if (instance == null) {
                    instance = new AdManagerFactory();
                }
            }
        }
        return instance;
    }

    /**
     * Static, so it needs no factory instance, and it returns a manager without calling init,
     * unlike getManager. API access takes precedence over the partner string: when isApiAccess is
     * true, the partner value is never read.
     */
    public static BaseAdManager obtainManager(AdConfig adConfig) {
        if (adConfig == null) {
            AdLog.log("AdMagerFactory", "obtainManager config null.");
            return null;
        }
        if (adConfig.isApiAccess()) {
            return ApiAdManager.peekInstance();
        } else {
            return getPartnerManagerInstance(adConfig.getPartner());
        }
    }

    /**
     * Uses the same partner keys as getPartnerManager but calls each class's peek-style accessor.
     * The switch has no default, so an unmatched name leaves the result null, and a null name
     * makes the string switch throw NullPointerException.
     */
    private static BaseAdManager getPartnerManagerInstance(String partnerName) {
        BaseAdManager baseAdManager = null;
        switch (partnerName) {
            case "TT": {
                baseAdManager = TtAdManager.peekInstance();
                break;
            }
            case "TC": {
                baseAdManager = GdtAdProvider.getExistingInstance();
                break;
            }
            case "ZK": {
                baseAdManager = ZkAdManager.getExistingInstance();
                break;
            }
            case "GN": {
                baseAdManager = GionneeAdManager.getExistingInstance();
                break;
            }
            case "GOOGLE": {
                baseAdManager = GoogleAdManager.getExistingInstance();
                break;
            }
            case "SG": {
                baseAdManager = SGAdManager.getCurrentInstance();
                break;
            }
            case "PAD": {
                baseAdManager = PlayAdManager.peek();
                break;
            }
            case "MOBGI": {
                baseAdManager = MobgiAdManager.getExistingInstance();
                break;
            }
            case "PLB": {
                baseAdManager = WinAdManager.peek();
                break;
            }
            case "BD": {
                baseAdManager = BdAdManager.peekInstance();
                break;
            }
            case "DN": {
                baseAdManager = DoNewsAdManager.peekInstance();
                break;
            }
            case "BMOB": {
                baseAdManager = BmobAdManager.getInstance();
                break;
            }
        }
        return baseAdManager;
    }

    /**
     * Matching is exact and case-sensitive, so "tt" or " TT" matches no case and yields null; each
     * matched case calls that class's getInstance.
     */
    private BaseAdManager getPartnerManager(String partnerName) {
        BaseAdManager baseAdManager = null;
        switch (partnerName) {
            case "TT": {
                baseAdManager = TtAdManager.getInstance();
                break;
            }
            case "TC": {
                baseAdManager = GdtAdProvider.getInstance();
                break;
            }
            case "ZK": {
                baseAdManager = ZkAdManager.getInstance();
                break;
            }
            case "GN": {
                baseAdManager = GionneeAdManager.getInstance();
                break;
            }
            case "GOOGLE": {
                baseAdManager = GoogleAdManager.getInstance();
                break;
            }
            case "SG": {
                baseAdManager = SGAdManager.getInstance();
                break;
            }
            case "PAD": {
                baseAdManager = PlayAdManager.getInstance();
                break;
            }
            case "MOBGI": {
                baseAdManager = MobgiAdManager.getInstance();
                break;
            }
            case "PLB": {
                baseAdManager = WinAdManager.getInstance();
                break;
            }
            case "BD": {
                baseAdManager = BdAdManager.getInstance();
                break;
            }
            case "DN": {
                baseAdManager = DoNewsAdManager.getInstance();
                break;
            }
            case "BMOB": {
                baseAdManager = BmobAdManager.getInstance();
                break;
            }
        }
        return baseAdManager;
    }

    /**
     * 获取并初始化对应合作方的广告管理类
     *
     * @param context
     * @param adConfig
     * @return
     */
    public BaseAdManager getManager(Context context, AdConfig adConfig) {
        if (adConfig == null) {
            AdLog.log("AdMagerFactory", "getManager config null.");
            return null;
        }
        // The %d specifiers need getPartnerType and getAccessType to return integer values,
        // otherwise String.format throws before any manager is looked up.
        AdLog.log("AdMagerFactory", String.format("getManager partner = %s, p-type = %d, accessType = %d",
                adConfig.getPartner(), adConfig.getPartnerType(), adConfig.getAccessType()));
        if (adConfig.isApiAccess()) {
            // The API path returns the value of init directly, so the caller gets whatever object
            // init hands back.
            return ApiAdManager.getInstance().init(context);
        } else {
            // 处理普通合作方，映射到相应的合作方类型
            BaseAdManager baseAdManager = getPartnerManager(adConfig.getPartner());
            // An unknown partner gives null, which is returned without init, so callers of
            // getManager must check for null.
            if (baseAdManager != null) {
                baseAdManager.init(context);
            }
            return baseAdManager;
        }
    }

    /**
     * 退出时只通知 MOBGI 合作方
     */
    public void stopMobgiManager() {
        // When the accessor returns null, onAppExit is skipped and nothing else happens.
        MobgiAdManager baseAdManager = MobgiAdManager.getExistingInstance();
        if (baseAdManager != null) {
            baseAdManager.onAppExit();
        }
    }
}
