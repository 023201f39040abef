/*
 * Stand-in for the TT (Pangle) ad SDK, which no registry serves: only the members the app calls.
 * It loads a plain placeholder ad (no network) and answers on the main thread; see PlaceholderAds.
 */
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {
    interface DislikeInteractionCallback {
        void onSelected(int position, String value);

        void onCancel();

        void onRefuse();
    }
}
