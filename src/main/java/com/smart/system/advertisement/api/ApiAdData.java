/*
 * Holds one ad returned by the API fetch as plain mutable fields: text and style values, the click
 * URL, image and video material, app info, and a list of tracking URLs for each ad event. The
 * banner and feed loaders receive these objects as a List<ApiAdData> from ApiAdFetcher. They pass
 * each one to a view's bindAdData or showFeedAd method. Getters exist only for adKey, title, desc,
 * clickUrl, imgList and appInfo, while every field is written out by toString.
 */
package com.smart.system.advertisement.api;

import com.smart.system.advertisement.ApiADPackage.model.ImageInfo;
import com.smart.system.advertisement.ApiADPackage.model.AppInfo;
import com.smart.system.advertisement.ApiADPackage.model.AdMaterial;

import java.util.List;

/**
 * No constructor is declared, so the default one leaves every object field null and every int
 * field 0, with macro also starting at 0 through its initializer.
 */
public class ApiAdData {
    /**
     * 广告标识
     */
    private String adKey;
    /**
     * 广告类型
     */
    private int adType;
    /**
     * 标题
     */
    private String title;
    /**
     * 广告来源
     */
    private String source;
    /**
     * 描述
     */
    private String desc;
    /**
     * 广告标签
     */
    private String adText;
    /**
     * 广告图标
     */
    private String adLogo;
    /**
     * 按钮文字
     */
    private String buttonText;
    /**
     * 广告样式
     */
    private int style;
    /**
     * 交互类型
     */
    private int interactionType;
    /**
     * 点击地址
     */
    private String clickUrl;
    /**
     * 图片广告素材集
     */
    private List<ImageInfo> imgList;
    /**
     * 视频信息
     */
    private AdMaterial video;
    /**
     * 应用信息
     */
    private AppInfo appInfo;
    /**
     * 宏替换参数
     */
    private int macro = 0;

    /**
     * 展示事件
     */
    private List<String> eventExposure;
    /**
     * 点击事件
     */
    private List<String> eventClick;
    /**
     * 开始下载事件
     */
    private List<String> eventDownloadStart;
    /**
     * 下载完成事件
     */
    private List<String> eventDownloadEnd;
    /**
     * 开始安装事件
     */
    private List<String> eventInstallStart;
    /**
     * 安装完成事件
     */
    private List<String> eventInstallEnd ;

    /**
     * 请求标识
     */
    private String requestId;

    /**
     * 广告版位ID
     */
    private String adslotId;

    /**
     * Returns null until setAdKey has been called.
     */
    public String getAdKey() {
        return adKey;
    }

    /**
     * Setters store the argument exactly as given and check nothing, so null or empty values are
     * kept and later show up as the word null in toString.
     */
    public void setAdKey(String adKey) {
        this.adKey = adKey;
    }

    /**
     * adType, style and interactionType are raw ints with no range check, and they stay 0 when
     * never set.
     */
    public void setAdType(int adType) {
        this.adType = adType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setAdText(String adText) {
        this.adText = adText;
    }

    public void setAdLogo(String adLogo) {
        this.adLogo = adLogo;
    }

    /**
     * The parameter name differs from the field, but the value is stored in buttonText, which
     * toString labels buttonTxt.
     */
    public void setButtonText(String buttonCtaText) {
        this.buttonText = buttonCtaText;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setInteractionType(int interactionType) {
        this.interactionType = interactionType;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    /**
     * Returns the very list instance that was passed to setImgList, so a change made through
     * either reference is seen through the other.
     */
    public List<ImageInfo> getImgList() {
        return imgList;
    }

    public void setImgList(List<ImageInfo> imgList) {
        this.imgList = imgList;
    }

    public void setVideo(AdMaterial video) {
        this.video = video;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    /**
     * Replaces the initializer's default of 0; any int value is accepted.
     */
    public void setMacro(int macro) {
        this.macro = macro;
    }

    /**
     * Each event setter keeps the caller's list reference as is, so a null list stays null and
     * later changes to the caller's list show through here.
     */
    public void setEventExposure(List<String> eventExposure) {
        this.eventExposure = eventExposure;
    }

    public void setEventClick(List<String> eventClick) {
        this.eventClick = eventClick;
    }

    public void setEventDownloadStart(List<String> eventDownloadStart) {
        this.eventDownloadStart = eventDownloadStart;
    }

    public void setEventDownloadEnd(List<String> eventDownloadEnd) {
        this.eventDownloadEnd = eventDownloadEnd;
    }

    public void setEventInstallStart(List<String> eventInstallStart) {
        this.eventInstallStart = eventInstallStart;
    }

    public void setEventInstallEnd(List<String> eventInstallEnd) {
        this.eventInstallEnd = eventInstallEnd;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setAdslotId(String adslotId) {
        this.adslotId = adslotId;
    }

    @Override
    public String toString() {
        // Built by string concatenation, so null fields print as null, and lists and nested
        // objects use their own toString output. The adKey value follows the opening brace without
        // a field label.
        return "BaseApiAd{" +
                "" +
                adKey + '\'' +
                ", adType=" + adType +
                ", title='" + title + '\'' +
                ", source='" + source + '\'' +
                ", desc='" + desc + '\'' +
                ", adText='" + adText + '\'' +
                ", adLogo='" + adLogo + '\'' +
                ", buttonTxt='" + buttonText + '\'' +
                ", style=" + style +
                ", interactionType=" + interactionType +
                ", clickUrl='" + clickUrl + '\'' +
                ", imgList=" + imgList +
                ", video=" + video +
                ", appInfo=" + appInfo +
                ", macro=" + macro +
                ", eventExposure=" + eventExposure +
                ", eventClick=" + eventClick +
                ", eventDownloadStart=" + eventDownloadStart +
                ", eventDownloadEnd=" + eventDownloadEnd +
                ", eventInstallStart=" + eventInstallStart +
                ", eventInstallEnd=" + eventInstallEnd +
                ", requestId='" + requestId + '\'' +
                ", adslotId='" + adslotId + '\'' +
                '}';
    }
}
