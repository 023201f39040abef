/*
 * Works out where a downloaded update file is written. It uses the given directory, or the public
 * Downloads folder on external storage when none is given. The file name is built from the app id
 * and the stored new version's release notes, with a "(n)" suffix added until the name is free on
 * disk. prepareDownloadFile then creates missing parent directories, throwing
 * AppUpgradeStrogeException(10) if that fails, and checks free space against the stored file size,
 * throwing code 11 when it is too small.
 */
package com.evbeto.appupgrade.sdk.logic;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.evbeto.appupgrade.sdk.AppUpgrade;
import com.evbeto.appupgrade.sdk.exception.AppUpgradeStrogeException;
import com.evbeto.appupgrade.sdk.logic.vo.NewVersion;
import com.evbeto.appupgrade.sdk.utils.CommonUtils;
import com.evbeto.appupgrade.sdk.utils.Log;

import java.io.File;

public class StorageManager {
	private Context context;
	private String appId;

	public StorageManager(Context context, String appId) {
		this.context = context;
		this.appId = appId;
	}

	// appends "(n)" to the name until a path that does not exist yet is found
	private String buildFilePath(String directory, NewVersion newVersion, int idx) {
		// Example: directory "/sdcard/Download", appId "app", notes "1.2/beta" gives
		// "/sdcard/Download/app_1.2_beta.apk"; if that exists, the next call tries
		// "app_1.2_beta(1).apk". Recursion depth grows with the number of existing copies.
		if (!directory.endsWith(File.separator)) {
			directory = directory.concat(File.separator);
		}
		StringBuilder path = new StringBuilder(directory);
		path.append(appId);
		if (!TextUtils.isEmpty(newVersion.getReleaseNotes())) {
			path.append("_");
			path.append(toFileNamePart(newVersion.getReleaseNotes()));
		}
		if (idx != 0) {
			path.append('(');
			path.append(idx);
			path.append(')');
		}
		path.append(newVersion.isForceUpdate() ? ".patch" : ".apk");
		String absPath = path.toString();
		File f = new File(absPath);
		Log.d("StorageManager", "file exist = " + f.exists() + "   absPath = "
				+ absPath);
		if (f.exists()) {
			return buildFilePath(directory, newVersion, idx + 1);
		}
		return absPath;
	}

	/**
	 * Replaces '/', the platform separator and NUL with '_' so the release notes cannot add
	 * directory levels.
	 */
	private static String toFileNamePart(String value) {
		return value.replace('/', '_').replace(File.separatorChar, '_')
				.replace('\0', '_');
	}

	/**
	 * A null or empty directory resolves to the external storage root joined with the standard
	 * Downloads directory name.
	 */
	private static String resolveDirectory(String directory) {
		if (TextUtils.isEmpty(directory)) {
			StringBuilder path = new StringBuilder(Environment
					.getExternalStorageDirectory().getAbsolutePath());
			path.append(File.separator);
			path.append(Environment.DIRECTORY_DOWNLOADS);
			return path.toString();
		}
		return directory;
	}

	/**
	 * Only the parent of the given path is created, not the directory itself.
	 */
	public String ensureDirectory(String directory) throws AppUpgradeStrogeException {
		Log.d("StorageManager", "dir = " + directory);
		File f = new File(directory);
		if (!f.getParentFile().exists() && !f.getParentFile().mkdirs()) {
			throw new AppUpgradeStrogeException(10);
		}
		return directory;
	}

	public String prepareDownloadFile(String directory)
			throws AppUpgradeStrogeException {
		Log.d("StorageManager", "path = " + directory);
		NewVersion newVersion = AppUpgrade
				.with(context, appId)
				.getNewVersionStorageStrategy()
				.getNewVersion();
		directory = resolveDirectory(directory);

		String path = buildFilePath(directory, newVersion, 0);
		File file = new File(path);
		if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
			throw new AppUpgradeStrogeException(10);
		}

		Log.d("StorageManager", "fileSize = " + newVersion.getFileSize()
				+ "  totalSize = " + newVersion.getPublishTime());

		if (!CommonUtils.hasEnoughSpace(newVersion.getFileSize(), path)) {
			throw new AppUpgradeStrogeException(11);
		}

		return path;
	}

	/**
	 * Returns everything before the last separator; a path with no separator makes lastIndexOf
	 * return -1 and substring throws StringIndexOutOfBoundsException.
	 */
	public String parentDirectory(String path) {
		int i = path.lastIndexOf(File.separator);
		return path.substring(0, i);
	}
}
