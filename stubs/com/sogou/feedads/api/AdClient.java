// Stand-in for the Sogou feed ads SDK (not served by any registry). SGAdManager checks this SDK by its
// real class name, so it loads plain ads with no network: a solid placeholder with the word AD and the
// slot (mid), or items for a feed, handed back through the same listeners on the main thread. An empty
// mid is a load error. Tapping a placeholder fires onAdClick, its "X" fires onAdClose.
package com.sogou.feedads.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sogou.feedads.api.view.BannerADView;
import com.sogou.feedads.api.view.SplashADView;
import com.sogou.feedads.data.entity.request.Muti;
import com.sogou.feedads.data.entity.response.ItemData;

import java.util.ArrayList;
import java.util.List;

public class AdClient {
    public static final int NEWS = 1;
    public static final int VIDEO = 2;

    private final List<Muti> mutis;
    private final String mid;

    private AdClient(List<Muti> mutis, String mid) {
        this.mutis = mutis;
        this.mid = mid;
    }

    public static void init(Context context) {
    }

    public static Builder newClient() {
        return new Builder();
    }

    public static Builder newClient(Context context) {
        return new Builder();
    }

    public static void destroy() {
    }

    public Request with() {
        return new Request(null);
    }

    public Request with(Activity activity) {
        return new Request(activity);
    }

    public static class Builder {
        private List<Muti> mutis;
        private String mid;

        public Builder muti(List<Muti> mutis) {
            this.mutis = mutis;
            return this;
        }

        public Builder pid(String pid) {
            return this;
        }

        public Builder mid(String mid) {
            this.mid = mid;
            return this;
        }

        public Builder addAdTemplate(int template) {
            return this;
        }

        public Builder addAdTemplate(int template, int width, int height) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public AdClient create() {
            return new AdClient(mutis, mid);
        }
    }

    public class Request {
        private final Activity activity;
        private String slot = mid;

        Request(Activity activity) {
            this.activity = activity;
        }

        public Request muti(int index) {
            slot = mutis.get(index).getMid();
            return this;
        }

        public void getAd(final int num, final SimpleAdMutiRequestListener listener) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(slot)) {
                        listener.onAdFailed("empty mid");
                        return;
                    }
                    List<ItemData> items = new ArrayList<>();
                    for (int i = 0; i < num; i++) {
                        items.add(new ItemData(i));
                    }
                    listener.onAdStatusChanged(NEWS, items, "AD " + slot);
                }
            });
        }

        public BannerADView getBannerADView(Context context) {
            return new BannerADView(context, slot);
        }

        public SplashADView.Request getSplashADView(int viewId) {
            return new SplashADView.Request(activity, viewId, slot);
        }
    }
}
