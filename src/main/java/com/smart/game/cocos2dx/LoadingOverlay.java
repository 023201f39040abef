/*
 * A single shared overlay view. getInstance builds it once, show attaches it to a parent and hide
 * detaches it. Being attached to some parent is its only state, and isShowing reports that.
 */
package com.smart.game.cocos2dx;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.smart.game.hulumanor.R;

/**
 * A dimmed layer with a spinner, laid over the game while an ad or a WeChat request is under way.
 * It takes the taps, so the game below cannot be used meanwhile.
 */
public class LoadingOverlay {
    private static LoadingOverlay instance;
    private final FrameLayout view;

    /**
     * Built with the first caller's context, and the view lives as long as the singleton.
     */
    private LoadingOverlay(Context context) {
        view = new FrameLayout(context);
        view.setBackgroundResource(R.color.loading_overlay_bg);
        view.setClickable(true);
        view.addView(new ProgressBar(context), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * The context from the first call is kept. Later contexts are ignored.
     */
    public static synchronized LoadingOverlay getInstance(Context context) {
        if (instance == null) {
            instance = new LoadingOverlay(context);
        }
        return instance;
    }

    public void show(ViewGroup parent) {
        // Does nothing while the view is attached anywhere, even to a different parent, so call
        // hide first to move it.
        if (view.getParent() == null) {
            parent.addView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void hide() {
        // Detaches the view from whichever parent holds it, so the caller need not know where show
        // put it.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public boolean isShowing() {
        return view.getParent() != null;
    }
}
