// Stand-in for the Sogou feed ads SDK (not served by any registry). SGAdManager checks this SDK by its
// real class name, so it loads plain ads with no network: a solid placeholder with the word AD and the
// slot (mid), or items for a feed, handed back through the same listeners on the main thread. An empty
// mid is a load error. Tapping a placeholder fires onAdClick, its "X" fires onAdClose.
package com.sogou.feedads.api;

import com.sogou.feedads.data.entity.response.AdImageInfo;

public interface AdViewListener {
    void onAdReady(AdImageInfo info);

    void onAdFailed(String msg);

    void onAdClick();

    void onAdClose();
}
