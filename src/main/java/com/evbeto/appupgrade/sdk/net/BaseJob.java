/*
 * Splits every SDK job into two halves. mJobInfo.mCallable runs run() on a worker thread and flags
 * the job as running meanwhile. A main-looper Handler turns the message numbers sent from that
 * thread into a dispatchEvent call followed by releaseMessageResource, both on the main thread.
 * Subclasses send progress and results with sendMessage or postMessage and check isCanceled to
 * stop. The per-package AppUpgradeImpl is fetched by reflection at construction and kept as
 * stateHolder.
 */
package com.evbeto.appupgrade.sdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evbeto.appupgrade.sdk.exception.AppUpgradeRuntimeException;
import com.evbeto.appupgrade.sdk.logic.AppUpgradeImpl;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * Base of the SDK's jobs. run() works on a pool thread and reports by message numbers; the
 * messages are handled on the main thread (dispatchEvent, by default handleMessage), then
 * releaseMessageResource frees what they carry. The SDK state lives in AppUpgradeImpl
 * (stateHolder).
 */
public abstract class BaseJob extends Job {
	protected Context context;
	protected String appId;
	protected AppUpgradeImpl stateHolder;
	private final Handler handler;
	/**
	 * Volatile because it is set by the cancelling thread and read by the worker between steps.
	 */
	private volatile boolean canceled;
	/**
	 * Volatile so that other threads see the worker's start and end at once.
	 */
	private volatile boolean running;

	public BaseJob(Context context, String appId) {
		this.context = context;
		this.appId = appId;
		this.stateHolder = getAppUpgradeImpl(context, appId);
		// Bound to the main looper, so a job built on any thread still handles its messages on the
		// UI thread.
		this.handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				dispatchEvent(msg);
				releaseMessageResource(msg);
			}
		};
		// The finally block clears running even when run() throws, so isRunning never stays true
		// after a failure.
		mJobInfo.mCallable = new Callable<Object>() {
			@Override
			public Object call() {
				running = true;
				try {
					run();
				} finally {
					running = false;
				}
				return null;
			}
		};
	}

	/**
	 * getInstance is not public, as in FactoryAppUpgrade.
	 */
	private static AppUpgradeImpl getAppUpgradeImpl(Context context, String appId) {
		// Any reflection failure, including an exception thrown inside getInstance, aborts the
		// job's construction with an unchecked error.
		try {
			Method method = AppUpgradeImpl.class.getDeclaredMethod("getInstance", Context.class, String.class);
			method.setAccessible(true);
			return (AppUpgradeImpl) method.invoke(null, context, appId);
		} catch (Exception e) {
			throw new AppUpgradeRuntimeException("no AppUpgradeImpl: " + e);
		}
	}

	public Context getContext() {
		return context;
	}

	public String getPackageName() {
		return appId;
	}

	void handleMessage(Message msg) {
	}

	void dispatchEvent(Message msg) {
		handleMessage(msg);
	}

	protected void releaseMessageResource(Message msg) {
	}

	/**
	 * Obtained from this job's handler, so sending the message later reaches this job's
	 * handleMessage.
	 */
	Message createMessage(int what) {
		return handler.obtainMessage(what);
	}

	Message createResultMessage(int what) {
		return handler.obtainMessage(what);
	}

	void sendMessage(int what) {
		handler.sendMessage(createMessage(what));
	}

	void sendMessage(Message msg) {
		handler.sendMessage(msg);
	}

	/**
	 * Same as sendMessage: both queue msg behind any earlier messages on the main thread.
	 */
	void postMessage(Message msg) {
		handler.sendMessage(msg);
	}

	public boolean isCanceled() {
		return canceled;
	}

	public boolean isRunning() {
		return running;
	}

	public void cancel() {
		cancel(false);
	}

	public void cancel(boolean mayInterruptIfRunning) {
		// The flag is set first, so a running job that ignores interruption still sees it; before
		// submission there is no future and only the flag records the cancel.
		canceled = true;
		Future<?> future = mJobInfo.mFuture;
		if (future != null) {
			future.cancel(mayInterruptIfRunning);
		}
	}

	/**
	 * False when the job had already finished.
	 */
	public boolean cancelJob() {
		canceled = true;
		Future<?> future = mJobInfo.mFuture;
		// True when nothing has been submitted yet; Future.cancel also returns false for a job
		// that was already cancelled. Running work is interrupted.
		return future == null || future.cancel(true);
	}

	static void consumeEntity(HttpEntity entity) {
		// Reads the entity to its end so its connection can be reused; any failure is only
		// printed.
		try {
			EntityUtils.consume(entity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
