/*
 * Holds one ad slot's settings, built by fromJson from a JSON object and read through getters or
 * the public id fields. Missing keys never leave nulls: strings default to "" through optString
 * and numbers to 0 through optInt. The getters only return stored values, except isApiAccess,
 * which compares accessType with ACCESS_TYPE_API, and getType, which turns the numeric type into
 * text.
 */
package com.smart.system.advertisement.config;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 广告位配置：一个广告id对应的合作方、广告类型、展示方式和各合作方的位置id。
 * Filled from one entry of the ad server's config answer; each JSON key has the field's name.
 * Serializable because the API loaders hand it through a Bundle inside the process.
 */
public class AdConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    /** accessType of a slot served by the in-house ad server (API) instead of a partner SDK. */
    public static final int ACCESS_TYPE_API = 1;

    private String partner;
    private int partnerType;
    private int accessType;
    private String pidName;
    private int adMode;

    // ids of the slot, each partner reads the one its SDK takes
    public String key;
    public String id;
    public String adId;
    public String appId;
    public String appKey;
    public String adUnitId;
    public String posId;
    public String placementId;
    public String seatId;
    public String adPosCode;
    public String positionId;
    public String blockId;
    public String codeId;
    public String pid;
    public String mid;

    // 1 splash, 2 interstitial, 10 reward, 3/4/5/9 feed, 6/7 banner
    public int adType;
    public int type;
    public int adStyle;
    public int browserType;
    public int displayMode;
    public int viewType;

    /**
     * Each key is read independently, so an answer lacking a key still yields a config: with no
     * "accessType", accessType is 0 and isApiAccess is false.
     */
    public static AdConfig fromJson(JSONObject json) {
        AdConfig config = new AdConfig();
        config.partner = json.optString("partner");
        config.partnerType = json.optInt("partnerType");
        config.accessType = json.optInt("accessType");
        config.positionId = json.optString("positionId");
        config.pidName = json.optString("pidName");
        config.adMode = json.optInt("adMode");
        config.key = json.optString("key");
        config.id = json.optString("id");
        config.adId = json.optString("adId");
        config.appId = json.optString("appId");
        config.appKey = json.optString("appKey");
        config.adUnitId = json.optString("adUnitId");
        config.posId = json.optString("posId");
        config.placementId = json.optString("placementId");
        config.seatId = json.optString("seatId");
        config.adPosCode = json.optString("adPosCode");
        config.blockId = json.optString("blockId");
        config.codeId = json.optString("codeId");
        config.pid = json.optString("pid");
        config.mid = json.optString("mid");
        config.adType = json.optInt("adType");
        config.type = json.optInt("type");
        config.adStyle = json.optInt("adStyle");
        config.browserType = json.optInt("browserType");
        config.displayMode = json.optInt("displayMode");
        config.viewType = json.optInt("viewType");
        return config;
    }

    public int getAdType() {
        return adType;
    }

    public String getPartner() {
        return partner;
    }

    public int getPartnerType() {
        return partnerType;
    }

    public int getAccessType() {
        return accessType;
    }

    /**
     * True only for accessType 1; 0 from a missing key, or any other value, is not API access.
     */
    public boolean isApiAccess() {
        return accessType == ACCESS_TYPE_API;
    }

    public String getPositionId() {
        return positionId;
    }

    /**
     * Returns the number as text: type 3 gives "3", and a missing type gives "0".
     */
    public String getType() {
        return String.valueOf(type);
    }

    /**
     * This is the "id" key, not "adId"; AdDataManager.parseConfigs uses "adId" as the cache key.
     */
    public String getId() {
        return id;
    }

    public String getPidName() {
        return pidName;
    }

    // 展示方式（子类型），TT 与 GDT 各自的叫法
    public int getAdMode() {
        return adMode;
    }

    /**
     * Returns the same value as getAdMode, for callers that use this name.
     */
    public int getShowType() {
        return adMode;
    }

    public String getCodeId() {
        return codeId;
    }

    public String getAppId() {
        return appId;
    }

    public String getPosId() {
        return posId;
    }
}
