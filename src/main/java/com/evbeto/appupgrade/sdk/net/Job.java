/*
 * Base of submittable work: each job carries its own JobInfo, where the callable to submit is
 * stored beforehand and the future returned by the pool afterwards.
 */
package com.evbeto.appupgrade.sdk.net;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * A unit of work for AsyncWorkService: the callable it submits and the future it gets back.
 */
public abstract class Job implements Runnable {

	static class JobInfo {
		Future<?> mFuture;
		Callable<?> mCallable;
	}

	final JobInfo mJobInfo = new JobInfo();
}
