/*
 * Extends NewVersion with three MD5 strings, reached only through plain getters and setters that
 * do no checking.
 */
package com.evbeto.appupgrade.sdk.logic.vo;

public class SSUINewVersion extends NewVersion {
	/**
	 * Each field starts non-null, so its getter returns an empty string until the matching setter
	 * is called.
	 */
	private String oldApkMd5 = "";
	private String md5 = "";
	// 全量包md5
	private String fullPackageMd5 = "";

	public String getFullPackageMd5() {
		return fullPackageMd5;
	}

	public String getMd5() {
		return md5;
	}

	public String getOldApkMd5() {
		return oldApkMd5;
	}

	public void setFullPackageMd5(String fullPackageMd5) {
		this.fullPackageMd5 = fullPackageMd5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public void setOldApkMd5(String oldApkMd5) {
		this.oldApkMd5 = oldApkMd5;
	}
}
