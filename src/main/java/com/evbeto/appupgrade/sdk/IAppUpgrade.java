/*
 * Declares the four operations of the upgrade API and the integer error codes it reports. The
 * leading digit groups the codes: 1xxx for network, server and storage, 2xxx for version checking,
 * 3xxx for download and 4xxx for install.
 */
package com.evbeto.appupgrade.sdk;

import com.evbeto.appupgrade.sdk.logic.CheckManager;
import com.evbeto.appupgrade.sdk.logic.DownloadManager;
import com.evbeto.appupgrade.sdk.logic.InstallManager;

public interface IAppUpgrade {
    public static final int ERROR_CHECKING_RUNNING = 2001;
    public static final int ERROR_ALREADY_UPDATE = 2002;

    public static final int ERROR_INSTALL_RUNNING = 4001;// 安装中
    public static final int ERROR_INSTALL_FAILED_FILE_NOT_EXIST = 4002;// 文件不存在
    public static final int ERROR_INSTALL_FAILED_INVALID_APK = 4003;// 解析无效包
    public static final int ERROR_INSTALL_FAILED_FILE_NOT_DOWNLOAD_COMPLETE = 4004;//apk文件没有下载完成
    public static final int ERROR_INSTALL_FAILED_UNKNOWN_ERROR = 4005;//未知异常
    public static final int ERROR_INSTALL_FAILED_ALREADY_EXISTS = 4006;//already交新的安装包
    public static final int ERROR_INSTALL_FAILED_INSUFFICIENT_STORAGE = 4007;//没有足够存储

    public static final int ERROR_NETWORK_UNAVAILABLE = 1001;
    public static final int ERROR_SERVER_CONNECTION = 1002;
    public static final int ERROR_STORAGE_SPACE_NOT_ENOUGH = 1003;

    public static final int ERROR_NOT_CHECK_COMPLETE = 3001;
    public static final int ERROR_DOWNLOADING = 3002;
    public static final int ERROR_FILE_ERROR = 3003;
    public static final int ERROR_CANCEL_FAILED = 3004;
    public static final int ERROR_NET_TYPE = 3005;
    public static final int ERROR_VERIFY_DOWNLOAD_FILE = 3006;

    /**
     * Check and install return a handle whose only action is cancel; downloadApk returns the
     * richer IDownloadManager.
     */
    IManager checkAppVersion(CheckManager.Request request);

    /**
     * Returns an IVersionInfo, through which the newest version is read.
     */
    IVersionInfo getVersionInfo();

    IDownloadManager downloadApk(DownloadManager.Request request);

    IManager installApk(InstallManager.Request request);
}
