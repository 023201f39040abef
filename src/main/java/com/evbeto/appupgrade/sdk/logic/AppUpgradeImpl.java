/*
 * Keeps one coordinator per process that drives update checking, APK download and install through
 * three managers held in a map, and tracks progress as a State persisted under "key_state". The
 * constructor restores that persisted state and normalizes states left unfinished by an earlier
 * run. It also starts a background report when an installed version name was recorded. setState
 * writes the state and posts messages to a main-looper handler. The handler registers network and
 * media receivers when the state becomes DOWNLOADING and unregisters them for every state except
 * DOWNLOAD_INTERRUPT. Those receivers interrupt a running download when the network or storage
 * goes away and restart it when either comes back.
 */
package com.evbeto.appupgrade.sdk.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.evbeto.appupgrade.sdk.AppUpgrade;
import com.evbeto.appupgrade.sdk.IAppUpgrade;
import com.evbeto.appupgrade.sdk.IDownloadManager;
import com.evbeto.appupgrade.sdk.IManager;
import com.evbeto.appupgrade.sdk.IVersionInfo;
import com.evbeto.appupgrade.sdk.exception.AppUpgradeNetException;
import com.evbeto.appupgrade.sdk.exception.AppUpgradeRuntimeException;
import com.evbeto.appupgrade.sdk.logic.vo.NewVersion;
import com.evbeto.appupgrade.sdk.net.HttpUtils;
import com.evbeto.appupgrade.sdk.prefs.SharedPrefsStore;
import com.evbeto.appupgrade.sdk.strategy.storage.VersionStorage;
import com.evbeto.appupgrade.sdk.utils.CommonUtils;
import com.evbeto.appupgrade.sdk.utils.Log;
import com.smart.system.statistics.util.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 升级总控类<br>
 * 处理广播 ；<br>
 * 处理初始化
 */
public class AppUpgradeImpl implements IAppUpgrade {
	/**
	 * Built lazily by getInstance; once it exists, later calls return it and ignore their context
	 * and package arguments.
	 */
	private static AppUpgradeImpl sInstance;
	private Context context;
	private Handler handler;
	private State state;
	private Map<String, IManager> managers;
	private MediaReceiver mediaReceiver;
	/**
	 * Makes repeated register or unregister requests harmless; it is only touched from the
	 * main-looper handler callback.
	 */
	private boolean receiversRegistered = false;
	private NetworkReceiver networkReceiver;
	private VersionInfoImpl versionInfo;
	private SharedPrefsStore settings;
	private String packageName;
	/**
	 * Serializes every read and write of the in-memory state together with its persisted copy.
	 */
	private final Object stateLock = new Object();

	private AppUpgradeImpl(Context context, String packageName) {
		state = State.INITIAL;
		// Fails fast with NullPointerException on a null context, or RuntimeException when the
		// calling thread has no Looper.
		checkContext(context);
		logSdkVersion();
		this.context = context.getApplicationContext();
		mediaReceiver = new MediaReceiver();
		networkReceiver = new NetworkReceiver();
		Looper looper = Looper.getMainLooper();
		// The main looper makes receiver registration run on the main thread, whichever thread
		// calls setState.
		handler = new Handler(looper, messageCallback);
		// A null or empty package name falls back to the host app's own package; the prefs store,
		// version info and all three managers are scoped by this name.
		this.packageName = TextUtils.isEmpty(packageName) ? context
				.getPackageName() : packageName;
		settings = new SharedPrefsStore(context, this.packageName);
		versionInfo = new VersionInfoImpl(context, this.packageName);
		// settings and handler already exist at this point, which the setState calls in the switch
		// below depend on.
		String val = settings.get("key_state",
				State.INITIAL.value());
		state = State.getState(Integer.parseInt(val));
		// A leftover CHECKING goes back to INITIAL; any download state goes to READY_TO_DOWNLOAD
		// so the download must be started again; DOWNLOAD_COMPLETE or INSTALLING is settled
		// against the running version code.
		switch (state) {
		case INITIAL:
			break;
		case CHECKING:
			setState(State.INITIAL);
			break;
		case READY_TO_DOWNLOAD:
			break;
		case DOWNLOADING:
		case DOWNLOAD_INTERRUPT:
		case DOWNLOAD_PAUSED:
			setState(State.READY_TO_DOWNLOAD);
			break;
		case DOWNLOAD_COMPLETE:
		case INSTALLING:
			updateStateFromVersion();
			break;
		}
		Log.d("AppUpgradeImpl", "init state = " + state);
		managers = new HashMap<String, IManager>();
		managers.put(CheckManager.getKey(), new CheckManager(this.context,
				this.packageName));
		managers.put(DownloadManager.getKey(), new DownloadManager(this.context,
				this.packageName));
		managers.put(InstallManager.getKey(), new InstallManager(this.context,
				this.packageName));
		// When a version name is stored under this key, VersionReportTask compares it with the
		// running version on a background thread and uploads the outcome.
		String installedVersion = settings.get("key_install_version_name",
				"");
		Log.d("AppUpgradeImpl", "installedVersion :" + installedVersion);
		if (!TextUtils.isEmpty(installedVersion)) {
			new VersionReportTask(context).execute(installedVersion);
		}
	}

