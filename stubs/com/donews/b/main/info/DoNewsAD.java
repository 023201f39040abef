// Stand-in for the DoNews ad SDK (not served by any registry). DoNewsAdManager checks this SDK by its
// real class name, so it loads plain ads: a solid placeholder with the word AD and the position id is
// put into the view the request names, on the main thread, with no network. The app's listeners have
// no methods, so nothing is called back; an empty position id loads nothing.
package com.donews.b.main.info;

import android.view.View;

public class DoNewsAD {
    private String positionId;
    private View view;

    public String getPositionid() {
        return positionId;
    }

    public View getView() {
        return view;
    }

    public static class Builder {
        private final DoNewsAD ad = new DoNewsAD();

        public Builder setPositionid(String positionId) {
            ad.positionId = positionId;
            return this;
        }

        public Builder setAdCount(int count) {
            return this;
        }

        public Builder setView(View view) {
            ad.view = view;
            return this;
        }

        public Builder setExpressViewWidth(float width) {
            return this;
        }

        public Builder setExpressViewHeight(float height) {
            return this;
        }

        public DoNewsAD build() {
            return ad;
        }
    }
}
