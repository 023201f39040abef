/*
 * Carries the app-download details of an ad (a URL, a deep link, the app's name, its size and its
 * package name), filled by the constructor and read back through three getters.
 */
package com.smart.system.advertisement.ApiADPackage.model;

public class AppInfo {
    private String url;
    private String deepLink;
    private String appName;
    private long appSize;
    private String packageName;

    public AppInfo() {
    }

    public AppInfo(String url, String deepLink, String appName, long appSize, String packageName) {
        this.url = url;
        this.deepLink = deepLink;
        this.appName = appName;
        this.appSize = appSize;
        this.packageName = packageName;
    }

    public String getUrl() {
        return url;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Builds a debug string labelled ADAppInfo with every field, including appName and appSize,
     * which have no getters; null fields print as "null".
     */
    @Override
    public String toString() {
        return "ADAppInfo{" +
                "url='" + url + '\'' +
                ", deepLink='" + deepLink + '\'' +
                ", appName='" + appName + '\'' +
                ", appSize=" + appSize +
                ", packageName='" + packageName + '\'' +
                '}';
    }
}
