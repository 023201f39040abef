/*
 * Drives an ad's app-download button: it reuses or builds a download request for the ad's url,
 * relabels the button from download-manager callbacks, and on click picks a manager action from
 * the label the button currently shows. Callbacks reach mDownloadTaskCallback, go to the two
 * update methods, and are posted as a string resource id through mUIHandler, so handleUIText sets
 * the text on the main thread. The button label is the state both paths share: callbacks write it
 * and clicks read it. bindDownloadControlView must run first; until then label updates and clicks
 * do nothing.
 */
package com.smart.system.advertisement.ApiADPackage.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.smart.system.advertisement.R;
import com.smart.system.advertisement.ApiADPackage.model.AppInfo;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.utils.common.AppInfoUtil;
import com.smart.system.advertisement.utils.common.FileNameUtil;
import com.smart.system.download.DownloadInfo2;
import com.smart.system.download.DownloadManager2;
import com.smart.system.download.DownloadRequest;

import java.util.List;

import org.json.JSONArray;

public class DownloadHelper {

    private static final String TAG = "DownloadHelper";
    private Context mContext;
    private Button mDownloadBtn;
    private DownloadRequest mSDTaskOption;
    private AppInfo mAppInfo;
    private String mDownloadUrl;

    public DownloadHelper(Context context, AppInfo appInfo) {
        mContext = context;
        // the advertised app's own package is downloaded, from the url the ad gives
        String url = appInfo != null ? appInfo.getUrl() : "";
        // Looks up a request the manager already holds for this url; only when none is found is a
        // new one built. An empty url leaves the request null.
        mSDTaskOption = TextUtils.isEmpty(url) ? null : DownloadManager2.getInstance().findRequest(url);
        if(mSDTaskOption == null && !TextUtils.isEmpty(url)) {
            mSDTaskOption = new DownloadRequest(url, true);
            // The new request saves under a fixed path, takes its file name from the url and is
            // marked for auto-install.
            mSDTaskOption.setFileName(FileNameUtil.getFileName(url));
            mSDTaskOption.setSavePath("/sad/download");
            mSDTaskOption.setAutoInstall(true);
        }

        // The url is read back from the request and used as the key for pause, resume, restart and
        // handleCompleted. With no request it is "", so onClick returns early.
        mDownloadUrl = mSDTaskOption != null? mSDTaskOption.getUrl(): "";
        mAppInfo = appInfo;
    }

    /**
     * Only handed to the manager by start in doClick. A null info is logged and ignored; progress
     * callbacks leave the label unchanged.
     */
    private DownloadManager2.DownloadTaskListener mDownloadTaskCallback = new DownloadManager2.DownloadTaskListener() {

        @Override
        public void onRequestIdChanged(DownloadInfo2 sdTaskStatus) {
            AdLog.debug(TAG,"xyz test onRequestIdChanged -> sdTaskStatus = " + sdTaskStatus);
        }

        @Override
        public void onStatusChanged(DownloadInfo2 info) {
            if(info == null){
                AdLog.debug(TAG,"xyz test onStatusChanged -> retrun");
                return;
            }
            updateStatusChangedUITxt(info);
        }
        @Override
        public void onProgressChanged(DownloadInfo2 sdTaskStatus) {

        }
        @Override
        public void onExtraStatusChanged(DownloadInfo2 info) {
            if(info == null){
                AdLog.debug(TAG,"xyz test onExtraStatusChanged -> retrun");
                return;
            }
            updateExtraStatusChangedUITxt(info);
        }
    };

    /**
     * Bound to the main looper, so the button text is always set on the main thread, whatever
     * thread the update methods run on.
     */
    private Handler mUIHandler = new Handler(Looper.getMainLooper()){

        @Override
        public void handleMessage(Message msg) {
            if(msg.what == MGS_UPDATE_UI){
                // msg.obj holds the boxed Integer put there by updateUIText; the cast unboxes it.
                int resId = (int)msg.obj;
                handleUIText(resId);
            }
        }
    };

