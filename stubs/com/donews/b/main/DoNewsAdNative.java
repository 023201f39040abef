// Stand-in for the DoNews ad SDK (not served by any registry). DoNewsAdManager checks this SDK by its
// real class name, so it loads plain ads: a solid placeholder with the word AD and the position id is
// put into the view the request names, on the main thread, with no network. The app's listeners have
// no methods, so nothing is called back; an empty position id loads nothing.
package com.donews.b.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.donews.b.main.info.DoNewsAD;

public class DoNewsAdNative {

    public void onCreateAdInformation(Context context, DoNewsAD ad, DoNewsNativesListener listener) {
    }

    public void onCreateBanner(Activity activity, DoNewsAD ad, DoNewsBannerADListener listener) {
        show(ad, Color.rgb(40, 120, 200));
    }

    public void onCreateAdSplash(Activity activity, DoNewsAD ad, SplashListener listener) {
        show(ad, Color.rgb(200, 90, 40));
    }

    private void show(final DoNewsAD ad, final int color) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(ad.getPositionid()) || !(ad.getView() instanceof ViewGroup)) {
                    return;
                }
                TextView placeholder = new TextView(ad.getView().getContext());
                placeholder.setText("AD " + ad.getPositionid());
                placeholder.setGravity(Gravity.CENTER);
                placeholder.setTextColor(Color.WHITE);
                placeholder.setBackgroundColor(color);
                ((ViewGroup) ad.getView()).addView(placeholder,
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        });
    }

    public interface DoNewsNativesListener {
    }

    public interface DoNewsBannerADListener {
    }

    public interface SplashListener {
    }
}
