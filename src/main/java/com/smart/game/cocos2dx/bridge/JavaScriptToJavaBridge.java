/*
 * Static entry points, with String, int and boolean arguments, that each hand one request to the
 * current CocosGameManager. Two of them, initCocosSuccess and onLoadStart, also mark the Cocos
 * view ready in JsEvaluator, which releases the scripts that class has been holding. Overloads
 * such as shareToWX and checkPermission fill in defaults and funnel into one posting method. The
 * static manager reference, set or cleared by setCocosGameManager, is the only state here. Every
 * entry point returns void, so a caller cannot tell from the call whether a request was carried
 * out.
 */
package com.smart.game.cocos2dx.bridge;

import com.smart.game.cocos2dx.CocosGameManager;
import com.smart.game.task.MainThread;

/**
 * Static entry points that forward to the CocosGameManager given to setCocosGameManager. Each one
 * does nothing while no manager is set. Otherwise it defers the manager call through
 * MainThread.post, with its arguments captured as finals.
 */
public class JavaScriptToJavaBridge {

    /**
     * Checked when an entry point is called; the posted runnable reads the field once more when it
     * runs and does nothing if the manager was cleared in between.
     */
    private static CocosGameManager sCocosGameManager;

    /**
     * The seed is passed unchanged to sendWeChatAuth and is not checked here.
     */
    public static void authFromWeixin(final String seed) {
        if (sCocosGameManager != null) {
            MainThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // Copying the field into a local means the null check and the call use the
                    // same reference, even if setCocosGameManager runs between them.
                    CocosGameManager manager = sCocosGameManager;
                    if (manager != null) {
                        manager.sendWeChatAuth(seed);
                    }
                }
            });
        }
    }

    /**
     * Without a list, a fixed comma-separated string of three Android permission names goes to
     * notifyStringResult together with the flag. This is the same as calling the two-argument
     * overload with that string.
     */
    public static void checkPermission(final boolean check) {
        if (sCocosGameManager != null) {
            MainThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    CocosGameManager manager = sCocosGameManager;
                    if (manager != null) {
                        manager.notifyStringResult(check, "android.permission.READ_PHONE_STATE,android.permission.READ_EXTERNAL_STORAGE,android.permission.WRITE_EXTERNAL_STORAGE");
                    }
                }
            });
        }
    }

    /**
     * permissions is passed as given, null included; its format is left to notifyStringResult.
     */
    public static void checkPermission(final boolean check, final String permissions) {
        if (sCocosGameManager != null) {
            MainThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    CocosGameManager manager = sCocosGameManager;
                    if (manager != null) {
                        manager.notifyStringResult(check, permissions);
                    }
                }
            });
        }
    }

    /**
     * Maps to the manager's finishActivity. JsEvaluator's ready flag is not changed here.
     */
    public static void finish() {
        if (sCocosGameManager != null) {
            MainThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    CocosGameManager manager = sCocosGameManager;
                    if (manager != null) {
                        manager.finishActivity();
                    }
                }
            });
        }
    }

    /**
     * Takes no arguments, so it acts on whatever banner state the manager holds.
     */
    public static void hideBannerAd() {
        if (sCocosGameManager != null) {
            MainThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    CocosGameManager manager = sCocosGameManager;
                    if (manager != null) {
                        manager.hideBannerAd();
                    }
                }
            });
        }
    }

    /**
     * Takes no arguments; hiding is left wholly to the manager's hideFeedAd.
     */
    public static void hideFeedAd() {
        if (sCocosGameManager != null) {
            MainThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    CocosGameManager manager = sCocosGameManager;
                    if (manager != null) {
                        manager.hideFeedAd();
                    }
                }
            });
        }
    }

    /**
     * The ready flag is set inside the posted runnable, before the manager check, so JsEvaluator's
     * waiting scripts are released even if the manager was cleared after the post. It then calls
     * onLoadEnd, the same manager method the onLoadEnd entry point uses.
     */
    public static void initCocosSuccess() {
        if (sCocosGameManager != null) {
            MainThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    JsEvaluator.setViewReady(true);
                    CocosGameManager manager = sCocosGameManager;
                    if (manager != null) {
                        manager.onLoadEnd();
                    }
                }
            });
        }
    }

    /**
     * Maps to the manager's showLogin; no JavaScript logout script is queued from here.
     */
    public static void logout() {
        if (sCocosGameManager != null) {
            MainThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    CocosGameManager manager = sCocosGameManager;
                    if (manager != null) {
                        manager.showLogin();
                    }
                }
            });
        }
    }

    /**
     * The one-argument form goes to logSimple and the two-argument form to logStat, so the
     * overload chosen decides which manager method records the event.
     */
    public static void onEvent(final String event) {
        if (sCocosGameManager != null) {
            MainThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    CocosGameManager manager = sCocosGameManager;
                    if (manager != null) {
                        manager.logSimple(event);
                    }
                }
            });
        }
    }

    public static void onEvent(final String event, final String message) {
        if (sCocosGameManager != null) {
            MainThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    CocosGameManager manager = sCocosGameManager;
                    if (manager != null) {
                        manager.logStat(event, message);
                    }
                }
            });
        }
    }

    /**
     * elems reaches logStatWithDetail as a single string. Any splitting of it happens in the
     * manager.
     */
    public static void onEventMap(final String event, final String elems) {
        if (sCocosGameManager != null) {
            MainThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    CocosGameManager manager = sCocosGameManager;
                    if (manager != null) {
                        manager.logStatWithDetail(event, elems);
                    }
                }
            });
        }
    }

    /**
     * The int value is passed with the event and message to logEvent, unchanged.
     */
    public static void onEventValue(final String event, final String message, final int value) {
        if (sCocosGameManager != null) {
            MainThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    CocosGameManager manager = sCocosGameManager;
                    if (manager != null) {
                        manager.logEvent(event, message, value);
                    }
                }
            });
        }
    }

    /**
     * Unlike initCocosSuccess, this does not touch JsEvaluator's ready flag; it only calls
     * onLoadEnd.
     */
    public static void onLoadEnd() {
        if (sCocosGameManager != null) {
            MainThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    CocosGameManager manager = sCocosGameManager;
                    if (manager != null) {
                        manager.onLoadEnd();
                    }
                }
            });
        }
    }

    /**
     * Marks the view ready before calling onLoadStart, so scripts queued in JsEvaluator can run
     * from load start onward.
     */
    public static void onLoadStart() {
        if (sCocosGameManager != null) {
            MainThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    JsEvaluator.setViewReady(true);
                    CocosGameManager manager = sCocosGameManager;
                    if (manager != null) {
                        manager.onLoadStart();
                    }
                }
            });
        }
    }

    /**
     * Both counts pass through unchanged; nothing here checks that size is at most maxSize or that
     * maxSize is above zero.
     */
    public static void onLoading(final int size, final int maxSize) {
        if (sCocosGameManager != null) {
            MainThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    CocosGameManager manager = sCocosGameManager;
                    if (manager != null) {
                        manager.updateProgress(size, maxSize);
                    }
                }
            });
        }
    }

    /**
     * Width, height and the background flag pass unchanged to prepareBannerAd; no bounds are
     * checked here.
     */
    public static void prepareBannerAd(final String appId, final String adId, final int width, final int
            height, final boolean useBackground) {
        if (sCocosGameManager != null) {
            MainThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    CocosGameManager manager = sCocosGameManager;
                    if (manager != null) {
                        manager.prepareBannerAd(appId, adId, width, height, useBackground);
                    }
                }
            });
        }
    }

    /**
     * Same argument order as prepareBannerAd, forwarded to prepareFeedAd.
     */
    public static void prepareFeedAd(final String appId, final String adId, final int width, final int height, final boolean
            useBackground) {
        if (sCocosGameManager != null) {
            MainThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    CocosGameManager manager = sCocosGameManager;
                    if (manager != null) {
                        manager.prepareFeedAd(appId, adId, width, height, useBackground);
                    }
                }
            });
        }
    }

    public static void requestVisitorLogin() {
        if (sCocosGameManager != null) {
            MainThread.getInstance().post(new Runnable() {
                @Override
                public void run() {

                }
            });
        }
    }

    public static void requestWXLogin() {
        if (sCocosGameManager != null) {
            MainThread.getInstance().post(new Runnable() {
                @Override
                public void run() {

                }
            });
        }
    }


    /**
     * Setting null turns every entry point into a no-op. Runnables already posted but not yet run
     * then skip their manager call, though those from initCocosSuccess and onLoadStart still set
     * the ready flag. Setting a different manager sends the pending runnables to the new one.
     */
    public static void setCocosGameManager(CocosGameManager gameManager) {
        sCocosGameManager = gameManager;
    }

    /**
     * Maps to notifyBoolResult with the flag; no window setting is changed in this class.
     */
    public static void setKeepScreenOn(final boolean keepScreenOn) {
        if (sCocosGameManager != null) {
            MainThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    CocosGameManager manager = sCocosGameManager;
                    if (manager != null) {
                        manager.notifyBoolResult(keepScreenOn);
                    }
                }
            });
        }
    }

    /**
     * The text reaches shareText without escaping or checks.
     */
    public static void share(final String text) {
        if (sCocosGameManager != null) {
            MainThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    CocosGameManager manager = sCocosGameManager;
                    if (manager != null) {
                        manager.shareText(text);
                    }
                }
            });
        }
    }

    /**
     * seed and imagePath are passed as given, in that order, to shareImageToWeChat.
     */
    public static void shareImageToWX(final String seed, final String imagePath) {
        if (sCocosGameManager != null) {
            MainThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    CocosGameManager manager = sCocosGameManager;
                    if (manager != null) {
                        manager.shareImageToWeChat(seed, imagePath);
                    }
                }
            });
        }
    }

    /**
     * All seven strings pass through in order. withShareTicket stays a String and is not converted
     * to a boolean here.
     */
    public static void shareMiniProgramToWX(final String seed, final String webPageUrl, final String userName, final String
            path, final String thumbImagePath, final String title, final String withShareTicket) {
        if (sCocosGameManager != null) {
            MainThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    CocosGameManager manager = sCocosGameManager;
                    if (manager != null) {
                        manager.shareMiniProgramToWeChat(seed, webPageUrl, userName, path, thumbImagePath, title, withShareTicket);
                    }
                }
            });
        }
    }

    /**
     * seed and text are passed as given to shareTextToWeChat.
     */
    public static void shareTextToWX(final String seed, final String text) {
        if (sCocosGameManager != null) {
            MainThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    CocosGameManager manager = sCocosGameManager;
                    if (manager != null) {
                        manager.shareTextToWeChat(seed, text);
                    }
                }
            });
        }
    }

    /**
     * Same as shareWebPageToWX with the thumbnail path left null. The argument order seed, webUrl,
     * title, description is kept through all three overloads.
     */
    public static void shareToWX(final String seed, final String webUrl, final String title, final String description) {
        shareWebPageToWX(seed, webUrl, title, description);
    }

    /**
     * Fills in a null thumbnail path and delegates to the five-argument form.
     */
    public static void shareWebPageToWX(final String seed, final String webUrl, final String title, final String description) {
        shareWebPageToWX(seed, webUrl, title, description, null);
    }

    /**
     * thumbImagePath may be null when reached through the shorter overloads.
     */
    public static void shareWebPageToWX(final String seed, final String webUrl, final String title, final String description, final String thumbImagePath) {
        if (sCocosGameManager != null) {
            MainThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    CocosGameManager manager = sCocosGameManager;
                    if (manager != null) {
                        manager.shareWebPageToWeChat(seed, webUrl, title, description, thumbImagePath);
                    }
                }
            });
        }
    }

    /**
     * Placement goes to the manager's showBannerAd, with alignBottom and verticalMargin unchanged.
     */
    public static void showBannerAd(final String appId, final String adId, final int width, final int height, final
    boolean alignBottom, final int verticalMargin, final boolean useBackground) {
        if (sCocosGameManager != null) {
            MainThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    CocosGameManager manager = sCocosGameManager;
                    if (manager != null) {
                        manager.showBannerAd(appId, adId, width, height, alignBottom, verticalMargin, useBackground);
                    }
                }
            });
        }
    }

    /**
     * Placement goes to the manager's showFeedAd, with alignBottom and verticalMargin unchanged.
     */
    public static void showFeedAd(final String appId, final String adId, final int width, final int height, final boolean
            alignBottom, final int verticalMargin, final boolean useBackground) {
        if (sCocosGameManager != null) {
            MainThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    CocosGameManager manager = sCocosGameManager;
                    if (manager != null) {
                        manager.showFeedAd(appId, adId, width, height, alignBottom, verticalMargin, useBackground);
                    }
                }
            });
        }
    }

    /**
     * The entry point's name and the manager method differ: it calls showVideoAd with seed, appId
     * and adId in that order.
     */
    public static void showRewardAd(final String seed, final String appId, final String adId) {
        if (sCocosGameManager != null) {
            MainThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    CocosGameManager manager = sCocosGameManager;
                    if (manager != null) {
                        manager.showVideoAd(seed, appId, adId);
                    }
                }
            });
        }
    }

    /**
     * Maps to the manager's openUrl; the url is not parsed or checked here.
     */
    public static void startBrowser(final String url) {
        if (sCocosGameManager != null) {
            MainThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    CocosGameManager manager = sCocosGameManager;
                    if (manager != null) {
                        manager.openUrl(url);
                    }
                }
            });
        }
    }

    /**
     * The counts pass unchanged to openBrowserWithCoins.
     */
    public static void startBrowserShowJinbi(final String url, final int startSeconds, final int cycleSeconds, final int coinsPerCycle, final int maxCoins) {
        if (sCocosGameManager != null) {
            MainThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    CocosGameManager manager = sCocosGameManager;
                    if (manager != null) {
                        manager.openBrowserWithCoins(url, startSeconds, cycleSeconds, coinsPerCycle, maxCoins);
                    }
                }
            });
        }
    }

    /**
     * Nickname, icon path and the offerLogout flag are passed to openSettings as given.
     */
    public static void startSettingActivity(final String nickName, final String headIconPath, final boolean offerLogout) {
        if (sCocosGameManager != null) {
            MainThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    CocosGameManager manager = sCocosGameManager;
                    if (manager != null) {
                        manager.openSettings(nickName, headIconPath, offerLogout);
                    }
                }
            });
        }
    }

    /**
     * scene is passed as an int to subscribeWeChatMessage; no range is checked.
     */
    public static void subscribeMessageForWeixin(final int scene) {
        if (sCocosGameManager != null) {
            MainThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    CocosGameManager manager = sCocosGameManager;
                    if (manager != null) {
                        manager.subscribeWeChatMessage(scene);
                    }
                }
            });
        }
    }
}
