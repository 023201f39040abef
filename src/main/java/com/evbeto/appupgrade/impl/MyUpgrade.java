/*
 * Drives an app self-upgrade on top of the AppUpgrade SDK: a version check, an optional download,
 * then a silent or manual install, all shown through one UpgradeDialog whose State tracks each
 * phase. init must run first with an Activity, which registers for network changes. checVersion
 * then starts the check on the main thread, and its callback either opens the dialog or, after a
 * recorded fire-out, downloads straight away. Download and install callbacks move the dialog
 * between DOWNLOAD, PAUSE, INSTALL and the error states, and Yes clicks are routed by the dialog's
 * current state. The singleton holds the context, version info, dialog and download handle that
 * all these paths share.
 */
package com.evbeto.appupgrade.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;

import com.evbeto.appupgrade.sdk.AppUpgrade;
import com.evbeto.appupgrade.sdk.IAppUpgrade;
import com.evbeto.appupgrade.sdk.IDownloadManager;
import com.evbeto.appupgrade.sdk.IVersionInfo;
import com.evbeto.appupgrade.sdk.R;
import com.evbeto.appupgrade.sdk.logic.CheckManager;
import com.evbeto.appupgrade.sdk.logic.DownloadManager;
import com.evbeto.appupgrade.sdk.logic.InstallManager;
import com.evbeto.appupgrade.sdk.utils.Log;

import java.io.File;

/**
 * Implements NetworkStateListener so that onNetworkStateChange can switch the dialog between
 * DOWNLOAD and PAUSE.
 */
public class MyUpgrade implements NetworkStateListener {
    private static final String TAG = "MyUpgrade";

    /**
     * Bracket pair placed around the version number in the title; setMyTitle also searches for
     * them to find where the red span starts and ends.
     */
    private static final String SIGN_FRONT = "【";
    private static final String SIGN_BACK = "】";

    /**
     * Request code used for the manual install screen, both through InstallManager and by the
     * fallback ACTION_VIEW intent.
     */
    private static final int INSTALL_REQUEST_CODE = 1010;

    /**
     * Appended to the package name to form the FileProvider authority for the APK URI on Android N
     * and later.
     */
    private static final String MY_AUTHORITY = ".com.myappupgrade.sdk.provider";

    /**
     * Set by init and cleared by unInit; checVersion does nothing while it is false.
     */
    private boolean mInit;

    private IVersionInfo mNewVersionInfo;
    private IAppUpgrade mAppUpgrade;

    /**
     * Holds the Activity given to init; installApp(false) casts it back to Activity, so it has to
     * stay an Activity.
     */
    private Context mContext;

    /**
     * This flag, mIsIgnore and mChannel are copied into every check request, so the setters must
     * run before checVersion for a value to apply.
     */
    private boolean mIsIncUpgrade = false;

    private boolean mIsIgnore = true;

    private String mChannel = "";

    /**
     * The dialog for the current upgrade; each opened dialog replaces it, and every dialog update
     * below is skipped while it is null.
     */
    private UpgradeDialog myDialog;

    /**
     * Becomes true when a download fails with code 3007 and is reset by unInit; together with a
     * showing dialog it turns the next found version into a direct download.
     */
    private boolean mIsPatchFireOut = false;

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and the
     * same object is returned afterwards.
     */
    private static class InstanceHolder {
        private static final MyUpgrade INSTANCE = new MyUpgrade();
    }

    /**
     * Handle from the last downloadApk call, used to pause, restart and read the interrupt reason;
     * it stays null until the first download.
     */
    private IDownloadManager mDownloadManager = null;

    private MyUpgrade() {
    }

    public static MyUpgrade getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 初始化, 注册
     */
    public void init(Activity context) {
        mInit = true;
        mContext = context;

        // Listener and broadcast registration are both undone only by unInit(true).
        NetworkMonitor.getInstance().addListener(this);

        registerReceiver(context);
    }

    /**
     * 反初始化
     */
    public void unInit(boolean unregister) {
        Log.d(TAG, "unInit -> " + "cancelNetListener= " + unregister);
        if (unregister) {
            NetworkMonitor.getInstance().removeListener(this);

            // Without a stored context the early return also skips the resets below, so mInit and
            // mIsPatchFireOut keep their values.
            if (mContext == null) {
                return;
            }

            unregisterReceiver(mContext);
        }
        mIsPatchFireOut = false;

        mInit = false;
    }


