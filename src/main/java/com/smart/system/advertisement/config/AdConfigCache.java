/*
 * Process-wide map from ad id to AdConfig. The map is static, so getAll and getConfigMap hand out
 * the live map, and writes through it, such as AdDataManager.loadCache makes, change what get
 * returns.
 */
package com.smart.system.advertisement.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 广告配置缓存：广告id -> AdConfig，由 AdConfigManager 从服务端刷新、由 AdDataManager 从本地恢复。
 */
public final class AdConfigCache {

    private static final AdConfigCache sInstance = new AdConfigCache();

    private static final Map<String, AdConfig> sConfigs = new ConcurrentHashMap<>();

    private AdConfigCache() {
    }

    public static AdConfigCache getInstance() {
        return sInstance;
    }

    public AdConfig get(String adId) {
        // A null id is answered here because ConcurrentHashMap rejects null keys.
        return adId == null ? null : sConfigs.get(adId);
    }

    public static Map<String, AdConfig> getAll() {
        return sConfigs;
    }

    public static Map<String, AdConfig> getConfigMap() {
        return getAll();
    }

    /**
     * Replaces every config with the given ones, so slots the server no longer lists go away.
     */
    public void putAll(Map<String, AdConfig> configs) {
        // With cache {a, b} and new {b, c}, retainAll leaves {b} and putAll gives the new b and c;
        // between the two steps, readers still see the old b.
        sConfigs.keySet().retainAll(configs.keySet());
        sConfigs.putAll(configs);
    }

    public void clear() {
        sConfigs.clear();
    }
}
