/*
 * Wraps a rendered root view; AdUnifiedView.init reads the package-private field and rejects null.
 */
package com.smart.system.advertisement.mobgi;

import android.view.ViewGroup;

/**
 * The root view of a Mobgi feed ad, as the SDK rendered it.
 */
public class FeedView {

    final ViewGroup rootView;

    public FeedView(ViewGroup rootView) {
        this.rootView = rootView;
    }
}
