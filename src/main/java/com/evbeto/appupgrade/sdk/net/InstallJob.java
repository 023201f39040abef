/*
 * Installs a downloaded update APK for one appId. run() uses the ordering of State values to
 * reject installs before the download is complete. It then picks the file path, where a path in
 * the request overrides the one remembered in preferences. Next it verifies the file against the
 * stored NewVersion and records the path and version name. Finally it installs either through a
 * strategy that reports back (installShield) or by a direct call. Message codes passed to
 * sendMessage reach handleMessage, which maps each one to an IAppUpgrade error constant or a
 * success result.
 */
package com.evbeto.appupgrade.sdk.net;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.evbeto.appupgrade.sdk.AppUpgrade;
import com.evbeto.appupgrade.sdk.IAppUpgrade;
import com.evbeto.appupgrade.sdk.prefs.SharedPrefsStore;
import com.evbeto.appupgrade.sdk.logic.InstallManager;
import com.evbeto.appupgrade.sdk.logic.State;
import com.evbeto.appupgrade.sdk.logic.vo.NewVersion;
import com.evbeto.appupgrade.sdk.strategy.install.IInstallStrategyCb;
import com.evbeto.appupgrade.sdk.utils.CommonUtils;
import com.evbeto.appupgrade.sdk.utils.Log;

public class InstallJob extends BaseJob {

    private InstallManager.Request request;
    /**
     * Chooses between the callback-based strategy install and installApk.
     */
    private boolean installShield;
    /**
     * Scoped to this appId; holds the last local APK filename and the last installed version name.
     */
    private SharedPrefsStore preferences;

    public InstallJob(Context context, String appId, InstallManager.Request request){
        super(context, appId);
        this.request = request;
        this.installShield = request.isInstallShield();
        this.preferences = new SharedPrefsStore(this.context, this.appId);
    }

    /**
     * Success goes through onInstallSuccess. An error code is passed straight to handleMessage,
     * and the state returns to DOWNLOAD_COMPLETE so that a later run can try the install again.
     */
    private void installWithStrategy(String apkPath) {
        IInstallStrategyCb iInstallStrategyCb = new IInstallStrategyCb() {
            @Override
            public void onSuccess() {
                onInstallSuccess();
            }

            @Override
            public void onError(int errorCode) {
                sendMessage(errorCode);
                stateHolder.setState(State.DOWNLOAD_COMPLETE);
            }
        };

        AppUpgrade.with(context, appId).getInstallStrategy().install(context, apkPath, appId, iInstallStrategyCb);
    }

    @Override
    void handleMessage(Message msg) {
        InstallManager.InstallCallBack cb = request.getCallBack();

        int errorCode = -1;
        // Without a callback, no outcome is reported at all.
        if(cb == null){
            return;
        }
        switch (msg.what) {

            case 101:
                errorCode = IAppUpgrade.ERROR_INSTALL_RUNNING;
                break;
            case 102: // installed
                cb.onResult(true);
                return;

            case 103: // nothing downloaded to install
                errorCode = IAppUpgrade.ERROR_INSTALL_FAILED_FILE_NOT_EXIST;
                break;
            case 104: // file verification failed
            // Codes 104 and 108 both report an invalid APK.
            case 108:
                errorCode = IAppUpgrade.ERROR_INSTALL_FAILED_INVALID_APK;
                break;
            case 105: // download not complete yet
                errorCode = IAppUpgrade.ERROR_INSTALL_FAILED_FILE_NOT_DOWNLOAD_COMPLETE;
                break;
            case 106:
                errorCode = IAppUpgrade.ERROR_INSTALL_FAILED_UNKNOWN_ERROR;
                break;
            case 107:
                errorCode = IAppUpgrade.ERROR_INSTALL_FAILED_ALREADY_EXISTS;
                break;
            case 109:
                errorCode = IAppUpgrade.ERROR_INSTALL_FAILED_INSUFFICIENT_STORAGE;
                break;
            // Codes not listed here are dropped without a callback.
            default:
                return;

        }

        cb.onError(errorCode);

    }

    /**
     * The state is reset to INITIAL right after handing off, without waiting for the outcome.
     * onInstallSuccess therefore never reports on this path.
     */
    public void installApk(String localFileName){
        AppUpgrade.with(context, appId).getInstallStrategy().install(
                context, localFileName, request);
        stateHolder.setState(State.INITIAL);
    }

    public void onInstallSuccess() {
        // Success is reported only if the state is still INSTALLING; if anything moved it, nothing
        // is sent.
        if (stateHolder.getState()
                == State.INSTALLING) {
            stateHolder.setState(State.INITIAL);
            sendMessage(102);
        }
    }

    @Override
    public void run() {
        State state = stateHolder.getState();
        Log.d("InstallJob", "state = " + state);

        // Depends on State.value ordering: below READY_TO_DOWNLOAD no update is known (103); below
        // DOWNLOAD_COMPLETE the download is unfinished (105).
        if (state.value() < State.READY_TO_DOWNLOAD.value()) {
            sendMessage(103);
            return;
        }

        if (state.value() < State.DOWNLOAD_COMPLETE.value()) {
            sendMessage(105);
            return;
        }

        // Set before the file work; each failure below moves it back to READY_TO_DOWNLOAD.
        stateHolder.setState(State.INSTALLING);

        NewVersion newVersion =
                AppUpgrade.with(context, appId).getNewVersionStorageStrategy().getNewVersion();
        String localFile = preferences.getString("key_download_local_filename", "");
        String filePath = "";
        if (this.request != null) {
            filePath = request.getApkPath();
        }
        Log.d("InstallJob", "localPath = " + localFile + " paramPath = " + filePath);
        // For example, stored "/a.apk" with an empty request path uses "/a.apk", while a request
        // path "/b.apk" uses "/b.apk".
        if (!TextUtils.isEmpty(filePath)) {
            localFile = filePath;
        }

        Log.d("InstallJob", "install filePath = " + localFile);

        if (TextUtils.isEmpty(localFile)) {
            stateHolder.setState(State.READY_TO_DOWNLOAD);
            sendMessage(103);
            return;
        }

        boolean verifyResult = AppUpgrade.with(context, appId).getVerifyFileStrategy().verify(
                context, newVersion, localFile);
        Log.d("InstallJob", "verifyResult = " + verifyResult);

        // The rejected file is deleted, so the next attempt must download it again.
        if (!verifyResult) {
            stateHolder.setState(State.READY_TO_DOWNLOAD);
            sendMessage(104);
            CommonUtils.deleteFile(localFile);
            return;
        }
        Log.d("InstallJob", "install versionName :" + newVersion.getReleaseNotes());
        // Stores the value of getReleaseNotes(), which returns the versionName field.
        preferences.putString("key_install_version_name", newVersion.getReleaseNotes());
        // Remembers the chosen path, so a later run without a request path reuses it.
        preferences.putString("key_download_local_filename", localFile);
        if (installShield) {
            installWithStrategy(localFile);
        } else {
            installApk(localFile);
        }
    }
}