    /**
     * 检测版本
     */
    public void checVersion() {
        Log.d(TAG, "checVersion -> " + "start");

        // A check needs init and the main thread; either failure only logs and returns, and no
        // callback fires.
        if (!mInit) {
            Log.d(TAG, "checVersion -> " + "not init");
            return;
        }

        if (Looper.getMainLooper() != Looper.myLooper()) {
            Log.d(TAG, "checVersion -> " + "not main thread");
            return;
        }

        // The SDK handle is created once for the singleton and reused for all later checks,
        // downloads and installs.
        if (mAppUpgrade == null) {
            mAppUpgrade = AppUpgrade.with(mContext, mContext.getPackageName());
            Log.d(TAG, "checVersion -> " + "pkg= " + mContext.getPackageName());
        }

        CheckManager.Request request = new CheckManager.Request();
        request.setIncUpgrade(mIsIncUpgrade)
                .setChannel(mChannel)
                .setIgnore(mIsIgnore)
                .setCallBack(mCheckCallBack);

        // The result comes back through mCheckCallBack.
        mAppUpgrade.checkAppVersion(request);

        Log.d(TAG, "checVersion -> " + "end");
    }

    /**
     * 注册网络变化监听
     */
    private void registerReceiver(Context context) {
        // Registration errors are logged and swallowed, so init still completes.
        try {
            NetworkMonitor.getInstance().registerReceiver(context.getApplicationContext());
        } catch (Exception e) {
            Log.d(TAG, "register receiver error:" + e);
        }
    }


    /**
     * 反注册网络监听
     */
    private void unregisterReceiver(Context context) {
        try {
            NetworkMonitor.getInstance().unregisterReceiver(context.getApplicationContext());
        } catch (Exception e) {
            Log.d(TAG, "unregister receiver error:" + e);
        }
    }

    /**
     * 检测回调
     */
    private CheckManager.CheckCallBack mCheckCallBack = new CheckManager.CheckCallBack() {
        // A found version is read back from mAppUpgrade; the fire-out path takes precedence,
        // otherwise UpgradeHelper derives the initial dialog state from the stored info.
        @Override
        public void onResult(boolean found) {
            if (!found) {
                Log.d(TAG, "Check no new version");
                // The fire-out dialog waits in DOWNLOAD for this check; with nothing to download it
                // closes.
                if (!isNeedShowDialog()) {
                    dismissDialog();
                }
                return;
            }

            if (mAppUpgrade == null) {
                Log.d(TAG, "Check my upgrade null");
                return;
            }
            mNewVersionInfo = mAppUpgrade.getVersionInfo();
            if (mNewVersionInfo == null) {
                Log.d(TAG, "Check version info null");
                return;
            }

            if (dispatchFireOutEvent()) {
                Log.d(TAG, "dispatchFireOutEvent ->");
                return;
            }

            State initState = UpgradeHelper.checkState(mContext, mNewVersionInfo);
            showUpgradeDialog(mNewVersionInfo, initState);
        }

        @Override
        public void onError(int errorCode) {
            // Check errors only update an existing dialog; without one they are just logged.
            Log.d(TAG, "onError errorCode = " + errorCode);
            updateDialog(State.DOWNLOAD_ERROR);
        }
    };

