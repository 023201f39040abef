/*
 * Builds an interstitial-style native ad view with a close button and fills it from an ad data
 * object. The constructor inflates the layout, caches child views, and wires the close button to
 * hide the ad and notify the inherited listener. renderAdUi shows those views again and loads the
 * poster image. bindAdToView registers only the picture area for clicks. The download button label
 * follows the same status mapping as in the feed view.
 */
package com.smart.system.advertisement.nativead.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.smart.system.advertisement.R;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.log.AdLog;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

import java.util.ArrayList;
import java.util.List;

public class NativeInterAdView extends BaseAdView {
    private static final String TAG = "f";
    /**
     * Initialized after the superclass constructor returns but before this constructor's body
     * inflates the layout. find(id) then looks up the children that the inflate adds.
     */
    protected AQuery imageLoader = new AQuery(this);
    private RelativeLayout pictureContainer;
    private NativeAdContainer adContainer;
    private Button downloadButton;
    private ImageButton closeButton;
    private ImageView posterImage;
    private MediaView mediaView;

    public NativeInterAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NativeInterAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public NativeInterAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
       LayoutInflater.from(getContext()).inflate(R.layout.gdt_native_inter_ad, this, true);
        downloadButton = findViewById(R.id.btn_download);
        adContainer = findViewById(R.id.native_ad_container);
        mediaView = findViewById(R.id.gdt_media_view);
        posterImage = findViewById(R.id.img_poster);
        pictureContainer = findViewById(R.id.picture_container);
        closeButton = findViewById(R.id.close_button);
        // Closing hides the container, this button and the download button. Nothing is detached,
        // so a later renderAdUi can show them all again.
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                adContainer.setVisibility(GONE);
                closeButton.setVisibility(GONE);
                downloadButton.setVisibility(GONE);
                // listener is an inherited field and may be unset, so it is checked before the
                // callback.
                if (listener != null)
                    listener.onAdClosed();
            }
        });
    }

    public NativeInterAdView(Context context, AdConfig adConfig, String fromId) {
        // Passes null attributes down the chain. The config and id are stored in inherited fields
        // only after the layout and close handler are set up.
        this(context, (AttributeSet)null);
        this.mAdConfigData = adConfig;
        this.mFromId = fromId;
    }

    @Override
    public void showMediaView() {
        posterImage.setVisibility(GONE);
        mediaView.setVisibility(VISIBLE);
    }

    @Override
    public void bindAdToView(Context context, NativeUnifiedADData nativeUnifiedADData) {
        List<View> clickViews = new ArrayList<>();
        clickViews.add(pictureContainer);
        // Only pictureContainer is registered, so the download button is not handed to the SDK as
        // a click view.
        nativeUnifiedADData.bindAdToView(context, adContainer, null, clickViews);
    }

    @Override
    public void updateDownloadButton(NativeUnifiedADData nativeUnifiedADData) {
        if (!nativeUnifiedADData.isAppAd()) {
            downloadButton.setText("浏览");
        } else {
            int status = nativeUnifiedADData.getAppStatus();
            switch (status) {
                case 0:
                    downloadButton.setText("下载");
                    break;
                case 1:
                    downloadButton.setText("启动");
                    break;
                case 2:
                    downloadButton.setText("更新");
                    break;
                case 4:
                    // Shows the progress number followed by a percent sign, so a progress of 45
                    // gives the label 45%.
                    downloadButton.setText(nativeUnifiedADData.getProgress() + "%");
                    break;
                case 8:
                    downloadButton.setText("安装");
                    break;
                case 16:
                    downloadButton.setText("下载失败，重新下载");
                    break;
                default:
                    downloadButton.setText("浏览");
                    break;
            }
        }
    }

    @Override
    public void renderAdUi(NativeUnifiedADData ad, int adStyle) {
        // Shows again the three views the close handler hides, plus the picture area, so a closed
        // view can render a new ad.
        adContainer.setVisibility(VISIBLE);
        closeButton.setVisibility(VISIBLE);
        downloadButton.setVisibility(VISIBLE);
        pictureContainer.setVisibility(VISIBLE);

        switch (ad.getAdPatternType()) {
            case 1:
            case 2:
                AdLog.debug(TAG, "renderAdUi: " + ad.getIconUrl() + "title=" + ad.getTitle() + "....desc=" + ad.getDesc());
                AdLog.debug(TAG, "renderAdUi: " + ad.getImgUrl());
                AQuery showPoster = imageLoader.find(R.id.img_poster);
                showPoster.image(ad.getImgUrl(), false, true, 0, 0, new BitmapAjaxCallback() {
                    @Override
                    protected void callback(String url, ImageView view, Bitmap bitmap, AjaxStatus loadInfo) {
                        AdLog.debug(TAG, "renderAdUi callback: " + url);
                        // The bitmap is applied only if the poster is still visible, so a load
                        // that finishes after showMediaView has hidden it is dropped.
                        if (view.getVisibility() == View.VISIBLE) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
                break;
            // Types 3 and 4 only log and fill no image or text. The type 3 log line reads the
            // first list entry, so it needs a non-empty image list.
            case 3:
                AdLog.debug(TAG, "renderAdUi111: " + ad.getImgList().get(0) + "title=" + ad.getTitle() + "....desc=" + ad.getDesc());
                break;
            case 4:
                AdLog.debug(TAG, "renderAdUi222: " + ad.getImgUrl() + "title=" + ad.getTitle() + "....desc=" + ad.getDesc());
                break;
        }
    }

    @Override
    public MediaView getMediaView() {
        return mediaView;
    }
}
