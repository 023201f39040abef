/*
 * A template for GDT self-rendered views. The loader first calls setAdData to store the style,
 * then bindAdView, which runs the subclass hooks in a fixed order, then updateAdStatus as the
 * download state changes. A close inside the view goes through the listener field, which wraps the
 * loader's ButtonClickInterface.
 */
package com.smart.system.advertisement.nativead.view;

import android.content.Context;
import android.util.AttributeSet;

import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.smart.system.advertisement.AdBaseView;

/**
 * Base of the GDT self-rendered views: setAdData keeps the ad's style, bindAdView binds the ad to
 * the view and renders it in that style, updateAdStatus refreshes the download button. A close in the
 * view reaches the ButtonClickInterface set by the loader.
 */
public abstract class BaseAdView extends AdBaseView {
    /**
     * Stays null until setButtonClickInterface is called.
     */
    protected AdCloseListener listener;
    protected int adStyle;

    public BaseAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The interface is only wrapped here. A null buttonClickInterface is accepted, but it throws
     * when the close fires, not now.
     */
    public void setButtonClickInterface(final ButtonClickInterface buttonClickInterface) {
        listener = new AdCloseListener() {
            @Override
            public void onAdClosed() {
                buttonClickInterface.onClick();
            }
        };
    }

    /**
     * Only the style is kept, and adData is ignored. If this is skipped, adStyle stays 0 and
     * renderAdUi gets 0.
     */
    public void setAdData(NativeUnifiedADData adData, int adStyle) {
        this.adStyle = adStyle;
    }

    public void bindAdView(Context context, NativeUnifiedADData adData) {
        // Binding runs before rendering, and rendering uses the style saved by the last setAdData
        // call.
        bindAdToView(context, adData);
        renderAdUi(adData, adStyle);
    }

    public void updateAdStatus(NativeUnifiedADData adData) {
        updateDownloadButton(adData);
    }

    public abstract void showMediaView();

    public abstract void bindAdToView(Context context, NativeUnifiedADData adData);

    public abstract void updateDownloadButton(NativeUnifiedADData adData);

    public abstract void renderAdUi(NativeUnifiedADData adData, int adStyle);

    public abstract MediaView getMediaView();

    public interface ButtonClickInterface {
        void onClick();
    }

    public interface AdCloseListener {
        void onAdClosed();
    }
}
