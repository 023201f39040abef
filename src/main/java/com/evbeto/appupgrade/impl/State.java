/*
 * Stages an upgrade passes through: idle, checking, downloading, installing, and their failures.
 */
package com.evbeto.appupgrade.impl;

public enum State {
    /**空闲*/
    IDLE,
    /**检查文件*/
    CHECK,
    /**下载中*/
    DOWNLOAD,
    /**暂停下载*/
    PAUSE,
    /**安装中*/
    INSTALL,
    /**安装失败*/
    INSTALL_ERROR,
    /**下载失败*/
    DOWNLOAD_ERROR,
    /**文件版本不匹配*/
    ERROR
}
