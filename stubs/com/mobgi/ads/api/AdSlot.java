// Stand-in for the Mobgi ad SDK (not served by any registry): compile only. MobgiAdManager's SDK check
// names an emptied class, so nothing here is ever reached; members are the ones the code calls.
package com.mobgi.ads.api;

public class AdSlot {
    public static class Builder {
        public Builder setBlockId(String blockId) {
            return this;
        }

        public Builder setAdCount(int count) {
            return this;
        }

        public Builder setShowCloseButton(boolean show) {
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot();
        }
    }
}
