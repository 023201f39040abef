/*
 * Runs one update check against the state in stateHolder. run() first decides from the current
 * state whether to reuse a cached result, refuse, or start a fresh check. For a fresh check it
 * hands a callback to the configured check strategy. Every outcome becomes a message code passed
 * to sendMessage, and handleMessage turns that code into a state change and a call on the
 * request's callback.
 */
package com.evbeto.appupgrade.sdk.net;

import android.content.Context;
import android.os.Message;

import com.evbeto.appupgrade.sdk.AppUpgrade;
import com.evbeto.appupgrade.sdk.IAppUpgrade;
import com.evbeto.appupgrade.sdk.logic.CheckManager;
import com.evbeto.appupgrade.sdk.logic.ICallback;
import com.evbeto.appupgrade.sdk.logic.State;
import com.evbeto.appupgrade.sdk.logic.vo.NewVersion;
import com.evbeto.appupgrade.sdk.strategy.check.CheckVersionStrategy;
import com.evbeto.appupgrade.sdk.strategy.check.ICheckVersionStrategyCb;
import com.evbeto.appupgrade.sdk.utils.CommonUtils;
import com.evbeto.appupgrade.sdk.utils.Log;

public class CheckVersionJob extends BaseJob {

	private CheckManager.Request request;
	/**
	 * Copied once at construction; when true, a cached READY_TO_DOWNLOAD result is discarded and a
	 * fresh network check is forced.
	 */
	private boolean ignore;

	public CheckVersionJob(Context context, String appId, CheckManager.Request request) {
		super(context, appId);
		this.request = request;
		this.ignore = request.isIgnore();
	}

	@Override
	protected void handleMessage(Message msg) {
		// The callback may be null, so every branch checks it before reporting.
		CheckManager.CheckCallBack cb = request.getCallBack();

		switch (msg.what) {
		case 101: // new version available
			// A cached result from run() also sends 101 while the state is READY_TO_DOWNLOAD; then
			// the state is left unchanged, an error line is logged, and true is still reported.
			if (stateHolder.getState() == State.CHECKING) {
				stateHolder.setState(State.READY_TO_DOWNLOAD);
			} else {
				Log.e("CheckVersionJob",
						"checkVersion state error: " + stateHolder.getState());
			}
			if (cb != null) {
				cb.onResult(true);
			}
			break;
		case 105: // no new version
			stateHolder.setState(State.INITIAL);
			if (cb != null) {
				cb.onResult(false);
			}
			break;
		// Neither 102 nor 106 touches the state, because another job is working from it.
		case 102: // a check is already running
			if (cb != null) {
				cb.onError(IAppUpgrade.ERROR_CHECKING_RUNNING);
			}
			break;
		case 106: // a download or install is in progress
			if (cb != null) {
				cb.onError(IAppUpgrade.ERROR_ALREADY_UPDATE);
			}
			break;
		case 103: // no network
			stateHolder.setState(State.INITIAL);
			if (cb != null) {
				cb.onError(IAppUpgrade.ERROR_NETWORK_UNAVAILABLE);
			}
			break;
		// Events from the built-in strategy are forwarded unchanged, so a code not listed here
		// matches no case and produces no callback.
		case 104:
			stateHolder.setState(State.INITIAL);
			if (cb != null) {
				cb.onError(IAppUpgrade.ERROR_SERVER_CONNECTION);
			}
			break;
		}

	}

	public CheckManager.Request getRequest() {
		return request;
	}

	@Override
	public void run() {
		State state = stateHolder.getState();
		Log.d("CheckVersionJob", "^_^check start state = " + state);

		if (state == State.CHECKING) {
			sendMessage(102);
			return;
		}
		// With ignore false, the cached result is reported without any network access; with ignore
		// true, the state is reset and a new check starts below.
		if (state == State.READY_TO_DOWNLOAD) {
			if (!ignore) {
				sendMessage(101);
				return;
			} else {
				stateHolder.setState(State.INITIAL);
			}
		} else if (state == State.DOWNLOADING || state == State.INSTALLING) {
			sendMessage(106);
			return;
		} else {
			// Any other state is reset to INITIAL only when ignore is set. For example,
			// DOWNLOAD_COMPLETE with ignore false falls to the logged error below, and no callback
			// is made.
			if (ignore) {
				stateHolder.setState(State.INITIAL);
			}
		}

		if (stateHolder.getState() == State.INITIAL) {
			// CHECKING is set before the network test, so a concurrent run gets 102. The 103
			// handler puts the state back to INITIAL.
			stateHolder.setState(State.CHECKING);

			if (!HttpUtils.isNetworkConnected(context)) {
				sendMessage(103);
				return;
			}

			ICheckVersionStrategyCb cb = new ICheckVersionStrategyCb() {

				@Override
				public void onError(int event) {

					// Errors from the built-in strategy go through handleMessage with their own
					// code. For any other strategy, customError resets the state and reports a
					// server connection error directly.
					if (AppUpgrade.with(context, appId).getCheckVersionStrategy() instanceof CheckVersionStrategy) {
						sendMessage(event);
					} else {
						customError();
					}
				}

				@Override
				public void hasVersion(NewVersion newVersion) {
					// The stored version is read before saveNewVersion overwrites it, so the
					// comparison sees the previous result.
					NewVersion oldVersion = AppUpgrade.with(context, appId).getNewVersionStorageStrategy().getNewVersion();
					if(checkVersionOver(oldVersion, newVersion)){
						newVersion.setSilentInstall(true);
					}
					Log.d("CheckVersionJob", "oldVerion = " + oldVersion);
					Log.d("CheckVersionJob", "newVerion = " + newVersion);
					AppUpgrade.with(context, appId).getNewVersionStorageStrategy().saveNewVersion(newVersion);
					sendMessage(101);
				}

				@Override
				public void noVersion() {
					sendMessage(105);
				}

				private void customError() {
					stateHolder.setState(State.INITIAL);
					ICallback callback = request.getCallBack();
					if (CommonUtils.isNull(callback)) {
						return;
					}
					callback.onError(IAppUpgrade.ERROR_SERVER_CONNECTION);
				}

				// Returns true when the stored code is nonzero and differs, or when the force flag
				// flipped. For example, old 5 and new 6 gives true; old 0 and new 6 gives false
				// unless the force flags differ. If either version is null, it returns false.
				private boolean checkVersionOver(NewVersion oldVersion,NewVersion changeVersion){
					boolean result = false;
					if(null != oldVersion && null != changeVersion){
						boolean codeChanged = (oldVersion.getVersionCode() != 0 && oldVersion.getVersionCode() != changeVersion.getVersionCode());
						boolean forcedChanged = oldVersion.isForceUpdate() != changeVersion.isForceUpdate();
						if(codeChanged || forcedChanged){
							result = true;
						}
					}
					return result;
				}
			};

			AppUpgrade.with(context, appId).getCheckVersionStrategy().checkVersion(this, cb);
		} else {
			Log.e("CheckVersionJob", "error state = " + stateHolder.getState());
		}

	}
}