    private  static final int MGS_UPDATE_UI = 100;

    private void updateUIText(int resId){

        Message msg = Message.obtain();
        msg.what = MGS_UPDATE_UI;
        msg.obj = resId;
        mUIHandler.sendMessage(msg);
    }

    private void handleUIText(int resId){
        // A message that arrives before a button is bound, or without a context, is dropped.
        if(mDownloadBtn == null || mContext == null){
            AdLog.debug(TAG,"xyz test can't handleUIText ->");
            return;
        }

        CharSequence seq = mContext.getResources().getText(resId);
        mDownloadBtn.setText(seq);
    }

    /**
     * Trace: extraStatus 401 or 501 shows the open label only when status is 8; any other status
     * then leaves the label as is. Otherwise status 8 gives install, 16 redownload, 4 continue,
     * and 1 or 2 pause. Any other value keeps the current label. For example, status 4 with
     * extraStatus 0 shows continue, so the next click calls resume.
     */
    public void updateStatusChangedUITxt(DownloadInfo2 downloadInfo) {
        if(mDownloadBtn == null){
            AdLog.debug(TAG,"xyz updateStatusChangedUITxt -> mDownloadBtn null");
            return;
        }

        int extraStatus = downloadInfo.getExtraStatus();
        int status = downloadInfo.getStatus();
        AdLog.debug(TAG,"xyz updateStatusChangedUITxt -> status = " + status + " extraStatus = " + extraStatus);

        // This check comes first, so a status of 8 shows open rather than install when extraStatus
        // is 401 or 501.
        if(extraStatus == 401 || extraStatus == 501){
            int resId = -1;
            if(status == 8){
                resId =  R.string.download_open;
            } else {
                return;
            }
            updateUIText(resId);
            return;
        }

        AdLog.debug(TAG,"xyz updateStatusChangedUITxt2 ->");
        int resId = -1;
        if(status == 8){
            resId =  R.string.download_install;
        } else if(status == 16){
            resId =  R.string.download_redownload;
        } else if(status == 4){
            resId =  R.string.download_continue;
        }else if(status == 1 || status == 2){
            resId =  R.string.download_pause;
        } else {
            return;
        }
        updateUIText(resId);
    }

    /**
     * Maps 401 or 501 to open, 502 to install, and 400 or 500 to installing. The installing label
     * matches no branch in doClick, so a click then only logs.
     */
    public void updateExtraStatusChangedUITxt(DownloadInfo2 downloadInfo) {
        if(mDownloadBtn == null){
            AdLog.debug(TAG,"xyz updateExtraStatusChangedUITxt -> mDownloadBtn null");
            return;
        }
        int extraStatus = downloadInfo.getExtraStatus();
        AdLog.debug(TAG,"xyz updateExtraStatusChangedUITxt -> extraStatus = " + extraStatus);
        int resId = -1;
        if(extraStatus == 501 || extraStatus == 401){
            resId =  R.string.download_open;
        } else if(extraStatus == 502 ){
            resId =  R.string.download_install;
        } else if(extraStatus == 500 || extraStatus == 400){
            resId =  R.string.download_installing;
        } else {
            return;
        }
        updateUIText(resId);
    }

