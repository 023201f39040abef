/*
 * Stand-in for the TT (Pangle) ad SDK, which no registry serves: only the members the app calls.
 * It loads a plain placeholder ad (no network) and answers on the main thread; see PlaceholderAds.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The ads the stand-in hands out. Each is a solid coloured view with the word AD and the slot's code
 * id; a tap on it is the ad's click. Its "SKIP" child (tag "skip", splash and reward) and "×" child
 * (tag "close", once a dislike callback or dialog is set; the reward ad's closes it) fire the skip,
 * dislike and close callbacks, so tests can drive them with performClick. An empty code id is a load
 * error. Every callback is posted to the main thread.
 */
final class PlaceholderAds {
    static final int ERROR_NO_CODE_ID = -1;
    static final int INTERACTION_BROWSER = 3;
    static final int IMAGE_MODE_LARGE = 3;
    static final long SPLASH_SHOW_MS = 5000;
    static final long REWARD_VIDEO_MS = 15000;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private PlaceholderAds() {
    }

    static void post(Runnable task) {
        MAIN.post(task);
    }

    /**
     * A full-width block in the given colour, with "AD" and the code id in the middle.
     */
    static FrameLayout placeholder(Context context, String codeId, int color, int height) {
        FrameLayout view = new FrameLayout(context);
        view.setBackgroundColor(color);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        TextView text = new TextView(context);
        text.setText("AD\n" + codeId);
        text.setTextColor(Color.WHITE);
        text.setTextSize(20);
        text.setGravity(Gravity.CENTER);
        view.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * A small labelled button in the top right corner of the placeholder.
     */
    static View addCorner(FrameLayout placeholder, String label, String tag, View.OnClickListener onClick) {
        TextView button = new TextView(placeholder.getContext());
        button.setText(label);
        button.setTag(tag);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(Color.DKGRAY);
        button.setPadding(16, 8, 16, 8);
        button.setOnClickListener(onClick);
        placeholder.addView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return button;
    }

    static boolean isEmpty(String codeId) {
        return codeId == null || codeId.length() == 0;
    }

    static final class AdNative implements TTAdNative {
        private final Context context;

        AdNative(Context context) {
            this.context = context;
        }

        private int count(AdSlot slot) {
            return Math.max(1, slot.adCount);
        }

        /** The slot's native ads (at least one): what native and feed loads hand over. */
        private List<TTFeedAd> nativeAds(AdSlot slot) {
            List<TTFeedAd> ads = new ArrayList<>();
            for (int i = 0; i < count(slot); i++) {
                ads.add(new NativeAd(slot.codeId));
            }
            return ads;
        }

        @Override
        public void loadBannerAd(final AdSlot slot, final BannerAdListener listener) {
            // No network request is made here, while the real SDK fetches each ad from its
            // servers.
            post(new Runnable() {
                @Override
                public void run() {
                    if (isEmpty(slot.codeId)) {
                        listener.onError(ERROR_NO_CODE_ID, "code id is empty");
                    } else {
                        listener.onBannerAdLoad(new BannerAd(context, slot.codeId));
                    }
                }
            });
        }

        @Override
        public void loadSplashAd(final AdSlot slot, final SplashAdListener listener, int timeout) {
            // timeout is ignored because the answer is posted at once, while the real SDK reports
            // a timeout when loading takes longer.
            post(new Runnable() {
                @Override
                public void run() {
                    if (isEmpty(slot.codeId)) {
                        listener.onError(ERROR_NO_CODE_ID, "code id is empty");
                    } else {
                        listener.onSplashAdLoad(new SplashAd(context, slot.codeId));
                    }
                }
            });
        }

        @Override
        public void loadNativeAd(final AdSlot slot, final NativeAdListener listener) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (isEmpty(slot.codeId)) {
                        listener.onError(ERROR_NO_CODE_ID, "code id is empty");
                        return;
                    }
                    listener.onNativeAdLoad(new ArrayList<TTNativeAd>(nativeAds(slot)));
                }
            });
        }

        @Override
        public void loadNativeExpressAd(final AdSlot slot, final NativeExpressAdListener listener) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (isEmpty(slot.codeId)) {
                        listener.onError(ERROR_NO_CODE_ID, "code id is empty");
                        return;
                    }
                    List<TTNativeExpressAd> ads = new ArrayList<>();
                    for (int i = 0; i < count(slot); i++) {
                        ads.add(new ExpressAd(context, slot.codeId));
                    }
                    listener.onNativeExpressAdLoad(ads);
                }
            });
        }

        @Override
        public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
            loadNativeExpressAd(slot, listener);
        }

        @Override
        public void loadFeedAd(final AdSlot slot, final FeedAdListener listener) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (isEmpty(slot.codeId)) {
                        listener.onError(ERROR_NO_CODE_ID, "code id is empty");
                        return;
                    }
                    listener.onFeedAdLoad(nativeAds(slot));
                }
            });
        }

        @Override
        public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (isEmpty(slot.codeId)) {
                        listener.onError(ERROR_NO_CODE_ID, "code id is empty");
                        return;
                    }
                    listener.onRewardVideoAdLoad(new RewardAd(slot.codeId));
                    // Cached follows load at once here, while the real SDK reports it only after
                    // the video file has downloaded.
                    listener.onRewardVideoCached();
                }
            });
        }
    }

    static final class BannerAd implements TTBannerAd {
        private final FrameLayout view;
        private AdInteractionListener listener;

        BannerAd(Context context, String codeId) {
            view = placeholder(context, codeId, Color.rgb(0x1E, 0x6F, 0xD9), 150);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAdClicked(v, INTERACTION_BROWSER);
                    }
                }
            });
        }

        @Override
        public View getBannerView() {
            return view;
        }

        /**
         * Empty here, while the real banner rotates its ads at this interval.
         */
        @Override
        public void setSlideIntervalTime(int intervalMs) {
        }

        @Override
        public void setBannerInteractionListener(AdInteractionListener l) {
            listener = l;
            // Shown is reported as soon as the listener is set, whether or not the view is on
            // screen, while the real SDK waits until the ad is visible.
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdShow(view, INTERACTION_BROWSER);
                    }
                }
            });
        }

        /**
         * Empty here, as are the other download listeners, while the real SDK reports app-download
         * progress through them.
         */
        @Override
        public void setDownloadListener(TTAppDownloadListener l) {
        }

        /**
         * A tap on × reports the first option at once, while the real SDK first shows its dislike
         * dialog for the user to pick a reason.
         */
        @Override
        public void setShowDislikeIcon(final TTAdDislike.DislikeInteractionCallback callback) {
            addCorner(view, "×", "close", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onSelected(0, "dislike");
                }
            });
        }
    }

    static final class SplashAd implements TTSplashAd {
        private final FrameLayout view;
        private AdInteractionListener listener;
        private final Runnable timeOver = new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdTimeOver();
                }
            }
        };

        SplashAd(Context context, String codeId) {
            view = placeholder(context, codeId, Color.rgb(0xE0, 0x7B, 0x10), ViewGroup.LayoutParams.MATCH_PARENT);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAdClicked(v, INTERACTION_BROWSER);
                    }
                }
            });
            addCorner(view, "SKIP", "skip", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MAIN.removeCallbacks(timeOver);
                    if (listener != null) {
                        listener.onAdSkip();
                    }
                }
            });
        }

        @Override
        public View getSplashView() {
            return view;
        }

        /**
         * The ad counts as shown at once and its time is over after SPLASH_SHOW_MS, unless skipped.
         */
        @Override
        public void setSplashInteractionListener(AdInteractionListener l) {
            listener = l;
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdShow(view, INTERACTION_BROWSER);
                    }
                }
            });
            MAIN.postDelayed(timeOver, SPLASH_SHOW_MS);
        }
    }

    /**
     * Native and feed ads are data the app lays out itself; their image is not valid (no network),
     * so the app's own placeholder image stays.
     */
    static final class NativeAd implements TTFeedAd {
        private final String codeId;

        NativeAd(String codeId) {
            this.codeId = codeId;
        }

        @Override
        public String getTitle() {
            return "AD " + codeId;
        }

        @Override
        public List<TTImage> getImageList() {
            return Collections.singletonList(new TTImage(null));
        }

        @Override
        public TTImage getIcon() {
            return new TTImage(null);
        }

        @Override
        public int getInteractionType() {
            // Always the browser type here, while the real ad reports its own type, such as an app
            // download.
            return INTERACTION_BROWSER;
        }

        /**
         * Empty here, while the real ad uses the activity for its download dialogs.
         */
        @Override
        public void setActivityForDownloadApp(Activity activity) {
        }

        @Override
        public void setDownloadListener(TTAppDownloadListener listener) {
        }

        /**
         * The dislike view is left to the app, which sets its own click listener on it.
         */
        @Override
        public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                               View dislikeView, AdInteractionListener listener) {
            registerViewForInteraction(container, clickViews, creativeViews, listener);
        }

        /**
         * A view in both lists counts as a creative click.
         */
        @Override
        public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                               final AdInteractionListener listener) {
            for (View v : clickViews) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onAdClicked(view, NativeAd.this);
                    }
                });
            }
            for (View v : creativeViews) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onAdCreativeClick(view, NativeAd.this);
                    }
                });
            }
            // Shown is posted right after registration, while the real SDK waits until the
            // registered views are visible on screen.
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdShow(NativeAd.this);
                }
            });
        }
    }

    static final class ExpressAd implements TTNativeExpressAd {
        private final FrameLayout view;
        private ExpressAdInteractionListener listener;
        private View closeButton;

        ExpressAd(Context context, String codeId) {
            view = placeholder(context, codeId, Color.rgb(0x2E, 0x9E, 0x4F), 300);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAdClicked(v, INTERACTION_BROWSER);
                    }
                }
            });
        }

        private void setClose(View.OnClickListener onClick) {
            if (closeButton == null) {
                closeButton = addCorner(view, "×", "close", onClick);
            } else {
                closeButton.setOnClickListener(onClick);
            }
        }

        @Override
        public void setExpressInteractionListener(ExpressAdInteractionListener l) {
            listener = l;
        }

        /**
         * As with the banner, a tap reports the first option and no dialog opens.
         */
        @Override
        public void setDislikeCallback(Activity activity, final TTAdDislike.DislikeInteractionCallback callback) {
            setClose(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onSelected(0, "dislike");
                }
            });
        }

        @Override
        public void setDislikeDialog(final TTDislikeDialogAbstract dialog) {
            setClose(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.show();
                }
            });
        }

        @Override
        public void setDownloadListener(TTAppDownloadListener l) {
        }

        @Override
        public int getInteractionType() {
            return INTERACTION_BROWSER;
        }

        /**
         * Rendering always succeeds; the ad is then shown.
         */
        @Override
        public void render() {
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onRenderSuccess(view, view.getLayoutParams().width, view.getLayoutParams().height);
                        listener.onAdShow(view, INTERACTION_BROWSER);
                    }
                }
            });
        }

        @Override
        public void destroy() {
            // Here this only drops the listener, while the real ad also releases its view and
            // resources.
            listener = null;
        }

        @Override
        public List<FilterWord> getFilterWords() {
            // One fixed word here, while the real ad gives the dislike reasons that came with it.
            return Collections.singletonList(new FilterWord("dislike"));
        }

        @Override
        public int getImageMode() {
            return IMAGE_MODE_LARGE;
        }

        @Override
        public View getExpressAdView() {
            return view;
        }
    }

    /**
     * Showing puts a full-screen placeholder over the activity's content and plays the "video" for
     * REWARD_VIDEO_MS: then it is complete and the reward granted. Its "SKIP" child (tag "skip") ends
     * the video before that, without a reward; its "×" child (tag "close") removes it and closes the ad.
     */
    static final class RewardAd implements TTRewardVideoAd {
        private final String codeId;
        private RewardAdInteractionListener listener;

        RewardAd(String codeId) {
            this.codeId = codeId;
        }

        @Override
        public int getRewardVideoAdType() {
            return 0;
        }

        @Override
        public void setRewardAdInteractionListener(RewardAdInteractionListener l) {
            listener = l;
        }

        @Override
        public void setDownloadListener(TTAppDownloadListener l) {
        }

        @Override
        public void showRewardVideoAd(final Activity activity) {
            // The ad is laid over the given activity's content here, while the real SDK opens its
            // own full-screen activity.
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener == null) {
                        return;
                    }
                    final ViewGroup content = activity.findViewById(android.R.id.content);
                    final FrameLayout view = placeholder(activity, codeId, Color.rgb(0x8E, 0x3B, 0xC9),
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onAdVideoBarClick();
                        }
                    });
                    final View skip = addCorner(view, "SKIP", "skip", null);
                    ((FrameLayout.LayoutParams) skip.getLayoutParams()).gravity = Gravity.TOP | Gravity.START;
                    final Runnable videoEnd = new Runnable() {
                        @Override
                        public void run() {
                            skip.setVisibility(View.GONE);
                            listener.onVideoComplete();
                            // The reward here is always verified with amount 1 and the name
                            // reward, while the real SDK reports the reward set for the slot and
                            // whether it was verified.
                            listener.onRewardVerify(true, 1, "reward", 0, "");
                        }
                    };
                    skip.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MAIN.removeCallbacks(videoEnd);
                            skip.setVisibility(View.GONE);
                            listener.onSkippedVideo();
                        }
                    });
                    addCorner(view, "×", "close", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MAIN.removeCallbacks(videoEnd);
                            content.removeView(view);
                            listener.onAdClose();
                        }
                    });
                    content.addView(view);
                    listener.onAdShow();
                    MAIN.postDelayed(videoEnd, REWARD_VIDEO_MS);
                }
            });
        }
    }
}