	/**
	 * synchronized so that concurrent first calls still construct a single instance.
	 */
	static protected synchronized AppUpgradeImpl getInstance(Context context,
			String packageName) {
		if (sInstance == null) {
			sInstance = new AppUpgradeImpl(context, packageName);
		}
		return sInstance;
	}

	/**
	 * With fewer than two storage paths, no volume is checked and storage counts as ready.
	 * Otherwise, any volume that reports "checking", "unmounted" or "shared" makes it not ready.
	 */
	private synchronized boolean isStorageReady(Context context) {
		String[] paths = CommonUtils.getStoragePaths(context);
		if (paths.length < 2) {
			return true;
		}
		for (String path : paths) {
			String status = CommonUtils.getStorageState(context, path);
			if ("checking".equals(status) || "unmounted".equals(status)
					|| "shared".equals(status)) {
				return false;
			}
		}
		return true;
	}

	private void updateStateFromVersion() {
		NewVersion newVersion = AppUpgrade
				.with(context, packageName)
				.getNewVersionStorageStrategy()
				.getNewVersion();
		int currentVersionCode = CommonUtils.getVersionCode(context);
		Log.d("AppUpgradeImpl", "currentVersion = " + currentVersionCode
				+ ": newVersion = " + newVersion.getReleaseNotes());
		int newVersionCode = newVersion.getVersionCode();
		// Running code 12 with stored code 12 gives INITIAL, because the update is already
		// installed; running code 11 with stored code 12 gives DOWNLOAD_COMPLETE. A stored code of
		// 0 always gives DOWNLOAD_COMPLETE.
		State newState = newVersionCode != 0 && currentVersionCode >= newVersionCode ? State.INITIAL
				: State.DOWNLOAD_COMPLETE;
		setState(newState);
	}

