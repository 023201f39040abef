/*
 * Runs one banner slot as a small state machine that lets preload() and show() arrive in either
 * order. Both go through requestAd, which turns the pixel size into dp and calls the subclass's
 * fetchAdView. The load result comes back as onAdViewLoaded or onAdLoadFailed. If show() has
 * already set SHOW, a loaded view goes straight into the container. After PREPARING, the view is
 * held until show() places it. Every path that places a view, and hide(), return the state to
 * INIT, so each display needs a new request.
 */
package com.smart.game.ad;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.smart.system.advertisement.utils.device.DeviceInfoUtil;
import com.smart.game.hulumanor.R;

/**
 * Holds one ad view and coordinates preload() and show(), whichever comes first. Subclasses supply
 * fetchAdView and report back through onAdViewLoaded or onAdLoadFailed.
 */
public abstract class BaseBannerAdWrapper {

    private float density;
    protected Context context;
    private AnimationDrawable background;
    /**
     * Pixel size as passed to show or preload; used unchanged for the outer layout params, while
     * the request gets the dp form.
     */
    private int height;
    private int width;
    private int padding;
    private boolean useBackground = false;
    private ViewGroup container;
    private boolean alignBottom = true;
    private int verticalMargin;
    private View adView;
    private enum State {
        STATE_INIT,
        STATE_PREPARING,
        STATE_LOAD_SUCCESS,
        STATE_LOAD_FAIL,
        STATE_SHOW
    }
    /**
     * Shared by show, preload, the load callbacks and hide; these methods read and write it
     * without synchronization.
     */
    private State state = State.STATE_INIT;

    public BaseBannerAdWrapper(Context context) {
        this.context = context;
        // A single AnimationDrawable is reused for every display; addViewToContainer starts it and
        // hide stops it.
        background = (AnimationDrawable) context.getDrawable(R.drawable.banner_ad_bg);
        this.density = DeviceInfoUtil.getDensity(context);
        // Ten dp expressed in pixels, used on each side of the background frame; at density 3 this
        // is 30 px.
        this.padding = (int) (density * 10);
        state = State.STATE_INIT;
    }


    private void requestAd(String appId, String posId, int adWidth, int adHeight, boolean useBackground) {
        this.useBackground = useBackground;
        this.width = adWidth;
        this.height = adHeight;
        // Convert pixel size to dp, leaving room for the background padding if used
        if (useBackground) {
            // Example at density 3: a 960 px width with background gives (960 - 60) / 3 = 300 dp,
            // and without background 960 / 3 = 320 dp.
            adWidth = (int) ((this.width - padding * 2) / density);
            adHeight = (int) ((this.height - padding * 2) / density);
        } else {
            adWidth = (int) (this.width / density);
            adHeight = (int) (this.height / density);
        }
        fetchAdView(appId, posId, adWidth, adHeight);
    }

    private void addViewToContainer() {

        // The container is null until show() is called and again after hide(), so a view loaded in
        // those windows is kept in adView but not attached.
        if (container == null) return;
        // Clearing first keeps at most one ad (or background frame) in the container.
        container.removeAllViews();
        int gravity;
        if (alignBottom) {
            gravity = Gravity.BOTTOM;
        } else {
            gravity = Gravity.TOP;
        }
        gravity |= Gravity.CENTER_HORIZONTAL;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                this.width, this.height, gravity);
        // The same margin is set on top and bottom, so it works for either alignment.
        lp.setMargins(0, verticalMargin, 0, verticalMargin);
        if (useBackground) {
            FrameLayout framelayout = new FrameLayout(context);
            framelayout.setBackground(background);
            framelayout.setPadding(padding, padding, padding, padding);
            FrameLayout.LayoutParams innerLp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            framelayout.addView(adView, innerLp);
            container.addView(framelayout, lp);
            background.start();
        } else {
            container.addView(adView, lp);
        }
    }
    protected abstract void fetchAdView(String appId, String posId, int adWidth, int adHeight);
    /**
     * Only PREPARING and SHOW react. A failure during preload is kept as LOAD_FAIL for show() to
     * find, and a failure while showing goes back to INIT.
     */
    void onAdLoadFailed() {
        if (state == State.STATE_PREPARING) {
            state = State.STATE_LOAD_FAIL;
        } else if (state == State.STATE_SHOW) {
            state = State.STATE_INIT;
        }

    }

    void onAdViewLoaded(View adView) {
        // The view is stored in every state, so a load that lands after hide() still replaces
        // adView.
        this.adView = adView;
        if (state == State.STATE_PREPARING) {
            state = State.STATE_LOAD_SUCCESS;
        } else if (state == State.STATE_SHOW) {
            // show() came first and is waiting, so the view is attached as soon as it arrives.
            addViewToContainer();
            state = State.STATE_INIT;
        }

    }

    /**
     * The layout settings are saved before the state check, so a later onAdViewLoaded uses this
     * call's container, alignment and margin.
     */
    public void show(ViewGroup container, String appId, String posId, int adWidth, int adHeight, boolean alignBottom, int verticalMargin, boolean useBackground) {
        this.alignBottom = alignBottom;
        this.verticalMargin = verticalMargin;
        this.container = container;

        if (state == State.STATE_INIT) {
            state = State.STATE_SHOW;
            requestAd(appId, posId, adWidth, adHeight, useBackground);
        } else if (state == State.STATE_PREPARING) {
            // A preload is in flight; switching to SHOW makes onAdViewLoaded attach the view when
            // it arrives instead of holding it.
            state = State.STATE_SHOW;
        } else if (state == State.STATE_LOAD_SUCCESS) {
            addViewToContainer();
            state = State.STATE_INIT;
        } else if (state == State.STATE_LOAD_FAIL) {
            state = State.STATE_INIT;
        }
    }


    /**
     * Forces PREPARING whatever the current state is.
     */
    public void preload(String appId, String posId, int adWidth, int adHeight, boolean useBackground) {
        state = State.STATE_PREPARING;
        // Called during an earlier request, this starts a second request, and whichever result
        // arrives first acts on the state.
        requestAd(appId, posId, adWidth, adHeight, useBackground);

    }

    public void hide() {
        if (container != null) {
            container.removeAllViews();
            container = null;
        }
        background.stop();
        // Resetting to INIT makes a later load result only store its view, since there is no SHOW
        // state and no container to attach it to.
        state = State.STATE_INIT;
    }
}
