/*
 * Static ad server addresses; AdConfigManager.refresh does nothing while hostDomain is null or
 * empty.
 */
package com.smart.system.advertisement.core.host;

/**
 * 广告服务器地址，JJAdManager.init 从资源 smart_ads_host_domain(_test) 写入。
 */
public final class AdHostConfig {

    public static String hostDomain;

    public static String testHostDomain;

    private AdHostConfig() {
    }
}
