package com.smart.game.device;

import android.content.Context;

public class DisplayUtil {

    /**
     * Pixels per dp of the screen, for example 3.0 on a 480 dpi screen.
     */
    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
