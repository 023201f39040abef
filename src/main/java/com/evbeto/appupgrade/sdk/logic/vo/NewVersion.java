/*
 * Holds the details of one available update: version name and code, release notes, download URL,
 * file size, update mode, force and silent flags, and publish and expire times. It is a plain
 * holder with no logic of its own. Unset fields stay at empty strings, zero or false. The check
 * job compares a fresh instance with the stored one and sets the silent flag. The install job
 * passes the stored instance to file verification.
 */
package com.evbeto.appupgrade.sdk.logic.vo;

import com.evbeto.appupgrade.sdk.utils.ToStringClass;

public class NewVersion extends ToStringClass {

	private String releaseNotes = "";
	private String versionName = "";
	/**
	 * Zero is the default; the check job treats a stored code of zero as having no earlier code to
	 * compare against.
	 */
	private int versionCode = 0;
	private String downloadUrl = "";
	/**
	 * Size of the download as reported by the check; the value is never validated here.
	 */
	private long fileSize = 0;
	private int updateMode = 0;

	private boolean forceUpdate = false;
	private long publishTime = 0;
	private long expireTime = 0;

	/**
	 * Only set to true by the check job, when the stored version code or force flag differs from
	 * the new one.
	 */
	private boolean silentInstall = false;

	public String getReleaseNotes() {
		return versionName;
	}

	public void setUpdateMode(int updateMode) {
		this.updateMode = updateMode;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setVersionName(String version) {
		this.versionName = version;
	}

	public void setSilentInstall(boolean silentInstall) {
		this.silentInstall = silentInstall;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}

	public void setReleaseNotes(String releaseNotes) {
		this.releaseNotes = releaseNotes;
	}

	public void setForceUpdate(boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
	}

	public long getExpireTime() {
		return expireTime;
	}

	public void setPublishTime(long publishTime) {
		this.publishTime = publishTime;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	/**
	 * Returns the text given to setReleaseNotes.
	 */
	public String getReleaseNotesField() {
		return releaseNotes;
	}

	public long getPublishTime() {
		return publishTime;
	}

	public int getUpdateMode() {
		return updateMode;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public boolean isSilentInstall() {

		return this.silentInstall;
	}

	public boolean isForceUpdate() {
		return forceUpdate;
	}

}
