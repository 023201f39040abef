/*
 * A FrameLayout base for ad views that detects a tap on its own and still passes every touch event
 * on to normal dispatch. dispatchTouchEvent records where the press started and cancels the tap
 * once the finger moves past the touch slop. On release it calls the click listener and reports a
 * click, using whatever config and from-id the setters last stored. Set those two values before
 * the view can be tapped so that each click report carries them.
 */
package com.smart.system.advertisement;

import android.content.Context;
import android.graphics.Outline;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.statistics.AdStatistics;

public class AdBaseView extends FrameLayout {

    /**
     * Touch slop in pixels, scaled for screen density. It is read once in the constructor and used
     * as the limit on movement per axis.
     */
    private final float DISTANCE;
    private float mDx;
    private float mDy;

    /**
     * Cleared on each ACTION_DOWN and set once movement passes the slop. It then stays set until
     * the next press, so moving back near the start point does not bring the tap back.
     */
    private boolean mCancelClick;

    protected AdConfig mAdConfigData;
    protected String mFromId;
    private OnMyClickListener mMyClickListener;

    public AdBaseView(Context context) {
        this(context, null);
    }

    public AdBaseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdBaseView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public AdBaseView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        // FrameLayout's four-argument constructor needs API 21 (minSdkVersion is 19); every caller
        // passes defStyleRes 0, which the three-argument one applies.
        super(context, attrs, defStyle);

        ViewConfiguration vc = ViewConfiguration.get(getContext());
        DISTANCE = vc.getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // getAction() keeps the pointer-index bits, so secondary-pointer events do not match these
        // cases. ACTION_CANCEL also falls to default, so a cancelled gesture never reports a
        // click.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDx = ev.getX();
                mDy = ev.getY();
                mCancelClick = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Each axis is checked on its own rather than by straight-line distance. For
                // example, with a slop of 24 and a press at (100,100), a move to (110,130) gives
                // dx 10 and dy 30; 30 exceeds 24, so the tap is cancelled.
                if (Math.abs(ev.getX() - mDx) > DISTANCE || Math.abs(ev.getY() - mDy) > DISTANCE) {
                    mCancelClick = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // This runs before super dispatches the event. The listener and the click report
                // therefore fire even when a child view consumes the same release.
                if (!mCancelClick && mMyClickListener != null) {
                    mMyClickListener.onMyClick(this);
                    AdStatistics.reportAdClicked(getContext(), mAdConfigData, mFromId);
                }
                break;
            default:
                break;
        }
        // Always passing the event on keeps child views receiving touches; this method only
        // watches the gesture.
        return super.dispatchTouchEvent(ev);
    }

    public void setAdConfigData(AdConfig adConfigData) {
        this.mAdConfigData = adConfigData;
    }

    public void setFromId(String mFromId) {
        this.mFromId = mFromId;
    }

    public void setOnMyClickListener(OnMyClickListener listener) {
        this.mMyClickListener = listener;
    }

    /**
     * Empty hook that subclasses can override to release their own resources.
     */
    public void onDestroy() {
    }

    /**
     * 设置圆角
     */
    @Deprecated
    public void setClipViewCornerRadius(final int radius) {
        // Outline clipping needs API 21, so below that the call does nothing; a radius of zero or
        // less also leaves the view unchanged.
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }
        if (radius <= 0) {
            return;
        }

        // The outline reads the view's current size each time it is asked for. The rounded corners
        // therefore follow later size changes.
        this.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }

        });
        this.setClipToOutline(true);
    }

    @Deprecated
    public void setScale(float scale) {
        // Both axes use the same factor and scale around the view's pivot, which is its centre
        // unless a pivot has been set.
        setScaleX(scale);
        setScaleY(scale);
    }

    public interface OnMyClickListener {
        void onMyClick(View view);
    }
}
