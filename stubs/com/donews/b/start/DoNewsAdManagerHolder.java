// Stand-in for the DoNews ad SDK (not served by any registry). DoNewsAdManager checks this SDK by its
// real class name, so it loads plain ads: a solid placeholder with the word AD and the position id is
// put into the view the request names, on the main thread, with no network. The app's listeners have
// no methods, so nothing is called back; an empty position id loads nothing.
package com.donews.b.start;

import android.content.Context;

import com.donews.b.main.DoNewsAdNative;

public class DoNewsAdManagerHolder {
    private static final DoNewsAdManagerHolder INSTANCE = new DoNewsAdManagerHolder();

    public static void init(Context context, boolean debug) {
    }

    public static DoNewsAdManagerHolder get() {
        return INSTANCE;
    }

    public DoNewsAdNative createDoNewsAdNative() {
        return new DoNewsAdNative();
    }
}
