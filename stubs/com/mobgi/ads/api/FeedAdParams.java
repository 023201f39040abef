// Stand-in for the Mobgi ad SDK (not served by any registry): compile only. MobgiAdManager's SDK check
// names an emptied class, so nothing here is ever reached; members are the ones the code calls.
package com.mobgi.ads.api;

public class FeedAdParams {
    public static class Builder {
        public Builder setAdCount(int count) {
            return this;
        }

        public Builder setBlockId(String blockId) {
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public FeedAdParams build() {
            return new FeedAdParams();
        }
    }
}
