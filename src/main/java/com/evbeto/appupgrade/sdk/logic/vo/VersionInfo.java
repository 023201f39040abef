package com.evbeto.appupgrade.sdk.logic.vo;

import android.text.TextUtils;

public class VersionInfo {
	private NewVersion mNewVersion;

	/**
	 * No null check; every getter dereferences mNewVersion.
	 */
	public VersionInfo(NewVersion newVersion) {
		mNewVersion = newVersion;
	}

	public NewVersion get() {
		return mNewVersion;
	}

	/**
	 * 获取下载apk的大小
	 *
	 * @return 文件大小 单位 字节
	 */
	public long getDownloadFileSize() {
		return mNewVersion.getFileSize();
	}

	/**
	 * 获取新版本对应的版本号
	 *
	 * @return 新版本版本号
	 */
	public int getNewVersionCode() {
		return mNewVersion.getVersionCode();
	}

	/**
	 * 获取新版本对应的版本名称
	 *
	 * @return 新版本版本名称
	 */
	public String getNewVersionNum() {
		return mNewVersion.getReleaseNotes();
	}

	/**
	 * 获取新版本的描述
	 *
	 * @return 新版本Release Note
	 */
	public String getReleaseNote() {
		return mNewVersion.getReleaseNotesField();
	}

	/**
	 * 获取全量包文件大小
	 *
	 * @return 文件大小 单位 字节
	 */
	public long getTotalFileSize() {
		return mNewVersion.getPublishTime();
	}

	/**
	 * 是否有新版本可更新
	 *
	 * @return true 有 false 没有最新的版本
	 */
	public boolean haveNewVersion() {
		// Depends only on the display name, not the version code: a code of 5 with an empty name
		// still reports no new version.
		return !TextUtils.isEmpty(getNewVersionNum());
	}

	/**
	 * 是否强制更新
	 */
	public boolean isForceMode() {
		// Any mode other than 1, including the default 0, is not forced.
		return mNewVersion.getUpdateMode() == 1;
	}

	/**
	 * 返回是否是差分包文件
	 *
	 * @return true 为差分包 false 为全量包
	 */
	public boolean isPatchFile() {
		return mNewVersion.isForceUpdate();
	}
}
