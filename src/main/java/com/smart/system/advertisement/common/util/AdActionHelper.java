/*
 * Static helpers for use after an ad click and for size conversion: dismissing the lock screen for
 * an Activity, and turning dp into pixels and back using the screen density.
 */
package com.smart.system.advertisement.common.util;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

/**
 * 广告点击后的动作与尺寸换算（dp/px）。
 */
public final class AdActionHelper {

    private AdActionHelper() {
    }

    /**
     * 下载完成且广告已被点击：锁屏上展示广告时先解锁，安装界面才能显示。
     */
    public static void handleDownloadedApp(Context context) {
        // Only an Activity can dismiss the keyguard, so any other context does nothing.
        if (context instanceof Activity) {
            unlock((Activity) context);
        }
    }

    public static void unlock(Activity activity) {
        if (activity == null) {
            return;
        }
        // API 26 and newer ask KeyguardManager to dismiss the keyguard; older versions set the
        // window flag instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            KeyguardManager km = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
            if (km != null) {
                km.requestDismissKeyguard(activity, null);
            }
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: 5 dp at density
        // 2.75 gives 13.75 + 0.5 = 14.25, so 14.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int pxToDp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
