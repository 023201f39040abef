// Stand-in for the PLB ad SDK (not served by any registry): compile only. WinAdManager's SDK check
// names an emptied class, so nothing here is ever reached; members are the ones the code calls.
package com.pw.us;

import android.view.View;

public interface ISplashAdListener {
    void onInstalled(String pkgName, String apkPath);

    void onDownloadStarted(String pkgName);

    void onDownloadFinished(String pkgName, String apkPath);

    void onLoaded(View adView, Setting setting);

    void onShowed();

    void onClicked();

    void onSkip();

    void onTimeOver();

    void onError(String msg);
}