    /**
     * 下载回调
     */
    private DownloadManager.DownloadCallBack mDownloadCallBack = new DownloadManager.DownloadCallBack() {
        // Last reported percent; it starts at -1 so that the first update, even 0, reaches the
        // dialog.
        private int mProgress = -1;

        @Override
        public void onDownloading(int max, int progress) {
            // Percent of max, for example progress 300 of max 1200 gives 0.25 * 100 = 25; the
            // float division keeps the fraction before truncation.
            int curProgress = (int) ((float) progress / max * 100);
            // Only a change in whole percent updates the dialog, so many callbacks within one
            // percent lead to a single setProgress.
            if (curProgress != mProgress) {
                Log.d(TAG, "onDownload progress= " + curProgress);
                if (myDialog != null) {
                    myDialog.setProgress(curProgress);
                }
            }
            mProgress = curProgress;
        }

        @Override
        public void onEvent(DownloadManager.EventType event) {
            Log.d(TAG, "Download EventType= " + event);
            // Other events are only logged; on completion the dialog shows INSTALL and the silent
            // path is tried first.
            if (DownloadManager.EventType.DOWNLOAD_COMPLETE == event) {
                updateDialog(State.INSTALL);
                silentInstallApp();
            }
        }

        @Override
        public void onError(int errorCode) {
            Log.d(TAG, "Download errorCode = " + errorCode);
            // Error codes not matched by any branch are only logged and leave the dialog
            // unchanged.
            if (IAppUpgrade.ERROR_NET_TYPE == errorCode) {
                UpgradeHelper.showToast(mContext, R.string.update_check_net);
                updateDialog(State.PAUSE);
            } else if (3007 == errorCode) {
                UpgradeHelper.showToast(mContext, R.string.update_download_error);
                updateDialog(State.DOWNLOAD_ERROR);

                // This branch records a fire-out, both in memory and through UpgradeHelper.
                // While this dialog stays on screen, a later check downloads directly, and Yes in
                // CHECK or DOWNLOAD_ERROR runs a new check instead of retrying.
                mIsPatchFireOut = true;
                UpgradeHelper.recordFireOutVersion(mContext, mNewVersionInfo);
                UpgradeHelper.recordFireOut(mContext);
            } else if (IAppUpgrade.ERROR_FILE_ERROR == errorCode
                    || IAppUpgrade.ERROR_VERIFY_DOWNLOAD_FILE == errorCode
                    || IAppUpgrade.ERROR_STORAGE_SPACE_NOT_ENOUGH == errorCode) {
                UpgradeHelper.showToast(mContext, R.string.update_download_error);
                updateDialog(State.DOWNLOAD_ERROR);
            } else if (IAppUpgrade.ERROR_NOT_CHECK_COMPLETE == errorCode) {
                // Stored state is reset and the dialog goes back to CHECK, so Yes starts over.
                UpgradeHelper.resetState(mContext);
                updateDialog(State.CHECK);
            }
        }
    };

    /**
     * 安装回调
     */
    private InstallManager.InstallCallBack mInstallCallBack = new InstallManager.InstallCallBack() {
        @Override
        public void onError(int errorCode) {
            Log.d(TAG, "Install errorCode = " + errorCode);

            // When the SDK cannot find the file or sees it as incomplete, install falls back to
            // the ACTION_VIEW intent built in normalInstallApp.
            if (IAppUpgrade.ERROR_INSTALL_FAILED_FILE_NOT_EXIST == errorCode ||
                    IAppUpgrade.ERROR_INSTALL_FAILED_FILE_NOT_DOWNLOAD_COMPLETE == errorCode) {
                normalInstallApp();
            } else if (IAppUpgrade.ERROR_INSTALL_FAILED_INVALID_APK == errorCode) {
                // An invalid APK only resets stored state; the dialog is not changed.
                UpgradeHelper.resetState(mContext);
            } else if (IAppUpgrade.ERROR_INSTALL_FAILED_INSUFFICIENT_STORAGE == errorCode) {
                UpgradeHelper.showToast(mContext, R.string.update_install_space);
            }
        }

        @Override
        public void onResult(boolean success) {
            Log.d(TAG, "Install onResult = " + success);
        }
    };

    private void downloadApp() {
        Log.d(TAG, "downloadApp ->");

        String localPath = UpgradeHelper.getDownloadDir(mContext);
        Log.d(TAG, "downloadPath= " + localPath);

        DownloadManager.Request request = new DownloadManager.Request();
        request.setLocalDirectory(localPath);
        // A file that fails verification is deleted, so a retry fetches it again; the net type
        // value is passed through unchanged.
        request.setDeleFileOnVerifyError(true);
        request.setNetType(3);
        request.setCallBack(mDownloadCallBack);

        // Keeps the handle so that pause, restart and the network listener can reach this
        // download.
        mDownloadManager = mAppUpgrade.downloadApk(request);
    }

    private void installApp(boolean silent) {
        Log.d(TAG, "installApp -> ");

        InstallManager.Request request = new InstallManager.Request();
        request.setCallBack(mInstallCallBack);

        // Silent mode uses the install shield; otherwise the SDK opens the install screen from the
        // Activity with INSTALL_REQUEST_CODE.
        if (silent) {
            request.setInstallShield(true);
        } else {
            request.setStartActivityParams((Activity) mContext, INSTALL_REQUEST_CODE);
        }

        mAppUpgrade.installApk(request);
    }

