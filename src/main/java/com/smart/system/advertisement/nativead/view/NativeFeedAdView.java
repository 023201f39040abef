/*
 * Builds a feed-style native ad view from a fixed layout, themed dark or light once at
 * construction, and fills it from an ad data object. The constructor inflates the layout and
 * caches its child views. Callers bind the ad with bindAdToView, refresh the button label with
 * updateDownloadButton as app status changes, and call renderAdUi to fill images and text.
 * showMediaView swaps the poster for the media view. Images load asynchronously through the AQuery
 * instance, which looks up children of this view by id.
 */
package com.smart.system.advertisement.nativead.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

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

public class NativeFeedAdView extends BaseAdView {
    private static final String TAG = "e";
    private ViewGroup adInfoContainer;
    private NativeAdContainer adContainer;
    private FrameLayout customContainer;
    private Button downloadButton;
    private TextView descText;
    private ViewGroup threeImgContainer;
    private TextView threeImgDesc;
    /**
     * Built on this view, so find(id) resolves ids among the inflated children; it is protected,
     * so subclasses can use the same loader.
     */
    protected AQuery imageLoader;
    private ImageView posterImage;
    private MediaView mediaView;
    private boolean darkTheme = false;

    public NativeFeedAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, boolean isBlackTheme) {
        super(context, attrs, defStyleAttr, defStyleRes);
        darkTheme = isBlackTheme;
        this.imageLoader = new AQuery(this);
        LayoutInflater.from(getContext()).inflate(R.layout.gdt_native_feed_ad, this, true);
        downloadButton = findViewById(R.id.btn_download);
        adContainer = findViewById(R.id.native_ad_container);
        customContainer = findViewById(R.id.custom_container);
        mediaView = findViewById(R.id.gdt_media_view);
        posterImage = findViewById(R.id.img_poster);
        descText = findViewById(R.id.text_desc);
        threeImgDesc = findViewById(R.id.native_3img_desc);
        threeImgContainer = findViewById(R.id.native_3img_ad_container);
        adInfoContainer = findViewById(R.id.ad_info_container);
        // Theme colors are applied only here, so a view needs to be built again to change its
        // theme.
        if (darkTheme) {
            downloadButton.setBackgroundResource(R.drawable.btn_bg_download_dark);
            downloadButton.setTextColor(context.getResources().getColor(R.color.blackThemefeedDescribColor));
            descText.setTextColor(context.getResources().getColor(R.color.blackThemefeedDescribColor));
            threeImgDesc.setTextColor(context.getResources().getColor(R.color.blackThemefeedDescribColor));
            adContainer.setBackgroundColor(context.getResources().getColor(R.color.blackThemefeedCreateBgColorBlack));
            mediaView.setBackgroundColor(context.getResources().getColor(R.color.blackThemefeedMediaViewBgColor));
        } else {
            downloadButton.setBackgroundResource(R.drawable.btn_bg_download_light);
            downloadButton.setTextColor(context.getResources().getColor(R.color.feedDescribColorBlack));
            descText.setTextColor(context.getResources().getColor(R.color.feedDescribColorBlack));
            threeImgDesc.setTextColor(context.getResources().getColor(R.color.feedDescribColorBlack));
            adContainer.setBackgroundColor(context.getResources().getColor(R.color.blackThemefeedDescribColor));
            mediaView.setBackgroundColor(context.getResources().getColor(R.color.feedMediaViewBgColor));
        }
    }

    public NativeFeedAdView(Context context, AttributeSet attrs, int defStyleAttr, boolean isBlackTheme) {
        this(context, attrs, defStyleAttr, 0, isBlackTheme);
    }

    public NativeFeedAdView(Context context, AttributeSet attrs, boolean isBlackTheme) {
        this(context, attrs, 0, isBlackTheme);
    }

    /**
     * Passes null attributes down the chain. The config and id go into fields inherited from
     * BaseAdView and are set only after the layout has been inflated and themed.
     */
    public NativeFeedAdView(Context context, AdConfig adConfig, String fromId, boolean isBlackTheme) {
        this(context, (AttributeSet) null, isBlackTheme);
        this.mAdConfigData = adConfig;
        this.mFromId = fromId;
    }

    // Style 9 hides the download button and the ad info area
    private boolean isSpecialStyle(int adStyle) {
        return adStyle == 9;
    }

    @Override
    public void showMediaView() {
        posterImage.setVisibility(GONE);
        mediaView.setVisibility(VISIBLE);
    }

    @Override
    public void bindAdToView(Context context, NativeUnifiedADData nativeUnifiedADData) {
        List<View> clickViews = new ArrayList<>();
        clickViews.add(customContainer);
        clickViews.add(downloadButton);
        // customContainer and downloadButton are the views registered for clicks, adContainer is
        // the root handed to the SDK, and the third argument is left null.
        nativeUnifiedADData.bindAdToView(context, adContainer, null, clickViews);
    }

    @Override
    public void updateDownloadButton(NativeUnifiedADData nativeUnifiedADData) {
        // Non-app ads get the same label as app statuses that match no case below.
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
                    // Shows the SDK progress number followed by a percent sign, so a progress of
                    // 45 gives the label 45%.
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
        // The adStyle argument only decides whether the download button and ad info area show.
        // The content layout below follows ad.getAdPatternType() instead, so the two values can
        // differ.
        adContainer.setVisibility(VISIBLE);
        if (isSpecialStyle(adStyle)) {
            downloadButton.setVisibility(GONE);
            adInfoContainer.setVisibility(GONE);
        } else {
            downloadButton.setVisibility(VISIBLE);
            adInfoContainer.setVisibility(VISIBLE);
        }

        // The pattern type comes from the ad data, not from adStyle, and alone picks which content
        // branch runs.
        final int patternType = ad.getAdPatternType();
        AdLog.debug(TAG, "renderAdUi: patternType = " + patternType);
        // Types other than 1 to 4 fill no content, but the container stays visible. The three-image
        // container shows for type 3 only, also when the view is rendered again for another ad.
        threeImgContainer.setVisibility(GONE);
        switch (patternType) {
            case 1:
            case 2:
                AQuery showPoster = imageLoader.find(R.id.img_poster);
                // Loads the image with memory cache off and file cache on, with 0 for target width
                // and fallback. The callback below replaces AQuery's default way of setting the
                // bitmap.
                showPoster.image(ad.getImgUrl(), false, true, 0, 0, new BitmapAjaxCallback() {
                    @Override
                    protected void callback(String url, ImageView view, Bitmap bitmap, AjaxStatus loadInfo) {
                        AdLog.debug(TAG, String.format("renderAdUi callback iv shown= %b, this shown= %b, url= %s",
                                view.getVisibility() == View.VISIBLE, NativeFeedAdView.this.getVisibility() == View.VISIBLE, url));
                        // The bitmap is applied only while the poster is visible, so if
                        // showMediaView has already hidden it, the loaded image is dropped.
                        if (view.getVisibility() == View.VISIBLE) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
                imageLoader.find(R.id.text_desc).text(ad.getDesc());
                AdLog.debug(TAG, String.format("renderAdUi title= %s, desc= %s, icon= %s, img= %s", ad.getTitle(), ad.getDesc(), ad.getIconUrl(), ad.getImgUrl()));
                break;
            case 3:
                threeImgContainer.setVisibility(VISIBLE);
                // Needs at least three entries in the image list. get throws
                // IndexOutOfBoundsException for a shorter list, before the description is set.
                imageLoader.find(R.id.img_1).image(ad.getImgList().get(0), false, true);
                imageLoader.find(R.id.img_2).image(ad.getImgList().get(1), false, true);
                imageLoader.find(R.id.img_3).image(ad.getImgList().get(2), false, true);
                imageLoader.find(R.id.native_3img_desc).text(ad.getDesc());
                AdLog.debug(TAG, String.format("renderAdUi111 title= %s, desc= %s, img1= %s, img2= %s, img3= %s",
                        ad.getTitle(), ad.getDesc(), ad.getImgList().get(0), ad.getImgList().get(1), ad.getImgList().get(2)));
                break;
            case 4:
                AQuery showPoster1 = imageLoader.find(R.id.img_poster);
                // Clears the poster so that a bitmap left from an earlier render of type 1 or 2 no
                // longer shows.
                showPoster1.clear();
                imageLoader.find(R.id.text_desc).text(ad.getDesc());
                AdLog.debug(TAG, String.format("renderAdUi222 title= %s, desc= %s, img= %s", ad.getTitle(), ad.getDesc(), ad.getImgUrl()));
                break;
        }
    }

    @Override
    public MediaView getMediaView() {
        // Returns the same MediaView that showMediaView makes visible and that the theme branch
        // colored.
        return mediaView;
    }
}
