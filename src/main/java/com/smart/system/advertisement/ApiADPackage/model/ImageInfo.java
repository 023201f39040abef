/*
 * Describes one ad image by URL, MD5 and pixel size; only the URL has a getter, which BannerAdView
 * uses to load the last image of an ad.
 */
package com.smart.system.advertisement.ApiADPackage.model;

public class ImageInfo {
    private String url; //图片地址
    private String md5; //md5
    private int width;
    private int height;

    public ImageInfo() {
    }

    public ImageInfo(String url, String md5, int width, int height) {
        this.url = url;
        this.md5 = md5;
        this.width = width;
        this.height = height;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Debug text labelled ADImage that lists all four fields.
     */
    @Override
    public String toString() {
        return "ADImage{" +
                "url='" + url + '\'' +
                ", md5='" + md5 + '\'' +
                ", width=" + width +
                ", height=" + height +
                '}';
    }
}
