/*
 * Shows a short toast from any thread by posting it to the main looper; a null context drops the
 * message.
 */
package com.smart.system.advertisement.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示：可在任意线程调用，在主线程显示短 Toast。
 */
public final class ToastHelper {

    private ToastHelper() {
    }

    public static void showToast(final Context context, final String text) {
        if (context == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The toast is built with the application context, so the posted Runnable uses
                // that context rather than the caller's.
                Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