    private void showUpgradeDialog(IVersionInfo info, State initState) {
        Log.d(TAG, "showUpgradeDialog -> " + "state= " + initState);

        // For ERROR no dialog is built, and myDialog keeps any earlier instance.
        if (initState == State.ERROR) {
            Log.d(TAG, "state error return");
            return;
        }

        // Replaces any earlier dialog without dismissing it. The setters below must run before
        // show, because the dialog applies stored values only in onCreate.
        myDialog = new UpgradeDialog(mContext, R.style.MyDialog, initState);

        setMyTitle(info);
        setMyMessage(info);
        setNeedShowNo(info);

        // Null text lets the dialog choose the Yes label from its initial state.
        myDialog.setYesButton(null, new UpgradeDialog.YesClickListener() {
            @Override
            public void onYesClick(State state) {
                Log.d(TAG, "onYesOnclick -> " + "state= " + state);
                handleYesClick(state);
            }
        });

        myDialog.setNoButton(mContext.getString(R.string.update_later), new UpgradeDialog.NoClickListener() {
            @Override
            public void onNoClick() {
                Log.d(TAG, "onNoClick ->");
                dismissDialog();
            }
        });

        myDialog.show();
    }


    private void updateDialog(State state) {
        if (myDialog != null) {
            myDialog.setState(state);
        }
    }

    private void dismissDialog() {
        if (myDialog != null) {
            myDialog.dismiss();
        }
    }


