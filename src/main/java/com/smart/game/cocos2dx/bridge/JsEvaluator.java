/*
 * Sends JavaScript calls into the Cocos game and holds them until the Cocos view has been marked
 * ready. Each sender builds a script string, mostly a call on the game's Global object with
 * quoted, escaped strings and bare numbers or booleans, and passes it to enqueue. enqueue runs it
 * as a task that waits on the taskQueue monitor while ready is false, then hands it to the GL
 * surface view's thread. setViewReady changes the flag under the same monitor and wakes the
 * waiting tasks; when sdkReady is set, it also re-sends the app info unless an init-tagged task is
 * still queued.
 */
package com.smart.game.cocos2dx.bridge;

import com.smart.game.config.DebugConfig;
import com.smart.game.task.CancelableTask;
import com.smart.game.task.TaskManager;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class JsEvaluator {
    /**
     * These three fields are written only by initWithAppInfo and are kept so setViewReady can
     * re-send the same values.
     */
    private static int appVersionCode;
    private static String appVersionName;
    private static String userAgent;
    /**
     * Last state given to onNetworkStateChanged. The init script reads it when it runs, not when
     * it is queued, so it reports the latest value.
     */
    private static boolean networkConnected;

    private static TaskManager taskQueue = new TaskManager(1);
    /**
     * Written only under the taskQueue monitor in setViewReady; tasks read it under the same
     * monitor before deciding whether to wait.
     */
    private static volatile boolean ready;
    /**
     * Only gates the re-send in setViewReady; it never holds back a script.
     */
    private static boolean sdkReady;
    /**
     * Tag for the init task, so setViewReady can find a pending one with findByTag and avoid
     * queueing a second.
     */
    private static String initKey = "init";

    /**
     * Both numbers go into the call unquoted, so JavaScript receives them as numbers.
     */
    public static void onJinbiCallback(final int coinAmount, final long browseTime) {
        postTask(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("Global.onJinbiCallback(" + coinAmount
                        + "," + browseTime + ")");
            }
        });
    }

    public static void initWithAppInfo(final int appVersionCode, final String appVersionName, final String userAgent) {
        JsEvaluator.appVersionCode = appVersionCode;
        JsEvaluator.appVersionName = appVersionName;
        JsEvaluator.userAgent = userAgent;
        // In test mode, the test-mode script is queued before the init task.
        if (DebugConfig.isTestMode()) {
            openTestMode();
        }
        enqueue(initKey, new Runnable() {
            @Override
            public void run() {
                // These scripts use the values captured as parameters, while the network flag is
                // read from the static field when the task runs. The version code is an int, so it
                // needs no escaping.
                Cocos2dxJavascriptJavaBridge.evalString("Global.setAppVersionCode('" + appVersionCode + "')");
                Cocos2dxJavascriptJavaBridge.evalString("Global.setAppVersionName('" + escapeJs(appVersionName) + "')");
                Cocos2dxJavascriptJavaBridge.evalString("Global.setUserAgent('" + escapeJs(userAgent) + "')");
                Cocos2dxJavascriptJavaBridge.evalString("Global.onNetworkStateChange("
                        + networkConnected + ")");
                Cocos2dxJavascriptJavaBridge.evalString("Global.initSuccess()");
            }
        });
    }

    public static void openScene(final String sceneId) {
        postTask(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("Global.openScene('" + escapeJs(sceneId) + "')");
            }
        });
    }

    // Blocks the queue thread until the Cocos view is ready, then runs the script on the GL thread
    private static void enqueue(String taskTag, final Runnable runnable) {
        taskQueue.execute(new CancelableTask(taskTag) {
            @Override
            protected void execute() {
                synchronized (taskQueue) {
                    if (ready) {
                        runOnGlThread(runnable);
                    } else {
                        try {
                            // Waits again if woken while the view is still not ready.
                            while (!ready) {
                                taskQueue.wait();
                            }
                            runOnGlThread(runnable);
                        } catch (InterruptedException e) {
                            // A task interrupted while waiting prints the exception and drops its
                            // script.
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    public static void transformOldData(final String beforeVersion, final String transformListString) {
        postTask(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("Global.transformOldData('" + escapeJs(beforeVersion) + "','" + escapeJs(transformListString) + "')");
            }
        });
    }

    public static void setSdkReady(boolean sdkReady) {
        JsEvaluator.sdkReady = sdkReady;
    }

    public static void onShareToWXCallback(final boolean success, final String seed) {
        postTask(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("Global.onShareToWXCallback(" + success + ",'" + escapeJs(seed) + "')");
            }
        });
    }

    public static void onSubscribeMessageCallback(final boolean success, final String openId, final int scene) {
        postTask(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("Global.onSubscribeMessageCallback(" + success + ",'" + escapeJs(openId) + "'," + scene + ")");
            }
        });
    }

    public static void onAuthFromWXCallback(final boolean success, final String seed, final String codeOrError) {
        postTask(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("Global.onAuthFromWXCallback(" + success + ",'" + escapeJs(seed) + "','" + escapeJs(codeOrError) + "')");
            }
        });
    }

    public static boolean isSdkReady() {
        return sdkReady;
    }

    public static void refreshGame() {
        postTask(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("Global.refresh()");
            }
        });
    }

    /**
     * Passes a null tag, unlike the init task.
     */
    private static void postTask(Runnable runnable) {
        enqueue(null, runnable);
    }


    public static void evalScript(final String script) {
        postTask(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
    }

    /**
     * Setting false makes tasks that reach the check afterwards wait again; scripts already handed
     * to the GL thread still run.
     */
    public static void setViewReady(boolean ready) {
        synchronized (taskQueue) {
            JsEvaluator.ready = ready;
            // Re-send the app info if no init task is pending
            if (isSdkReady()) {
                if (taskQueue.findByTag(initKey) == null) {
                    initWithAppInfo(appVersionCode, appVersionName, userAgent);
                }
            }
            // Wakes every waiting task. Each rechecks ready in its while loop, so after a call
            // with false they go back to waiting.
            taskQueue.notifyAll();
        }
    }

    public static void onRewardAdCallback(final boolean rewarded, final String seed) {
        postTask(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("Global.onRewardAdCallback(" + rewarded + ",'" + escapeJs(seed) + "')");
            }
        });
    }

    public static void logout() {
        postTask(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("Global.logout()");
            }
        });
    }

    /**
     * queueEvent runs the runnable later on the GL rendering thread, where evalString is called.
     * The queue task returns without waiting for the script to run.
     */
    private static void runOnGlThread(final Runnable runnable) {
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                runnable.run();
            }
        });
    }

    public static void onNetworkStateChanged(final boolean connected) {
        networkConnected = connected;
        postTask(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("Global.onNetworkStateChange(" + connected + ")");
            }
        });
    }

    public static void openTestMode() {
        postTask(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("Global.openTestMode()");
            }
        });
    }

    // Escapes a value placed inside a single-quoted JavaScript string literal
    private static String escapeJs(String value) {
        // A null becomes the text null, so inside the quotes JavaScript receives the string
        // 'null', not a null value.
        if (value == null) {
            return "null";
        }
        // Backslashes are doubled first so the backslashes added by the later replacements are not
        // doubled again; for example, it's becomes it\'s and a\b becomes a\\b.
        return value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }
}
