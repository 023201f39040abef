// Stand-in for the PLB ad SDK (not served by any registry): compile only. WinAdManager's SDK check
// names an emptied class, so nothing here is ever reached; members are the ones the code calls.
package com.pw.us;

public interface IRewardAdListener {
    void onInstalled(String pkgName, String apkPath);

    void onDownloadStarted(String pkgName);

    void onDownloadFinished(String pkgName, String apkPath);

    void onLoaded(Setting setting);

    void onShowed();

    void onClicked();

    void onRewarded();

    void onClosed();

    void onError(String msg);

    void onVideoComplete();
}