    /**
     * A null view leaves any earlier bound button in place. The click listener goes through
     * onClick, so its null-request guard applies to taps.
     */
    public void bindDownloadControlView(Button view) {

        if(view == null){
            AdLog.debug(TAG,"xyz download control view is null.");
            return;
        }
        mDownloadBtn = view;
        // If the app is already installed, the label becomes open and a click launches it.
        // Otherwise the layout's own text stays, and the first click starts a download only if
        // that text equals download_start.
        if (mAppInfo != null && AppInfoUtil.isAppInstalled(mContext, mAppInfo.getPackageName())) {
            mDownloadBtn.setText(R.string.download_open);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdLog.debug(TAG,"xyz test control view click ->");
                DownloadHelper.this.onClick();
            }
        });
        view.setVisibility(View.VISIBLE);

    }

    public void onClick() {
        if(mSDTaskOption == null || TextUtils.isEmpty(mDownloadUrl)){
            AdLog.debug(TAG,"xyz onClick -> it's null return");
            return;
        }
        doClick();
    }

    private void doClick() {
        if(mDownloadBtn == null || mContext == null){
            AdLog.debug(TAG,"xyz doClick -> null");
            return;
        }

        // the action is chosen by the text the button currently shows
        String stateText = mDownloadBtn.getText().toString();
        AdLog.debug(TAG,"xyz doClick -> stateText = " + stateText);
        // Each label is compared with the current locale's string. Text that matches none of them
        // falls through to the final log-only branch.
        if(mContext.getResources().getString(R.string.download_start).equals(stateText)){

            DownloadManager2.getInstance().start(mSDTaskOption, mDownloadTaskCallback);
        }else if(mContext.getResources().getString(R.string.download_pause).equals(stateText)){

            DownloadManager2.getInstance().pause(mDownloadUrl);
        }else if(mContext.getResources().getString(R.string.download_continue).equals(stateText)){

            DownloadManager2.getInstance().resume(mDownloadUrl);
        }else if(mContext.getResources().getString(R.string.download_redownload).equals(stateText)){

            DownloadManager2.getInstance().restart(mDownloadUrl);
        }else if(mContext.getResources().getString(R.string.download_complete).equals(stateText)
                || mContext.getResources().getString(R.string.download_install).equals(stateText)){

            DownloadManager2.getInstance().handleCompleted(mDownloadUrl);
        }else if(mContext.getResources().getString(R.string.download_open).equals(stateText)){

            // Launching needs both the AppInfo and a non-empty package name; otherwise the click
            // is only logged.
            if(mAppInfo == null){
                AdLog.debug(TAG," xyz invoke app null");
                return;
            }
            String packageName = mAppInfo.getPackageName();
            if(TextUtils.isEmpty(packageName)){
                AdLog.debug(TAG," xyz invoke app fail");
                return;
            }
            AppInfoUtil.launchApp(mContext,packageName);
        }else{
            AdLog.debug(TAG,"xyz click do noting");
        }
    }

    /**
     * Each non-empty list is stored on the request as one JSON array string; for example ["x","y"]
     * becomes the text ["x","y"]. A null or empty list leaves that tracker field as it was. With
     * no request, nothing is stored.
     */
    public void setEventMonitors(List<String> downloadEventMonitors, List<String> installEventMonitors, List<String> activeEventMonitors, List<String> deeplinkEventMonitors) {

        if(mSDTaskOption == null){
            AdLog.debug(TAG,"xyz setEventMonitors -> return");
            return;
        }
        if(downloadEventMonitors != null && !downloadEventMonitors.isEmpty()){

            JSONArray downloadTrackJson = new JSONArray(downloadEventMonitors);
            mSDTaskOption.setDownloadTrackers(downloadTrackJson.toString());
        }
        if(installEventMonitors != null && !installEventMonitors.isEmpty()){

            JSONArray installComplete = new JSONArray(installEventMonitors);
            mSDTaskOption.setInstallTrackers(installComplete.toString());
        }
        if(activeEventMonitors != null && !activeEventMonitors.isEmpty()){

            JSONArray activeTrack = new JSONArray(activeEventMonitors);
            mSDTaskOption.setActiveTrackers(activeTrack.toString());
        }
        if(deeplinkEventMonitors != null && !deeplinkEventMonitors.isEmpty()){

            JSONArray deepLinkTrackJson = new JSONArray(deeplinkEventMonitors);
            mSDTaskOption.setDeeplinkTrackers(deepLinkTrackJson.toString());
        }
    }
}
