/*
 * Runs one resumable APK download for a package and reports its progress and outcome as numeric
 * message codes, which dispatchEvent turns into callback calls and state changes on stateHolder.
 * run checks the current state, sets DOWNLOADING and holds a partial wake lock while
 * executeDownload picks the target file and loops. In each pass, a local file that already has the
 * server-reported size is checked by MD5 and then either goes to the patch step or is reported as
 * a verify failure; a shorter file is extended by downloadToFile from its current length. The loop
 * keeps going only while the state stays DOWNLOADING and the job is not canceled, so a pause, a
 * cancel or an interrupt state set elsewhere stops it at the next buffer. Streams handed over in
 * code-112 messages are closed by releaseMessageResource.
 */
package com.evbeto.appupgrade.sdk.net;

import android.content.Context;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import com.evbeto.appupgrade.common.utils.ApkCreater;
import com.evbeto.appupgrade.sdk.AppUpgrade;
import com.evbeto.appupgrade.sdk.IAppUpgrade;
import com.evbeto.appupgrade.sdk.prefs.SharedPrefsStore;
import com.evbeto.appupgrade.sdk.strategy.download.IDownloadStrategy;
import com.evbeto.appupgrade.sdk.exception.AppUpgradeDownloadException;
import com.evbeto.appupgrade.sdk.exception.AppUpgradeNetException;
import com.evbeto.appupgrade.sdk.exception.AppUpgradeStrogeException;
import com.evbeto.appupgrade.sdk.logic.DownloadManager;
import com.evbeto.appupgrade.sdk.logic.State;
import com.evbeto.appupgrade.sdk.logic.StorageManager;
import com.evbeto.appupgrade.sdk.logic.vo.NewVersion;
import com.evbeto.appupgrade.sdk.logic.vo.SSUINewVersion;
import com.evbeto.appupgrade.sdk.utils.CommonUtils;
import com.evbeto.appupgrade.sdk.utils.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

/**
 * 下载任务
 * 
 */
public class DownloadJob extends  BaseJob {

	private static final String TAG = "DownloadJob";

	/** 请求参数 */
	private DownloadManager.Request request;

	public DownloadJob(Context context, String packageName, DownloadManager.Request request) {
		super(context, packageName);
		this.request = request;
	}

