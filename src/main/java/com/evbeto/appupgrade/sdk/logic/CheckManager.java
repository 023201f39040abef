/*
 * Runs version checks for one package. execute wraps a Request in a CheckVersionJob and submits it
 * to the package's AsyncWorkService, remembering the job so that cancel can stop it. Request is a
 * fluent holder of the check options and of the callback the job reports to.
 */
package com.evbeto.appupgrade.sdk.logic;

import android.content.Context;

import com.evbeto.appupgrade.sdk.IManager;
import com.evbeto.appupgrade.sdk.exception.AppUpgradeException;
import com.evbeto.appupgrade.sdk.exception.AppUpgradeRuntimeException;
import com.evbeto.appupgrade.sdk.net.AsyncWorkService;
import com.evbeto.appupgrade.sdk.net.CheckVersionJob;

/**
 * Version-check controller for one package. It keeps the last CheckVersionJob.
 */
public class CheckManager implements IManager {
	/**
	 * The simple class name, usable as this manager's lookup key.
	 */
	protected static final String getKey() {
		return CheckManager.class.getSimpleName();
	}

	private Context mContext;
	private String mPackageName;
	/**
	 * Only the latest job is kept; a new execute overwrites this without cancelling the previous
	 * job.
	 */
	private CheckVersionJob mCheckJob;

	protected CheckManager(Context context, String packageName) {
		mContext = context;
		mPackageName = packageName;
	}

	@Override
	public void cancel() {
		// Skips a job that was already cancelled elsewhere; the reference is dropped only when
		// this call does the cancelling.
		if (mCheckJob != null && !mCheckJob.isCanceled()) {
			mCheckJob.cancel();
			mCheckJob = null;
		}
	}

	void execute(IRequest request) {
		// Any other IRequest implementation is rejected with an unchecked error; a null request
		// throws a NullPointerException while the message is being built.
		if (!(request instanceof Request)) {
			throw new AppUpgradeRuntimeException("error request for check ->" + request.getClass().getSimpleName());
		}
		mCheckJob = new CheckVersionJob(mContext, mPackageName, (Request) request);
		AsyncWorkService service = AsyncWorkService.getInstance(mContext, mPackageName);
		// A failed submission is only printed: nothing here tells the callback, and mCheckJob
		// still holds the job that never ran.
		try {
			service.submit(mCheckJob);
		} catch (AppUpgradeException e) {
			e.printStackTrace();
		}
	}

	public interface CheckCallBack extends ICallback {
		void onResult(boolean found);
	}

	/**
	 * Options stay false and null until their setters are called; each setter returns this for
	 * chaining.
	 */
	public static final class Request implements IRequest {
		private boolean isIncUpgrade;
		private String mChannel;
		private boolean isIgnore;
		private CheckCallBack mCallBack;

		public CheckCallBack getCallBack() {
			return mCallBack;
		}

		public String getChannel() {
			return mChannel;
		}

		/**
		 * No request sets an address of its own: HttpUtils then takes the setting (DefaultUrls).
		 */
		public String getCheckUrl() {
			return null;
		}

		public boolean isIgnore() {
			return isIgnore;
		}

		public boolean isIncUpgrade() {
			return isIncUpgrade;
		}

		public Request setCallBack(CheckCallBack callBack) {
			mCallBack = callBack;
			return this;
		}

		public Request setChannel(String channel) {
			mChannel = channel;
			return this;
		}

		public Request setIgnore(boolean ignore) {
			isIgnore = ignore;
			return this;
		}

		public Request setIncUpgrade(boolean incUpgrade) {
			isIncUpgrade = incUpgrade;
			return this;
		}
	}
}
