/*
 * Adds pause, restart, an interrupt reason code and the download path to a cancellable handle. The
 * INTERRPUT_BY_ codes sit at 10001 and up, apart from the IAppUpgrade error codes.
 */
package com.evbeto.appupgrade.sdk;

public interface IDownloadManager extends IManager{
    public static final int INTERRPUT_BY_NET = 10001;
    public static final int INTERRPUT_BY_STORAGE = 10002;
    public void pause();
    public void restart();
    public int getInterruptReason();
    public String getDownloadPath();
}
