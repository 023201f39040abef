/*
 * Drives one package's download. execute checks for a running job and for a network the Request
 * allows, then submits a DownloadJob to AsyncWorkService. cancel, pause, restart and netChange
 * then act on that job and on the state held by the AppUpgradeImpl for the same context and
 * package. The last accepted Request is kept for restart and netChange, and results reach the
 * caller through its weakly held DownloadCallBack.
 */
package com.evbeto.appupgrade.sdk.logic;

import android.content.Context;

import com.evbeto.appupgrade.sdk.IAppUpgrade;
import com.evbeto.appupgrade.sdk.IDownloadManager;
import com.evbeto.appupgrade.sdk.exception.AppUpgradeException;
import com.evbeto.appupgrade.sdk.exception.AppUpgradeRuntimeException;
import com.evbeto.appupgrade.sdk.net.AsyncWorkService;
import com.evbeto.appupgrade.sdk.net.DownloadJob;
import com.evbeto.appupgrade.sdk.prefs.SharedPrefsStore;
import com.evbeto.appupgrade.sdk.utils.Log;
import com.smart.system.statistics.util.NetworkUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DownloadManager implements IDownloadManager {
	private static final String TAG = "DownloadManager";

	protected static final String getKey() {
		return DownloadManager.class.getSimpleName();
	}

	/**
	 * True when a connected network is enabled in the request flags: mobile data needs
	 * NET_TYPE_MOBILE, Wi-Fi needs NET_TYPE_WIFI, and either match is enough. Example: flags
	 * 0x0001 on a mobile-only connection gives false, while flags 0x0003 on the same connection
	 * gives true.
	 */
	public static final boolean isSupportNetType(Context context, Request request) {
        boolean isWifiConnection = NetworkUtils.isWifi(context);
        boolean isMobileNetWork = NetworkUtils.isMobileNetwork(context);

		Log.d(TAG, "isWifiConnection = " + isWifiConnection + " isMobileNetWork = " + isMobileNetWork + " mNetFlags = " + request.mNetFlags + " support = " + (request.mNetFlags & (Request.NET_TYPE_WIFI | Request.NET_TYPE_MOBILE)));
		boolean isSupport = isMobileNetWork && (request.mNetFlags & Request.NET_TYPE_MOBILE) == Request.NET_TYPE_MOBILE ? true : false;
		isSupport |= isWifiConnection && (request.mNetFlags & Request.NET_TYPE_WIFI) == Request.NET_TYPE_WIFI ? true : false;
		Log.d(TAG, "isSupport = " + isSupport);
		return isSupport;
	}

	private int mInterruptReason;
	private Context mContext;
	private String mPackageName;
	/**
	 * Last request taken by execute. restart, netChange and setInterruptReason read it, so execute
	 * must have run first.
	 */
	private Request mRequest;
	private DownloadJob mDownloadJob;

	protected DownloadManager(Context context, String packageName) {
		mContext = context;
		mPackageName = packageName;
	}

	/**
	 * States below DOWNLOADING have nothing to cancel and return silently. A live job is stopped
	 * with cancel(true). If the state was DOWNLOADING, DOWNLOAD_INTERRUPT or DOWNLOAD_PAUSED
	 * (values 4 to 6), it returns to READY_TO_DOWNLOAD and DOWNLOAD_CANCEL is sent. Every other
	 * path, such as no live job or a state of DOWNLOAD_COMPLETE or later, ends in
	 * ERROR_CANCEL_FAILED, even when a job was just stopped.
	 */
	@Override
	public void cancel() {
		AppUpgradeImpl appUpgrade = AppUpgradeImpl.getInstance(mContext, mPackageName);
		State state = appUpgrade.getState();
		int value = state.value();
		if (value < State.DOWNLOADING.value()) {
			return;
		}
		DownloadCallBack callBack = null;
		if (mDownloadJob != null && !mDownloadJob.isCanceled()) {
			mDownloadJob.cancel(true);
			mDownloadJob = null;
			if (value < State.DOWNLOAD_COMPLETE.value() && value > State.READY_TO_DOWNLOAD.value()) {
				appUpgrade.setState(State.READY_TO_DOWNLOAD);
				callBack = mRequest.getCallBack();
				if (callBack != null) {
					callBack.onEvent(EventType.DOWNLOAD_CANCEL);
				}
				return;
			}
		}
		//走到这里说明状态有问题
		callBack = mRequest.getCallBack();
		if (callBack != null) {
			callBack.onError(IAppUpgrade.ERROR_CANCEL_FAILED);
		}
	}

	/**
	 * A running job rejects the new request with ERROR_DOWNLOADING and leaves mRequest unchanged.
	 * Otherwise the request is stored before the network check, so a request rejected with
	 * ERROR_NET_TYPE is still the one restart retries.
	 */
	synchronized void execute(IRequest request) {
		if (!(request instanceof Request)) {
			throw new AppUpgradeRuntimeException("error request for check ->" + request.getClass().getSimpleName());
		}
		if (mDownloadJob != null && mDownloadJob.isRunning()) {
			if (request != null) {
				DownloadCallBack callBack = ((Request) request).getCallBack();
				if (callBack != null) {
					callBack.onError(IAppUpgrade.ERROR_DOWNLOADING);
				}
			}
			return;
		}
		mRequest = (Request)request;
		if (!isSupportNetType(mContext, mRequest)) {
			DownloadCallBack callBack = ((Request) request).getCallBack();
			if (callBack != null) {
				callBack.onError(IAppUpgrade.ERROR_NET_TYPE);
			}
			return ;
		}
		// An earlier job that is no longer running but was not cancelled is cancelled with
		// cancel(false) before it is replaced.
		if (mDownloadJob != null && !mDownloadJob.isCanceled()) {
			mDownloadJob.cancel(false);
			mDownloadJob = null;
		}
		mDownloadJob = new DownloadJob(mContext, mPackageName, (Request) request);
		AsyncWorkService service = AsyncWorkService.getInstance(mContext, mPackageName);
		// A failed submit is only printed; no callback hears of it.
		try {
			service.submit(mDownloadJob);
		} catch (AppUpgradeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up AppUpgradeImpl.getInstance by reflection and makes it accessible first. Any
	 * reflection failure is printed and null is returned.
	 */
	protected AppUpgradeImpl getAppUpgrade(Context context, String packageName) {
		AppUpgradeImpl appUpgrade = null;
		try {
			Method method = AppUpgradeImpl.class.getDeclaredMethod("getInstance", Context.class, String.class);
			method.setAccessible(true);
			appUpgrade = (AppUpgradeImpl) method.invoke(AppUpgradeImpl.class, context, packageName);
			Log.d(TAG, "appUpgrade hascode = " + appUpgrade.hashCode());
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return appUpgrade;
	}

	@Override
	public String getDownloadPath() {
		SharedPrefsStore upgradePrefs = new SharedPrefsStore(mContext, mPackageName);
		return upgradePrefs.getString("key_download_local_filename", "");
	}

	/**
	 * Returns -1 in every state except DOWNLOAD_INTERRUPT, so a reason left from an earlier
	 * interruption stays hidden.
	 */
	@Override
	public int getInterruptReason() {
		AppUpgradeImpl appUpgrade = AppUpgradeImpl.getInstance(mContext, mPackageName);
		State state = appUpgrade.getState();
		if (state == State.DOWNLOAD_INTERRUPT) {
			return mInterruptReason;
		} else {
			return -1;
		}
	}

	/**
	 * When the current network no longer matches the stored request's flags, records
	 * INTERRPUT_BY_NET, which fires the DOWNLOAD_INTERRUPT event, and then moves the shared state
	 * to DOWNLOAD_INTERRUPT. A network that is still allowed changes nothing.
	 */
	void netChange() {
		Log.d(TAG, "netChange");
		if (!isSupportNetType(mContext, mRequest)) {
			setInterruptReason(INTERRPUT_BY_NET);
			AppUpgradeImpl appUpgrade = getAppUpgrade(mContext, mPackageName);
			appUpgrade.setState(State.DOWNLOAD_INTERRUPT);
		}
	}

	@Override
	public synchronized void pause() {
		Log.d(TAG, "pause " + mDownloadJob);
		if (mDownloadJob != null) {
			mDownloadJob.pauseDownload();
		}
	}

	/**
	 * Reuses the last stored request, so it passes through the same running-job and network checks
	 * as execute.
	 */
	@Override
	public synchronized void restart() {
		execute(mRequest);
	}

	protected synchronized void setInterruptReason(int reason) {
		mInterruptReason = reason;
		DownloadCallBack callBack = mRequest.getCallBack();
		if (callBack != null) {
			callBack.onEvent(EventType.DOWNLOAD_INTERRUPT);
		}
	}


	public interface DownloadCallBack extends ICallback {
		void onDownloading(int totalFileSize, int currentFileSize);
		void onEvent(EventType eventType);
	}

	public static final class Request implements IRequest {
		private static final int NET_TYPE_MASK = 0xffff;
		public static final int NET_TYPE_WIFI = 0x0001;
		public static final int NET_TYPE_MOBILE = 0x0002;

		private boolean isDeleFileOnVerifyError = true;
		private String mLocalDirectory;
		/**
		 * Weak, so the request does not keep the caller alive. getCallBack returns null once the
		 * callback is collected, and each caller here checks for that. setCallBack must run before
		 * getCallBack, which dereferences this field.
		 */
		private WeakReference<DownloadCallBack> mCallBack;
		private int mNetFlags = NET_TYPE_WIFI | NET_TYPE_MOBILE;

		public DownloadCallBack getCallBack() {
			return mCallBack.get();
		}

		public String getLocalDirectory() {
			return mLocalDirectory;
		}

		public boolean isDeleFileOnVerifyError() {
			return isDeleFileOnVerifyError;
		}

		public boolean isSupportNetType(int netType) {
			return (mNetFlags & netType) == netType;
		}

		public Request setCallBack(DownloadCallBack callBack) {
			mCallBack = new WeakReference<>(callBack);
			return this;
		}

		public void setDeleFileOnVerifyError(boolean deleFileOnVerifyError) {
			isDeleFileOnVerifyError = deleFileOnVerifyError;
		}

		public Request setLocalDirectory(String localDirectory) {
			mLocalDirectory = localDirectory;
			return this;
		}

		/**
		 * A mask with neither the Wi-Fi nor the mobile bit falls back to both, so no request can
		 * exclude every network. setNetType(0) or setNetType(0x0004) leaves 0x0003, while
		 * setNetType(0x0001) keeps Wi-Fi only.
		 */
		public void setNetType(int flags) {
			mNetFlags = flags;
			if ((mNetFlags & NET_TYPE_WIFI) == 0 && (mNetFlags & NET_TYPE_MOBILE) == 0) {
				mNetFlags = NET_TYPE_WIFI | NET_TYPE_MOBILE;
			}
		}
	}

	public static enum EventType {
	    //下载过程中
	    DOWNLOADING,
	    //下载暂停
	    DOWNLOAD_PAUSED,
	    //下载中断
	    DOWNLOAD_INTERRUPT,
	    //下载完成
	    DOWNLOAD_COMPLETE,
	    //下载取消
        DOWNLOAD_CANCEL
	}
}
