/*
 * Wraps a Mobgi feed ad's rendered root view as an AdBaseView, so feed callers get the same view
 * type as for other partners.
 */
package com.smart.system.advertisement.mobgi;

import android.content.Context;

import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.config.AdConfig;

/**
 * Feed ad view that shows the root view a Mobgi feed ad was rendered into.
 */
public class AdUnifiedView extends AdBaseView {

    public AdUnifiedView(Context context) {
        super(context);
    }

    public void init(FeedView feedView, String fromId, AdConfig adConfig) throws AdException {
        // The check comes first, so a failed init leaves the config and source id unset.
        if (feedView.rootView == null) {
            throw new AdException(-1, "feed ad view null");
        }
        setAdConfigData(adConfig);
        setFromId(fromId);
        // Android throws if the root view already has a parent.
        addView(feedView.rootView);
    }
}