	/**
	 * Maps each message code that this class sends to the request's callback. With no callback
	 * set, the method returns at once, so none of the resets back to READY_TO_DOWNLOAD below
	 * happen either.
	 */
	@Override
	void dispatchEvent(Message msg) {
		DownloadManager.DownloadCallBack callBack = request.getCallBack();
		if (callBack == null) {
			return;
		}
		switch (msg.what) {
		// 状态尚未就绪，无法下载
		case 101:
			if (callBack != null) {
				callBack.onError(IAppUpgrade.ERROR_NOT_CHECK_COMPLETE);
			}
			break;
		case 102:
			if (callBack != null) {
				callBack.onError(IAppUpgrade.ERROR_DOWNLOADING);
			}
			break;
		// 网络未连接
		case 103:
			if (callBack != null) {
				callBack.onError(IAppUpgrade.ERROR_NETWORK_UNAVAILABLE);
				// Error cases move the state back to READY_TO_DOWNLOAD because run only starts
				// from READY_TO_DOWNLOAD, DOWNLOAD_PAUSED or DOWNLOAD_INTERRUPT.
				stateHolder.setState(State.READY_TO_DOWNLOAD);
			} else {
				stateHolder.setState(State.READY_TO_DOWNLOAD);
			}
			break;
		// 下载完成
		case 104:
			// Completion takes effect only while still DOWNLOADING, so a completion that arrives
			// after a pause or another state change leaves the state as it is.
			if (stateHolder.getState() == State.DOWNLOADING) {
				stateHolder.setState(State.DOWNLOAD_COMPLETE);
				if (callBack != null) {
					callBack.onEvent(DownloadManager.EventType.DOWNLOAD_COMPLETE);
				}
			}
			break;
		case 105:
			if (callBack != null) {
				callBack.onError(IAppUpgrade.ERROR_FILE_ERROR);
				stateHolder.setState(State.READY_TO_DOWNLOAD);
			} else {
				stateHolder.setState(State.READY_TO_DOWNLOAD);
			}
			break;
		// 之前已下载完成
		case 106:
			// Sent by run when the state is already at or past DOWNLOAD_COMPLETE, so completion is
			// reported again without touching the state.
			if (callBack != null) {
				callBack.onEvent(DownloadManager.EventType.DOWNLOAD_COMPLETE);
			}
			break;
		// 暂停
		case 107:
			// A pause is accepted only from DOWNLOADING or DOWNLOAD_INTERRUPT. Setting
			// DOWNLOAD_PAUSED makes checkDownloadState fail in downloadToFile's read loop and ends
			// executeDownload's loop.
			if (stateHolder.getState() != State.DOWNLOADING && stateHolder.getState() != State.DOWNLOAD_INTERRUPT) {
				break;
			}
			stateHolder.setState(State.DOWNLOAD_PAUSED);
			if (callBack != null) {
				callBack.onEvent(DownloadManager.EventType.DOWNLOAD_PAUSED);
			}
			break;
		// 下载中断
		case 108:
			if (callBack != null) {
				callBack.onEvent(DownloadManager.EventType.DOWNLOAD_INTERRUPT);
			}
			break;
		// 下载进度
		case 109:
			if (callBack != null) {
				// Filled by downloadToFile: arg1 is the bytes written so far and arg2 the total
				// size. Note that the callback takes the total first.
				int totalLen = msg.arg2;
				int curLen = msg.arg1;
				callBack.onDownloading(totalLen, curLen);
			}
			break;
		// 开始下载
		case 110:
			if (callBack != null) {
				callBack.onEvent(DownloadManager.EventType.DOWNLOADING);
			}
			break;
		case 111:
			if (callBack != null) {
				callBack.onError(IAppUpgrade.ERROR_STORAGE_SPACE_NOT_ENOUGH);
			}
			stateHolder.setState(State.READY_TO_DOWNLOAD);
			break;
		// 文件校验失败
		case 114:
			if (callBack != null) {
				callBack.onError(IAppUpgrade.ERROR_VERIFY_DOWNLOAD_FILE);
				stateHolder.setState(State.READY_TO_DOWNLOAD);
			} else {
				stateHolder.setState(State.READY_TO_DOWNLOAD);
			}
			break;
		case 115:
			if (callBack != null) {
				callBack.onError(3007);
				stateHolder.setState(State.READY_TO_DOWNLOAD);
			} else {
				stateHolder.setState(State.READY_TO_DOWNLOAD);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Translates patch result codes into this job's messages: 200 becomes completion (104), 204
	 * becomes not enough space (111), 205 becomes 115, and 201, 202, 203 and 206 become a file
	 * error (105).
	 */
	private PatchJob.PatchCallback patchListener = new PatchJob.PatchCallback() {

		@Override
		public void onResult(int eventType) {
			switch (eventType) {
			case 200:
				sendMessage(104);
				break;
			case 201:
			case 202:
				sendMessage(105);
				break;
			case 203:
				Log.e(TAG, "PATCH_FAILED_NO_SDCARD");
				sendMessage(105);
				break;
			case 204:
				Log.e(TAG, "PATCH_FAILED_SPACE_NOT_ENOUGH");
				sendMessage(111);
				break;
			case 205:
				sendMessage(115);
				break;
			case 206:
				Log.e(TAG, "PATCH_FAILED_LOW_MEMORY");
				sendMessage(105);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 强制升级下载增量补丁
	 * 
	 * @param version
	 */
	private void startPatchDownload(NewVersion version) {
		// The patch step runs only for a forced update when ApkCreater reports it is loaded;
		// otherwise the verified file is reported complete straight away.
		if (version.isForceUpdate() & ApkCreater.isLoaded()) {
			PatchJob incDownloadJob = new PatchJob(context, appId, patchListener);
			incDownloadJob.run();
		} else {
			sendMessage(104);
		}
	}

	/**
	 * 删除之前的旧版本残余安装文件
	 * 
	 * @param oldFilePath
	 */
	private void deleteOldVersionFile(String oldFilePath) {
		// Removes the file recorded by the previous download only when the stored new version asks
		// for silent install. isInvalidateLocalFilePath then also forces a fresh path, so the
		// deleted file is never resumed.
		NewVersion newVersion = AppUpgrade.with(context, appId).getNewVersionStorageStrategy().getNewVersion();
		Log.d(TAG, "deleteOldVersionFile(" + oldFilePath + ") isOverOld = " + newVersion.isSilentInstall() + " isEmpty = "
				+ TextUtils.isEmpty(oldFilePath));
		if (newVersion.isSilentInstall() && !TextUtils.isEmpty(oldFilePath)) {
			File oldFile = new File(oldFilePath);
			if (oldFile.exists()) {
				oldFile.delete();
			}
		}

	}

	/**
	 * 判断本地文件大小是否和服务端发来的文件大小一致
	 * 
	 * @param localFilePath
	 * @param fileSize
	 * @return
	 */
	private boolean isFileSizeMatch(String localFilePath, long fileSize) {
		// Returns true only for an existing file that is exactly fileSize long. A file longer than
		// expected, or any file when fileSize is zero or less, is deleted so that the next
		// download starts from byte 0. A shorter file is kept for resuming. For example, with
		// fileSize 1000, a 1200-byte file is deleted and the method returns false; a 600-byte file
		// returns false and stays.
		File localFile = new File(localFilePath);
		if (localFile.exists()) {
			int curLocalFileSize = (int) localFile.length();
			// 文件大小比配，继续下载
			if (fileSize <= 0 || curLocalFileSize > fileSize) {
				localFile.delete();
				return false;
			}
			return curLocalFileSize == fileSize;
		} else {
			return false;
		}
	}

	/**
	 * 判断是否需要使用新的下载路径，新路径 :True 应对如下情形：<br/>
	 * 1：旧路径为空 2：请求的下载目录与上次下载路径不一致 3：新版本要求覆盖旧文件
	 * 
	 * @param localFilePath
	 *            本地存储的路径
	 * @return
	 */
	private boolean isInvalidateLocalFilePath(String localFilePath, StorageManager storageManager) {

		// Returns true when the stored path is empty, when its parent directory differs from the
		// request's directory, or when the new version asks for silent install. Otherwise the
		// stored path is reused so that a partial file can resume.
		boolean isLocalEmpty = false;
		String localDir = "";
		if (TextUtils.isEmpty(localFilePath)) {
			isLocalEmpty = true;
		} else {
			isLocalEmpty = false;
			localDir = storageManager.parentDirectory(localFilePath);
		}
		String requestDir = request.getLocalDirectory();
        // Drops one trailing separator, so that a request directory such as "/a/b/" is compared as
        // "/a/b".
        if (!TextUtils.isEmpty(requestDir) && requestDir.endsWith(File.separator)) {
            requestDir = requestDir.substring(0, requestDir.lastIndexOf(File.separator));
        }
        Log.d(TAG, "localPath = " + localDir + " requestPath = " + requestDir);
        boolean isUnEqualDownloadDir = false;
		// The directory comparison is skipped when no request directory is given, or when the
		// stored path is empty (which already forces a new path).
		if ( !TextUtils.isEmpty(requestDir)  && !isLocalEmpty) {
            isUnEqualDownloadDir = !requestDir.equals(localDir);
		}
		NewVersion newVersion = AppUpgrade.with(context, appId).getNewVersionStorageStrategy().getNewVersion();
		Log.d(TAG, "isInvalidateLocalFilePath() emptyLocal = " + isLocalEmpty + " unequalDownloadDir = " + isUnEqualDownloadDir + " isOverOld = "
				+ newVersion.isSilentInstall());
		if (isLocalEmpty || isUnEqualDownloadDir || newVersion.isSilentInstall()) {
			return true;
		}
		return false;
	}

	private boolean isFileMd5Match(String localFilePath, String digest) {
		// 2.下载完毕，校验完整性
		return CommonUtils.isMd5Match(localFilePath, digest);
	}

	/**
	 * Streams the remaining bytes of the new version into localFilePath, starting from the file's
	 * current length. Cancel, state-change and file-deleted stops are caught and logged here
	 * rather than thrown, so executeDownload's loop condition decides what happens next.
	 */
	private void downloadToFile(String localFilePath) throws AppUpgradeNetException, IOException {

		NewVersion newVersion = AppUpgrade.with(context, appId).getNewVersionStorageStrategy().getNewVersion();
		File localFile = new File(localFilePath);
		// 本地已下载文件大小
		int curLocalFileSize = (int) localFile.length();
		// 新的一次下载，需要重新上报下载事件
		if (curLocalFileSize == 0) {
			HttpUtils.reportVersionEvent(context, 12100, newVersion);
		}
		// 服务端返回文件总大小
		int fileSize = (int) newVersion.getFileSize();

		// Sets the JVM-wide http.keepAlive property, which affects every later HttpURLConnection
		// in the process.
		System.setProperty("http.keepAlive", "false");
		FileOutputStream outputStream = null;
		InputStream inputStream = null;
		try {
			IDownloadStrategy downloadStrategy = AppUpgrade.with(context, appId).getDownloadStrategy();
			try {
				// The strategy receives the bytes already on disk so it can resume from them. Any
				// failure is rethrown as AppUpgradeNetException, which executeDownload handles as
				// a network failure.
				inputStream = downloadStrategy.openStream(context, newVersion, curLocalFileSize);
			} catch (Exception e) {
				Log.e(TAG, e);
				throw new AppUpgradeNetException(e.getMessage());
			}
			byte[] buf = new byte[16 * 1024];
			int readLen = 0;
			// Whether the new bytes follow the existing curLocalFileSize bytes or overwrite the
			// file depends on the strategy's shouldAppend, so it has to agree with the offset
			// passed to openStream.
			outputStream = new FileOutputStream(localFile, downloadStrategy.shouldAppend());
			BufferedInputStream bis = new BufferedInputStream(inputStream, 16 * 1024);
			while ((readLen = bis.read(buf, 0, 16 * 1024)) != -1) {
				// Checking before each write means a pause, interrupt or cancel stops the transfer
				// within one 16 KB buffer.
				if (!checkDownloadState()) {
					throw new AppUpgradeDownloadException("state error");
				}
				if (isCanceled()) {
					throw new AppUpgradeDownloadException("job is canceled");
				}
				// A file that disappears mid-download, for instance through cancelDownload(true),
				// is reported as a file error instead of being recreated by the next write.
				if (localFile.exists()) {
					outputStream.write(buf, 0, readLen);
					curLocalFileSize = curLocalFileSize + readLen;
					// One progress message is sent per buffer. For example, resuming at 600 bytes
					// and reading 400 gives arg1 1000 and arg2 the server size.
					Message msg = createMessage(109);
					msg.arg1 = curLocalFileSize;
					msg.arg2 = fileSize;
					sendMessage(msg);
				} else {
					sendMessage(105);
					throw new AppUpgradeDownloadException("file deleted when downloading");
				}
			}
		} catch (AppUpgradeDownloadException e) {
			Log.e(TAG, e.getMessage());
		} finally {

			if (outputStream != null) {
				outputStream.flush();
				outputStream.close();
			}
			// 释放连接资源
			Message msg = createResultMessage(112);
			// The input stream is passed along in the message instead of being closed here;
			// releaseMessageResource closes it when it handles code 112.
			msg.obj = inputStream;
			postMessage(msg);

		}
	}

	/**
	 * 检查当前是否仍处于下载状态
	 * 
	 * @return
	 */
	private boolean checkDownloadState() {
		// Returns true only while DOWNLOADING. In the interrupt state it also sends 108, so the
		// callback hears about the interruption.
		State curState = stateHolder.getState();
		if (curState == State.DOWNLOADING) {
			return true;
		}
		if (curState == State.DOWNLOAD_INTERRUPT) {
			sendMessage(108);
		}
		Log.e(TAG, "checkDownloadState state = " + curState);
		return false;
	}

	/**
	 * 下载步骤<br>
	 * 1.确定本地下载文件路径<br>
	 * 2.本地文件大小和服务端一致时，校验完整性，成功后处理增量补丁并退出下载<br>
	 * 3.否则从已下载长度继续下载，直至完成或状态改变<br>
	 */
	private void executeDownload() {
		Log.d(TAG, "execute download--->>>>");
		// 第一次或第一次下载玩新包后，路径做一次转换
		SharedPrefsStore keyValueStore = new SharedPrefsStore(context, appId);
		String localFileName = keyValueStore.get("key_download_local_filename", "");
		StorageManager storageManager = new StorageManager(context, appId);
		String localFilePath = null;
		// Runs before the path check, so a silent-install version never resumes from the previous
		// file.
		deleteOldVersionFile(localFileName);
		try {
			boolean invalidateLocalFilePath = isInvalidateLocalFilePath(localFileName, storageManager);
			Log.d(TAG, "invalidateLocalFilePath = " + invalidateLocalFilePath);
			if (invalidateLocalFilePath) {
				Log.d(TAG, "prefs localFileName isEmpty or the file path is different! localFilePath = " + localFileName);
				localFilePath = storageManager.prepareDownloadFile(request.getLocalDirectory());
				// The new path is saved in prefs so that later runs and cancelDownload find the
				// same file.
				keyValueStore.put("key_download_local_filename", localFilePath);
			} else {
				localFilePath = storageManager.ensureDirectory(localFileName);
			}
		} catch (AppUpgradeStrogeException e) {
			Log.e(TAG, e.getMessage());
			// Storage error code 10 is reported as a file error and 11 as not enough space; any
			// other code ends the download without a message.
			if (e.getCode() == 10) {
				sendMessage(105);
			} else if (e.getCode() == 11) {
				sendMessage(111);
			}
			return;
		}

		Log.d(TAG, "download localPath = " + localFilePath);

		// A pass that ends at end of stream with a file still short of the full size loops again
		// and resumes from the new length. A matching size always ends the loop after
		// verification.
		while (stateHolder.getState() == State.DOWNLOADING && !isCanceled()) {
			try {
				NewVersion newVersion = AppUpgrade.with(context, appId).getNewVersionStorageStrategy().getNewVersion();
				// 1.如果本地文件和服务端文件长度时间，校验MD5 成功后退出。
				long fileSize = newVersion.getFileSize();
				boolean isFileSizeMatch = isFileSizeMatch(localFilePath, fileSize);
				if (isFileSizeMatch) {
					Log.d(TAG, "file download finish!!!!");
					boolean isMd5Match;
					// Only SSUINewVersion carries an MD5, so any other NewVersion type always
					// fails verification and leads to message 114.
					if ((newVersion instanceof SSUINewVersion)) {
						String digest = ((SSUINewVersion) newVersion).getMd5();
						isMd5Match = isFileMd5Match(localFilePath, digest);
					} else {
						isMd5Match = false;
					}
					if (isMd5Match) {
						Log.d(TAG, "verify file success!!!");
						HttpUtils.reportVersionEvent(context, 11100, newVersion);
						startPatchDownload(newVersion);
					} else {
						// MD5校验失败，清空本地文件
						if (request.isDeleFileOnVerifyError()) {
							CommonUtils.deleteFile(localFilePath);
						}
						sendMessage(114);
					}
					break;
				}
				downloadToFile(localFilePath);
				Log.d(TAG, "state:" + stateHolder.getState() + ":" + isCanceled());
			} catch (AppUpgradeNetException e) {
				// The interrupt state is reported as 108. A failure while the allowed network is
				// still up and the state is still DOWNLOADING is treated as a server-side failure
				// (105). Otherwise the loop ends and the state is left for a later resume.
				if (stateHolder.getState() == State.DOWNLOAD_INTERRUPT) {
					sendMessage(108);
				}
				boolean canDownload = DownloadManager.isSupportNetType(context, request);
				// 网络仍可用则是服务端失败，结束下载并通知；网络断开时由广播中断，恢复后重新下载
				if (canDownload && stateHolder.getState() == State.DOWNLOADING) {
					sendMessage(105);
				}
				break;
			} catch (IOException e) {
				// IO异常，有可能是对方服务器断开连接
				if (stateHolder.getState() == State.DOWNLOAD_INTERRUPT) {
					sendMessage(108);
				}
				boolean canDownload = DownloadManager.isSupportNetType(context, request);
				// 网络仍可用则是服务端失败，结束下载并通知；网络断开时由广播中断，恢复后重新下载
				if (canDownload && stateHolder.getState() == State.DOWNLOADING) {
					sendMessage(105);
				}
				break;
			}
		}
	}

	/**
	 * 取消下载任务
	 * 
	 * @return
	 */
	public boolean cancelDownload(boolean deleteLocalFile) {
		// Cancels the job first, then optionally deletes the file recorded in prefs. The download
		// state is not changed here.
		boolean result = cancelJob();
		SharedPrefsStore keyValueStore = new SharedPrefsStore(context, appId);
		String localFileName = keyValueStore.get("key_download_local_filename", "");
		File tmpFile = new File(localFileName);
		if (deleteLocalFile && tmpFile.exists()) {
			tmpFile.delete();
		}
		return result;
	}

	/**
	 * 当前下载任务暂停
	 */
	public void pauseDownload() {
		// Only posts 107. The state change to DOWNLOAD_PAUSED happens in dispatchEvent, after
		// which the read loop stops at its next check.
		sendMessage(107);
	}

	@Override
	public void run() {
		// States below READY_TO_DOWNLOAD report that the check is not complete, and states at or
		// above DOWNLOAD_COMPLETE report completion. Of the states in between, only
		// READY_TO_DOWNLOAD, DOWNLOAD_PAUSED and DOWNLOAD_INTERRUPT may start; any other is logged
		// and ignored.
		State state = stateHolder.getState();
		Log.d(TAG, "@_@ start download state = " + state);
		if (state.value() < State.READY_TO_DOWNLOAD.value()) {
			sendMessage(101);
			return;
		} else if (state.value() >= State.DOWNLOAD_COMPLETE.value()) {
			sendMessage(106);
			return;
		} else if (state != State.READY_TO_DOWNLOAD && state != State.DOWNLOAD_PAUSED && state != State.DOWNLOAD_INTERRUPT) {
			Log.e(TAG, "download error state = " + stateHolder.getState());
			return;
		}
		// 1.设置正在下载状态，发送消息
		stateHolder.setState(State.DOWNLOADING);
		sendMessage(110);
		if (!HttpUtils.isNetworkConnected(context)) {
			sendMessage(103);
			return;
		}

		// 2.持有唤醒锁执行下载
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// The partial wake lock keeps the CPU running for the whole download. Its tag includes the
		// thread id, and the finally block releases it however executeDownload ends.
		PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG + Thread.currentThread().getId());
		wakeLock.acquire();
		try {
			executeDownload();
		} finally {
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
		}
	}

	@Override
	protected void releaseMessageResource(Message msg) {
		switch (msg.what) {
		case 112:
			InputStream inputStream = (InputStream) msg.obj;
			if (null != inputStream) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			break;
		case 113:
			BaseJob.consumeEntity((HttpEntity) msg.obj);
			break;
		default:
			break;
		}
	}

}