    private void setMyTitle(IVersionInfo info) {
        if (myDialog == null) {
            return;
        }

        String prefix = mContext.getString(R.string.update_find_new);
        // With a five-character prefix and version 2.1, the text is prefix + 【V2.1】 with 【 at
        // index 5 and 】 at 10; the span runs from 5 to 11, colouring the whole bracketed version
        // red.
        StringBuilder title = new StringBuilder(prefix).append(SIGN_FRONT).append("V").append(info.getNewVersion().getNewVersionNum()).append(SIGN_BACK);

        SpannableString span = new SpannableString(title);

        span.setSpan(new ForegroundColorSpan(Color.RED),
                title.indexOf(SIGN_FRONT),
                title.indexOf(SIGN_BACK) + 1,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        myDialog.setTitleText(span);
    }

    private void setMyMessage(IVersionInfo info) {
        if (myDialog == null) {
            return;
        }

        String releaseNote = info.getNewVersion().getReleaseNote();

        myDialog.setMessageText(releaseNote);
    }


    private void setNeedShowNo(IVersionInfo info) {
        if (myDialog == null) {
            return;
        }

        // Forced upgrades hide the No button, so the dialog cannot be left that way.
        boolean force = info.getNewVersion().isForceMode();
        Log.d(TAG, "isForceMode= " + force);

        myDialog.setNoButtonVisible(!force);
    }

    private boolean isNeedShowDialog() {
        // False only when a dialog is showing and a fire-out was recorded; callers read false as a
        // signal to reuse this dialog and download directly.
        return !(myDialog != null && myDialog.isShowing() && mIsPatchFireOut);
    }

    private boolean dispatchFireOutEvent() {
        if (isNeedShowDialog()) {
            return false;
        }

        Log.d(TAG, "download apk directly ->");
        // The existing dialog switches to the progress view before the download starts; no new
        // dialog is built.
        updateDialog(State.DOWNLOAD);
        downloadApp();
        return true;
    }

    private void handleYesClick(State state) {
        Log.d(TAG, "handleYesClick -> " + "state= " + state);
        switch (state) {
            case DOWNLOAD:
                updateDialog(State.PAUSE);
                pauseDownload();
                dismissDialog();
                break;
            case CHECK:
            case DOWNLOAD_ERROR:
                updateDialog(State.DOWNLOAD);
                // After a fire-out a fresh version check runs rather than the same download. Its
                // callback then downloads directly, because this dialog is still showing, or
                // closes the dialog when no new version is found.
                if (mIsPatchFireOut) {
                    Log.d(TAG, "click check again");
                    checVersion();
                } else {
                    downloadApp();
                }
                break;
            // Resumes through the stored handle; without a handle only the dialog changes.
            case PAUSE:
                updateDialog(State.DOWNLOAD);
                restartDownload();
                break;
            // Both install states open the system install screen instead of trying the silent
            // install again.
            case INSTALL:
            case INSTALL_ERROR:
                installApp(false);
                break;
            default:
                Log.d(TAG, "state error");
                break;
        }
    }


    private void normalInstallApp() {
        Log.d(TAG, "normalInstallApp ->");
        try {
            // Rebuilds the APK path from the version info; any exception while building or
            // launching the intent is printed and ignored.
            String value = UpgradeHelper.getFileName(mContext, mNewVersionInfo);
            Log.d(TAG, "normalInstallApp apkPath= " + value);

            File file = new File(value);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Uri uri;
            // From Android N a file URI cannot be handed to the installer, so a FileProvider
            // content URI with read permission is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + MY_AUTHORITY, file);
            } else {
                uri = Uri.fromFile(file);
            }

            intent.setDataAndType(uri, "application/vnd.android.package-archive");

            // An Activity receives a result under INSTALL_REQUEST_CODE; other contexts only start
            // the installer.
            if (mContext instanceof Activity) {
                ((Activity) mContext).startActivityForResult(intent, INSTALL_REQUEST_CODE);
            } else {
                mContext.startActivity(intent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void silentInstallApp() {
        String apkPath = UpgradeHelper.getFileName(mContext, mNewVersionInfo);
        Log.d(TAG, "silentInstallApp apkPath= " + apkPath);

        // Without silent install support the dialog shows INSTALL_ERROR and the manual install
        // screen opens at once.
        if (!UpgradeHelper.canSilentInstall()) {
            Log.d(TAG, "silentInstallApp manual ->");
            updateDialog(State.INSTALL_ERROR);
            installApp(false);
        } else {
            try {
                UpgradeHelper.showToast(mContext, R.string.update_installing);
                SilentInstaller.install(mContext, apkPath, new SilentInstaller.SilentInstallCallback() {
                    @Override
                    public void onResult(String pkgName, int result) {
                        // A result of 1 counts as success and closes the dialog; any other value
                        // falls back to the manual installer.
                        if (1 == result) {
                            Log.d(TAG, "Silent Install Success");
                            dismissDialog();
                        } else {
                            Log.d(TAG, "Silent Install Failed");
                            updateDialog(State.INSTALL_ERROR);
                            installApp(false);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void pauseDownload() {
        // Pause and restart do nothing before the first downloadApp has set the handle.
        boolean nonNull = mDownloadManager != null;
        Log.d(TAG, "pause -> " + nonNull);
        if (nonNull) {
            mDownloadManager.pause();
        }
    }

    private void restartDownload() {
        boolean nonNull = mDownloadManager != null;
        Log.d(TAG, "restart -> " + nonNull);
        if (nonNull) {
            mDownloadManager.restart();
        }
    }


    /**
     * 用于监听back键
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning true tells the caller the Back key was consumed, so Back has no effect while
        // the dialog is showing; other keys, or no dialog, return false.
        if (myDialog != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            boolean showing = myDialog.isShowing();
            Log.d(TAG, "dispatchKeyEvent ret= " + showing);
            return showing;
        } else {
            return false;
        }
    }

    @Override
    public void onNetworkStateChange(Context context, boolean connected) {
        Log.d(TAG, "networkState= " + connected);

        if (myDialog == null) {
            Log.d(TAG, "dialog null return.");
            return;
        }

        State state = myDialog.getState();
        Log.d(TAG, "curState= " + state);

        // On reconnect, only a PAUSE whose download the network loss interrupted shows DOWNLOAD
        // again, since the SDK restarts that download itself. Only the dialog changes here; the
        // download is not restarted.
        if (connected) {
            if (state == State.PAUSE && mDownloadManager != null && mDownloadManager.getInterruptReason() != -1) {
                updateDialog(State.DOWNLOAD);
            }
        } else {
            // 下载中，无网络
            if (state == State.DOWNLOAD) {
                // Losing the network mid-download only relabels the dialog as PAUSE; the download
                // handle is not paused here.
                updateDialog(State.PAUSE);
            }
        }
    }


    /**
     * These setters take effect only on the next checVersion, which copies them into its request.
     */
    public void setChannel(String channel) {
        this.mChannel = channel;
    }

    public void setIsIncUpgrade(boolean incUpgrade) {
        this.mIsIncUpgrade = incUpgrade;
    }

    public void setIsIgnore(boolean ignore) {
        this.mIsIgnore = ignore;
    }
}
