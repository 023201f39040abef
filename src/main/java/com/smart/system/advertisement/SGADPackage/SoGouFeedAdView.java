/*
 * A feed-ad view that stores its AdConfig and fromId in the AdBaseView fields. It later receives
 * its item, position and content type through setItemInfo.
 */
package com.smart.system.advertisement.SGADPackage;

import android.content.Context;

import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.config.AdConfig;
import com.sogou.feedads.data.entity.response.ItemData;

/**
 * One Sogou feed item as handed to the feed listener; it keeps the item the SDK returned.
 */
public class SoGouFeedAdView extends AdBaseView {

    private int pos;
    private ItemData itemData;
    private int contentType;

    public SoGouFeedAdView(Context context, AdConfig adConfigData, String fromId, boolean needUpdateLayoutDownloadBtnTxtColor) {
        super(context);
        this.mAdConfigData = adConfigData;
        this.mFromId = fromId;
    }

    /**
     * Each call replaces the earlier item, and the values are stored as given, null included.
     */
    public void setItemInfo(int pos, ItemData itemData, int contentType) {
        this.pos = pos;
        this.itemData = itemData;
        this.contentType = contentType;
    }
}