	// 100: register the download receivers, 101: unregister them
	private Handler.Callback messageCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				registerReceivers();
				break;
			case 101:
				unregisterReceivers();
				break;
			default:
				break;
			}
			return false;
		}
	};

	private void checkContext(Context context) {
		if (context == null) {
			throw new NullPointerException("context is null");
		}
		Looper looper = Looper.myLooper();
		if (looper == null) {
			throw new RuntimeException("must be invoked on a looper thread.");
		}
	}

	/**
	 * The cast holds because the constructor stores a DownloadManager under this key.
	 */
	private void restartDownload() {
		DownloadManager dm = (DownloadManager) managers.get(DownloadManager
				.getKey());
		dm.restart();
	}

	private void logSdkVersion() {
		Log.d("AppUpgradeImpl", "AppUpgradeLog_ sdk version is 1.0.19");
	}

	private void registerReceivers() {
		Log.d("AppUpgradeImpl", "registerDownloadBroadcastReceiver "
				+ receiversRegistered);
		if (!receiversRegistered) {
			Log.d("AppUpgradeImpl", "registerDownloadBroadcastReceiver");
			IntentFilter networkFilter = new IntentFilter();
			networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			context.registerReceiver(networkReceiver, networkFilter);
			IntentFilter mediaFilter = new IntentFilter();
			mediaFilter.addAction(Intent.ACTION_MEDIA_EJECT);
			mediaFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
			mediaFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
			mediaFilter.addAction(Intent.ACTION_MEDIA_SHARED);
			mediaFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
			// Media broadcasts carry file: data URIs, so the filter only matches them when this
			// scheme is added.
			mediaFilter.addDataScheme("file");
			context.registerReceiver(mediaReceiver, mediaFilter);
			receiversRegistered = true;
		}
	}

	private void unregisterReceivers() {
		if (receiversRegistered) {
			Log.d("AppUpgradeImpl", "unRegisterDownloadBroadcastReceiver");
			context.unregisterReceiver(mediaReceiver);
			context.unregisterReceiver(networkReceiver);
			receiversRegistered = false;
		}
	}

	private class MediaReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Losing storage only matters during an active download; the interrupt reason is
			// recorded before the state changes.
			if ((action.equals(Intent.ACTION_MEDIA_UNMOUNTED)
					|| action.equals(Intent.ACTION_MEDIA_EJECT)
					|| action.equals(Intent.ACTION_MEDIA_SHARED) || action
						.equals(Intent.ACTION_MEDIA_BAD_REMOVAL))
					&& getState() == State.DOWNLOADING) {
				DownloadManager dm = (DownloadManager) managers.get(DownloadManager.getKey());
				dm.setInterruptReason(IDownloadManager.INTERRPUT_BY_STORAGE);
				setState(State.DOWNLOAD_INTERRUPT);
			}
			// A mount restarts only an interrupted download, and only once every volume passes
			// isStorageReady.
			if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
				if (!isStorageReady(AppUpgradeImpl.this.context)) {
					return;
				}
				State state = getState();
				if (state == State.DOWNLOAD_INTERRUPT) {
					restartDownload();
				}
			}
		}
	}

	private class NetworkReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d("AppUpgradeImpl", "onReceive==>" + action);
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				State state = getState();
				boolean isNetNotAvailable = !NetworkUtils.isNetworkAvailable(AppUpgradeImpl.this.context);
				Log.d("AppUpgradeImpl", "network connect change! state = "
						+ state + " isNetNotAvailable = " + isNetNotAvailable);
				// Losing the network interrupts DOWNLOADING. Regaining it restarts an interrupted
				// download, or tells a running download about the change; other states are
				// ignored.
				if (isNetNotAvailable) {
					if (state == State.DOWNLOADING) {
						DownloadManager dm = (DownloadManager) managers.get(DownloadManager.getKey());
						dm.setInterruptReason(IDownloadManager.INTERRPUT_BY_NET);
						setState(State.DOWNLOAD_INTERRUPT);
					}
				} else {
					if (state == State.DOWNLOAD_INTERRUPT) {
						restartDownload();
					} else if (state == State.DOWNLOADING) {
						DownloadManager dm = (DownloadManager) managers.get(DownloadManager.getKey());
						dm.netChange();
					}
				}
			}
		}
	}

	/**
	 * Rereads the persisted state on each call. Any mismatch throws unless the stored value is
	 * INITIAL, so memory DOWNLOADING with stored INITIAL, for example after settings are cleared,
	 * returns DOWNLOADING.
	 */
	public State getState() {
		synchronized (stateLock) {
			// the persisted state must agree with the in-memory one unless it was reset
			State stored = State.getState(Integer.parseInt(settings.get("key_state",
					State.INITIAL.value())));
			if (stored != State.INITIAL && stored != state) {
				throw new AppUpgradeRuntimeException("state error!!!");
			}
			return state;
		}
	}

	/**
	 * DOWNLOADING posts a register request. DOWNLOAD_INTERRUPT posts nothing, which keeps the
	 * receivers alive so they can restart the download. Every other state posts an unregister
	 * request.
	 */
	public void setState(State state) {
		synchronized (stateLock) {
			Log.d("AppUpgradeImpl", "setState() mState = " + this.state
					+ "  state = " + state);
			this.state = state;
			settings.put("key_state", state.value());
			if (state == State.DOWNLOADING) {
				handler.sendEmptyMessage(100);
			} else if (state != State.DOWNLOAD_INTERRUPT) {
				handler.sendEmptyMessage(101);
			}
		}
	}

	/**
	 * A null request returns null without touching the manager; otherwise each call runs on and
	 * returns the same shared CheckManager.
	 */
	@Override
	public IManager checkAppVersion(CheckManager.Request request) {
		if (request == null) {
			Log.d("AppUpgradeImpl", "checkAppVersion request is null!");
			return null;
		}
		Log.d("AppUpgradeImpl", "checkAppVersion request = " + request);
		IManager manager = managers.get(CheckManager.getKey());
		((CheckManager) manager).execute(request);
		return manager;
	}

	/**
	 * Same contract as checkAppVersion, using the shared DownloadManager.
	 */
	@Override
	public IDownloadManager downloadApk(DownloadManager.Request request) {
		if (request == null) {
			Log.d("AppUpgradeImpl", "downloadApk request is null!");
			return null;
		}
		IDownloadManager manager = (IDownloadManager) managers
				.get(DownloadManager.getKey());
		((DownloadManager) manager).execute(request);
		return manager;
	}

	@Override
	public IVersionInfo getVersionInfo() {
		return versionInfo;
	}

	/**
	 * Same contract as checkAppVersion, using the shared InstallManager.
	 */
	@Override
	public IManager installApk(InstallManager.Request request) {
		if (request == null) {
			Log.d("AppUpgradeImpl", "installApk request is null!");
			return null;
		}
		IManager manager = managers.get(InstallManager.getKey());
		((InstallManager) manager).execute(request);
		return manager;
	}

	/**
	 * Uploads whether the expected version is now running. After a successful upload of a matching
	 * version, it deletes the downloaded file and clears the stored new version and the settings.
	 */
	private class VersionReportTask extends AsyncTask<String, Void, Boolean> {
		private Context context;
		/**
		 * Written in doInBackground and read in onPostExecute on the main thread.
		 */
		private volatile boolean installedOk = true;
		private VersionStorage versionStorage;

		public VersionReportTask(Context cxt) {
			this.context = cxt;
			this.versionStorage = AppUpgrade
					.with(cxt, packageName)
					.getNewVersionStorageStrategy();
		}

		protected Boolean report(String... params) {
			int status;
			String expectedVersion = params[0];
			String currentVersion = CommonUtils.getVersionName(context);
			Log.d("AppUpgradeImpl", "current version:" + currentVersion);
			// The status sent depends only on whether the running version name equals the expected
			// one.
			if (!currentVersion.equals(expectedVersion)) {
				status = 14100;
				installedOk = false;
			} else {
				status = 13100;
			}
			NewVersion newVersion = versionStorage.getNewVersion();
			// A network failure is swallowed and returns false, leaving stored data in place so
			// the report runs again the next time the instance is created.
			try {
				HttpUtils.uploadInstallResult(context, status, newVersion);
				return true;
			} catch (AppUpgradeNetException e1) {
			}
			Log.d("AppUpgradeImpl", "upload failed ");
			return false;
		}

		protected void onReportResult(Boolean result) {
			super.onPostExecute(result);
			Log.d("AppUpgradeImpl", "result:" + result);
			if (result) {
				String fName = settings.get("key_download_local_filename",
						"");
				// After a mismatched version nothing is cleared, even when the upload succeeded.
				if (installedOk) {
					CommonUtils.deleteFile(fName);
					versionStorage.clear();
					settings.clear();
				}
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			return report(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onReportResult(result);
		}
	}
}
