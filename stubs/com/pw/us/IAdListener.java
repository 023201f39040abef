// Stand-in for the PLB ad SDK (not served by any registry): compile only. WinAdManager's SDK check
// names an emptied class, so nothing here is ever reached; members are the ones the code calls.
package com.pw.us;

public interface IAdListener {
    void onInstalled();

    void onDownloadStarted();

    void onDownloadFinished(String path);

    void onLoaded(AdInfo adInfo, Setting setting);

    void onShowed();

    void onClicked();

    void onError(String msg);
}
