/*
 * Runs one package's install as an InstallJob on AsyncWorkService and keeps the shared
 * AppUpgradeImpl state in step. execute first calls cancel, which stops any previous job and sets
 * the state to DOWNLOAD_COMPLETE. It then submits a new job built from the Request's APK path,
 * starting activity, request code, install flag and weakly held InstallCallBack.
 */
package com.evbeto.appupgrade.sdk.logic;

import android.app.Activity;
import android.content.Context;

import com.evbeto.appupgrade.sdk.IManager;
import com.evbeto.appupgrade.sdk.exception.AppUpgradeException;
import com.evbeto.appupgrade.sdk.exception.AppUpgradeRuntimeException;
import com.evbeto.appupgrade.sdk.net.AsyncWorkService;
import com.evbeto.appupgrade.sdk.net.InstallJob;

import java.lang.ref.WeakReference;

public class InstallManager implements IManager {
	protected static final String getKey() {
		return InstallManager.class.getSimpleName();
	}

	private Context mContext;
	private String mPackageName;
	private InstallJob mInstallJob;

	protected InstallManager(Context context, String packageName) {
		mContext = context;
		mPackageName = packageName;
	}

	/**
	 * Sets DOWNLOAD_COMPLETE whether or not a job was running, so a cancelled or repeated install
	 * always falls back to that state.
	 */
	@Override
	public void cancel() {
		if (mInstallJob != null && !mInstallJob.isCanceled()) {
			mInstallJob.cancel();
			mInstallJob = null;
		}
		AppUpgradeImpl appUpgrade = AppUpgradeImpl.getInstance(mContext, mPackageName);
		appUpgrade.setState(State.DOWNLOAD_COMPLETE);
	}

	/**
	 * Not synchronized, unlike DownloadManager.execute. A failed submit is only printed, and the
	 * state stays DOWNLOAD_COMPLETE from the cancel call.
	 */
	void execute(IRequest request) {
		if (!(request instanceof Request)) {
			throw new AppUpgradeRuntimeException("error request for check ->" + request.getClass().getSimpleName());
		}
		cancel();
		mInstallJob = new InstallJob(mContext, mPackageName, (Request) request);
		AsyncWorkService service = AsyncWorkService.getInstance(mContext, mPackageName);
		try {
			service.submit(mInstallJob);
		} catch (AppUpgradeException e) {
			e.printStackTrace();
		}
	}

	public interface InstallCallBack extends ICallback {
		void onResult(boolean success);
	}

	public static final class Request implements IRequest {
		/**
		 * Weak reference: getCallBack returns null once the callback is collected, and setCallBack
		 * must run before getCallBack is called.
		 */
		private WeakReference<InstallCallBack> mCallBack;
		private Activity mActivity;
		private String mApkPath;
		/**
		 * Off unless setInstallShield(true) is called.
		 */
		private boolean isInstallShield = false;
		private int mRequestCode;

		public Activity getActivity() {
			return mActivity;
		}

		public String getApkPath() {
			return mApkPath;
		}

		public InstallCallBack getCallBack() {
			return mCallBack.get();
		}

		public int getRequestCode() {
			return mRequestCode;
		}

		public boolean isInstallShield() {
			return isInstallShield;
		}

		public Request setCallBack(InstallCallBack callBack) {
			mCallBack = new WeakReference<InstallCallBack>(callBack);
			return this;
		}

		public Request setInstallApkPath(String apkPath) {
			mApkPath = apkPath;
			return this;
		}

		public Request setInstallShield(boolean installShield) {
			isInstallShield = installShield;
			return this;
		}

		public Request setStartActivityParams(Activity activity, int requestCode) {
			mActivity = activity;
			mRequestCode = requestCode;
			return this;
		}
	}
}
