/*
 * Stand-in for the TT (Pangle) ad SDK, which no registry serves: only the members the app calls.
 * It loads a plain placeholder ad (no network) and answers on the main thread; see PlaceholderAds.
 */
package com.bytedance.sdk.openadsdk;

import java.util.List;

public class FilterWord {
    private final String name;

    FilterWord(String name) {
        this.name = name;
    }

    public boolean hasSecondOptions() {
        return false;
    }

    /**
     * Always null here, while the real word gives its second-level options.
     */
    public List<FilterWord> getOptions() {
        return null;
    }

    public String getName() {
        return name;
    }
}
