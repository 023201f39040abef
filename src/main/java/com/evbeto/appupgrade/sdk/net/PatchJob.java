/*
 * Turns a downloaded patch into a full installable APK and reports the outcome through
 * PatchCallback. run() first checks the shared state holder, then reads the patch path from
 * SharedPrefsStore and confirms its storage is mounted. For SSUINewVersion it also checks that the
 * installed APK matches the expected old-APK md5. It then calls ApkCreater.applyPatch against the
 * installed APK, checks the result against the full-package md5 and saves the new APK path under
 * the same prefs key. Each outcome is sent with sendMessage as an internal code, and failures that
 * make the patch useless also move the state back to INITIAL or READY_TO_DOWNLOAD.
 */
package com.evbeto.appupgrade.sdk.net;

import android.content.Context;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;

import com.evbeto.appupgrade.common.utils.ApkCreater;
import com.evbeto.appupgrade.sdk.AppUpgrade;
import com.evbeto.appupgrade.sdk.logic.State;
import com.evbeto.appupgrade.sdk.logic.vo.NewVersion;
import com.evbeto.appupgrade.sdk.logic.vo.SSUINewVersion;
import com.evbeto.appupgrade.sdk.prefs.SharedPrefsStore;
import com.evbeto.appupgrade.sdk.utils.CommonUtils;
import com.evbeto.appupgrade.sdk.utils.Log;

import java.io.File;

public class PatchJob extends BaseJob{

    /**
     * Receives one translated result code per reported outcome; codes 200 to 206 are the values
     * handleMessage produces.
     */
    public interface PatchCallback {
        public void onResult(int resultCode);
    }

    private PatchCallback callback;

    public PatchJob(Context context, String packageName, PatchCallback callback) {
        super(context, packageName);
        this.callback = callback;
    }

    @Override
    void handleMessage(Message msg) {
        // Without a callback every outcome is dropped, though run() still changes files and state.
        if (callback == null) {
            return;
        }

        int resultCode;
        // Maps run()'s internal codes to callback codes: 201 and 204 both become 201 (no usable
        // download), 202 becomes 200 (patched or already complete), 203→202, 205→203, 206→204,
        // 207→205, 208→206. For example, a successful patch sends 202 and the callback sees 200.
        // Any other code is ignored.
        switch (msg.what) {
            case 201:
            case 204:
                resultCode = 201;
                break;
            case 202:
                resultCode = 200;
                break;
            case 203:
                resultCode = 202;
                break;
            case 205:
                resultCode = 203;
                break;
            case 206:
                resultCode = 204;
                break;
            case 207:
                resultCode = 205;
                break;
            case 208:
                resultCode = 206;
                break;
            default:
                return;
        }

        callback.onResult(resultCode);
    }

