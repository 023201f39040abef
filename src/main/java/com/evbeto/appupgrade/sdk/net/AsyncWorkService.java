/*
 * Runs Job work on the executor that AppUpgrade.with(context, pkgName) supplies when the one
 * shared instance is first built. Later getInstance calls return that same instance and ignore
 * their arguments. submit hands the job's callable to the executor and stores the returned Future
 * on the job's info.
 */
package com.evbeto.appupgrade.sdk.net;

import android.content.Context;

import com.evbeto.appupgrade.sdk.AppUpgrade;
import com.evbeto.appupgrade.sdk.exception.AppUpgradeException;
import com.evbeto.appupgrade.sdk.utils.CommonUtils;
import com.evbeto.appupgrade.sdk.utils.Log;

import java.util.concurrent.ExecutorService;

public class AsyncWorkService {

	private static final String TAG = "AsyncWorkService";

	private ExecutorService mExecutorService;

	private static AsyncWorkService sAsyncWorkService;

	private AsyncWorkService(Context context, String pkgName) {
		mExecutorService = AppUpgrade.with(context, pkgName).getExecutors().getExecutorService();
	}

	public synchronized static AsyncWorkService getInstance(Context context, String pkgName) {
		// Because the method is synchronized, concurrent first calls cannot build two instances.
		if (CommonUtils.isNullObject(sAsyncWorkService)) {
			sAsyncWorkService = new AsyncWorkService(context, pkgName);
		}
		return sAsyncWorkService;
	}

	public void submit(Job job) throws AppUpgradeException {
		Log.d(TAG, "ThreadPool isShutdow = " + mExecutorService.isShutdown());
		// A shut-down executor would reject the task, so this raises AppUpgradeException instead.
		if (!mExecutorService.isShutdown()) {
			Job.JobInfo jobInfo = job.mJobInfo;
			// Storing the Future on JobInfo lets it be reached through the job after submission.
			jobInfo.mFuture = mExecutorService.submit(jobInfo.mCallable);
		}
		else {
			throw new AppUpgradeException("ExecutorService is shutdown");
		}

	}
}
