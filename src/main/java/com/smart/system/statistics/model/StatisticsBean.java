/*
 * Describes one log source: fromId, version, upload URL, upload interval in milliseconds (default
 * 7200000, two hours), last upload time and mode. These match the columns of the source attribute
 * table, and StatisticsSdk.registerSource fills in uploadTime and url.
 */
package com.smart.system.statistics.model;

/**
 * StatisticsBean
 */
public class StatisticsBean {
    /**
     * url
     */
    private String url;
    /**
     * interval
     */
    private long interval = 7200000L;
    /**
     * uploadTime
     */
    private long uploadTime;
    /**
     * mode
     */
    private int mode = 0;
    /**
     * fromId
     */
    private String fromId;

    private String version;

    public StatisticsBean(String fromId, String version) {
        this.fromId = fromId;
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Set upload interval time, ignored when 0
     * <br>default send by :7200000L
     */
    public void setInterval(long interval) {
        // Zero keeps the current interval, while negative values are stored unchanged.
        if (interval != 0) {
            this.interval = interval;
        }
    }

    /**
     * Set upload url
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public long getInterval() {
        return interval;
    }

    public void setUploadTime(long uploadTime) {
        this.uploadTime = uploadTime;
    }

    public long getUploadTime() {
        return uploadTime;
    }

    public int getMode() {
        return mode;
    }

    public String getFromId() {
        return fromId;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public String toString() {
        // version is not included in this text.
        return "StatisticsBean{" + "url='" + url + '\'' + ", interval="
                + interval + ", uploadTime='" + uploadTime + '\'' + ", mode="
                + mode + ", fromId='" + fromId + '\'' + '}';
    }

}