    @Override
    public void run() {

        State currState = this.stateHolder.getState();
        Log.d("PatchJob", "state = " + currState);

        // handle the case that user hasn't checked version
        if (currState.value() < State.DOWNLOADING.value()) {
            sendMessage(201);
            return;
        }

        // handle the case that state = DOWNLOAD_COMPLETE
        if (currState == State.DOWNLOAD_COMPLETE) {
            // An already-completed download needs no patching and is reported the same way as a
            // fresh success.
            sendMessage(202);
            return;
        }

        NewVersion newVersion = AppUpgrade.with(context, appId).getNewVersionStorageStrategy().getNewVersion();
        SharedPrefsStore store = new SharedPrefsStore(context, appId);
        // The empty default means no file was recorded, which is then handled like a missing
        // download.
        String downloadedPatchFile = store.getString("key_download_local_filename", "");

        if (TextUtils.isEmpty(downloadedPatchFile)) {
            sendMessage(204);
            // Going back to READY_TO_DOWNLOAD lets a new download start instead of retrying a
            // patch that has no file.
            this.stateHolder.setState(State.READY_TO_DOWNLOAD);
            return;
        }

        String storagePath = CommonUtils.getStoragePath(downloadedPatchFile);
        if (!Environment.MEDIA_MOUNTED.equals(CommonUtils.getStorageState(context, storagePath))) {
            // The state is left as it is, so the same patch can be tried again once the storage is
            // mounted.
            sendMessage(205);
            return;
        }

        // the installed apk is the base the patch is applied to
        String nearestVersionPath = CommonUtils.getInstalledApkPath(context);

        // Only SSUINewVersion carries an old-APK md5, so other NewVersion types skip the base
        // check.
        if (newVersion instanceof SSUINewVersion) {
            String nearestVersionFileMd5 = ((SSUINewVersion)newVersion).getOldApkMd5();
            if (!isFileMd5Match(nearestVersionPath, nearestVersionFileMd5)) {
                // A patch only applies to the exact base it was built for, so on a mismatch the
                // patch is deleted and the flow restarts from INITIAL.
                CommonUtils.deleteFile(downloadedPatchFile);
                sendMessage(203);
                this.stateHolder.setState(State.INITIAL);
                return;
            }
        }

        // get patched file path
        String patchedFile = downloadedPatchFile.substring(0, downloadedPatchFile
                .lastIndexOf(".patch"))
                + ".apk";

        // check if has enough space
        if (!CommonUtils.hasEnoughSpace(newVersion.getFileSize(), patchedFile)) {
            // The target path replaces everything from the last ".patch" onward with ".apk", so
            // "dir/app.patch" becomes "dir/app.apk". The space check uses the new version's file
            // size at that location, and failure sends 206 without touching files or state.
            sendMessage(206);
            return;
        }

        // apply patch file
        int patchResult = ApkCreater.applyPatch(nearestVersionPath, patchedFile, downloadedPatchFile);
        Log.d("PatchJob", "patchResult = " + patchResult);
        if (patchResult != 0) {
            // applyPatch returns 0 on success. Code 4 falls into code 1 (delete patch, 203,
            // INITIAL). Codes 2 and 3 delete the patch and return to READY_TO_DOWNLOAD with 204.
            // Code 5 sends 208 and keeps both the file and the state. Any other nonzero code sends
            // nothing.
            switch (patchResult) {
                case 4:
                    requestFreeSpace(newVersion.getExpireTime());
                    // fall through
                case 1:
                    CommonUtils.deleteFile(downloadedPatchFile);
                    sendMessage(203);
                    this.stateHolder.setState(State.INITIAL);
                    break;
                case 2:
                case 3:
                    sendMessage(204);
                    CommonUtils.deleteFile(downloadedPatchFile);
                    this.stateHolder.setState(State.READY_TO_DOWNLOAD);
                    break;
                case 5:
                    sendMessage(208);
                    return;

            }
        } else {
            // patch successfully

            /**
             * check full file md5
             */
            if (newVersion instanceof SSUINewVersion) {
                // The rebuilt APK must equal the published full package; otherwise the patch is
                // discarded and 207 is reported with the state set back to READY_TO_DOWNLOAD.
                String fullFileMd5 = ((SSUINewVersion) newVersion).getFullPackageMd5();
                if (!CommonUtils.isMd5Match(patchedFile, fullFileMd5)) {
                    CommonUtils.deleteFile(downloadedPatchFile);
                    requestFreeSpace(newVersion.getExpireTime());
                    sendMessage(207);
                    this.stateHolder.setState(State.READY_TO_DOWNLOAD);
                    return;
                }
            }

            // save patched file path
            CommonUtils.deleteFile(downloadedPatchFile);
            // Later steps read the installable file from the same key that held the patch path, so
            // the key now points at the APK.
            store.putString("key_download_local_filename", patchedFile);
            sendMessage(202);
            return;
        }

    }

    private void requestFreeSpace(long expireTime) {
    }

    /**
     * if match return true, otherwise return false
     */
    private boolean isFileMd5Match(String nearestVersionPath, String md5) {

        // A null path counts as a mismatch, which run() handles by discarding the patch.
        if (nearestVersionPath == null) {
            return false;
        }

        String fileMd5 = CommonUtils.getFileMd5(new File(nearestVersionPath));
        if (md5.equals(fileMd5)) {
            return true;
        } else {
            return false;
        }
    }

}
