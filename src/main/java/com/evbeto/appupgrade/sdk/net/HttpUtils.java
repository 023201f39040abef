/*
 * Builds the server requests for version checks and APK downloads on top of HttpHelper, and adds
 * helpers for reading a response into text and checking connectivity. The check request sends app,
 * channel, version, device, model, platform, MCC, language and network type as query parameters,
 * plus a timestamp and a signature over some of them. The download request adds a Range header to
 * resume from a byte offset, with a per-request cap on WAP networks. Both route through the HTTP
 * proxy when NetworkUtils reports a WAP network.
 */
package com.evbeto.appupgrade.sdk.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.evbeto.appupgrade.common.utils.ApkCreater;
import com.evbeto.appupgrade.sdk.config.DefaultUrls;
import com.evbeto.appupgrade.sdk.config.EditModeFlags;
import com.evbeto.appupgrade.sdk.exception.AppUpgradeNetException;
import com.evbeto.appupgrade.sdk.exception.AppUpgradeParserException;
import com.evbeto.appupgrade.sdk.logic.CheckManager;
import com.evbeto.appupgrade.sdk.logic.vo.NewVersion;
import com.evbeto.appupgrade.sdk.utils.CommonUtils;
import com.evbeto.appupgrade.sdk.utils.Log;
import com.evbeto.appupgrade.sdk.utils.SystemPropertiesUtils;
import com.smart.system.statistics.util.DeviceIdUtil;
import com.smart.system.statistics.util.NetworkUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class HttpUtils {

	/**
	 * 访问服务器，获得最新的版本信息
	 * 
	 * @param context
	 * @return
	 * @throws AppUpgradeNetException
	 */
	public static InputStream openCheckVersionStream(Context context, CheckManager.Request request, String packageName) throws AppUpgradeNetException {
		// Delegates with patch updates allowed.
		return openCheckVersionStream(context, request, packageName, false);
	}

	/**
	 * 访问服务器，获得最新的版本信息
	 * 
	 * @param context
	 * @param forbiddenPatchUpdate
	 * @return
	 * @throws AppUpgradeNetException
	 */
	public static InputStream openCheckVersionStream(Context context, CheckManager.Request request, String packageName, boolean forbiddenPatchUpdate) throws AppUpgradeNetException {
		Log.d("HttpUtils", "checkVersion");
		// Parameters that describe the app are read from packageName's context, while the device
		// id and network type use the caller's context.
		Context clientContext = CommonUtils.getPackageContext(context, packageName);

		Map<String, String> requestParams = new HashMap<String, String>();
		String appPackName = clientContext.getPackageName();
		String channel = request.getChannel();
		HttpUtils.putIfNotNull("p", appPackName, requestParams);
		// 上传客户端的机型，渠道，版本
		HttpUtils.putIfNotNull("c", channel, requestParams);
		// In either edit mode a fixed version-code string is sent instead of the installed version
		// code.
		if (EditModeFlags.isEditMode() || EditModeFlags.isEditCompatMode()) {
			HttpUtils.putIfNotNull("vc", "edit_version_1.0", requestParams);
		} else {
			HttpUtils.putIfNotNull("vc", String.valueOf(CommonUtils.getVersionCode(clientContext)), requestParams);
		}
		HttpUtils.putIfNotNull("v", CommonUtils.getVersionName(clientContext), requestParams);

		String deviceId = DeviceIdUtil.getDeviceId(context);
		HttpUtils.putIfNotNull("u", deviceId, requestParams);
		// 构建客户端机型
		String model = SystemPropertiesUtils.getModel();
		HttpUtils.putIfNotNull("m", model, requestParams);
		HttpUtils.putIfNotNull("d", getPlatformInfo(), requestParams);
		HttpUtils.putIfNotNull("mcc", SystemPropertiesUtils.getMcc(clientContext), requestParams);

		// 是否支持使用增量
		boolean isSupportInc = !forbiddenPatchUpdate && request.isIncUpgrade() && ApkCreater.isLoaded() && CommonUtils.isIncSupported(clientContext);
		Log.d("HttpUtils", "isSupportInc= " + isSupportInc);
		if (isSupportInc) {
			HttpUtils.putIfNotNull("pt", String.valueOf(1), requestParams);
			File file = new File(CommonUtils.getDownloadFilePath(clientContext));
			HttpUtils.putIfNotNull("md5", CommonUtils.getFileMd5(file), requestParams);
		} else {
			HttpUtils.putIfNotNull("pt", String.valueOf(0), requestParams);
			HttpUtils.putIfNotNull("md5", "", requestParams);
		}

		HttpUtils.putIfNotNull("lan", SystemPropertiesUtils.getLanguage(clientContext), requestParams);

		HttpUtils.putIfNotNull("nt", String.valueOf(NetworkUtils.getNetworkType(context)), requestParams);

		// 签名
		String timestamp = String.valueOf(System.currentTimeMillis());
		HttpUtils.putIfNotNull("t", timestamp, requestParams);
		StringBuilder digest = new StringBuilder(appPackName).append("&").append(channel).append("&").append(model).append("&").append(timestamp).append("&")
				.append("YOUR_SIGN_KEY");

		HttpUtils.putIfNotNull("s", CommonUtils.sign(digest.toString()), requestParams);

		// 请求地址
		String requestUrl = request.getCheckUrl();
		// An empty check URL from the request falls back to DefaultUrls.
		if(TextUtils.isEmpty(requestUrl)){
			requestUrl = DefaultUrls.getDefaultCheckUrl(context);
		}
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("User-Agent", CommonUtils.getUserAgent(deviceId));
		return HttpHelper.requestStream(requestUrl, requestParams, false, headers, NetworkUtils.isWapNetwork(context), context);
	}

	/**
	 * 下载apk
	 * 
	 * @throws AppUpgradeNetException
	 */
	public static InputStream openDownloadStream(Context context, String downLoadUrl, int curLen, int fileLen) throws AppUpgradeNetException {
		Log.d("HttpUtils", "downloadApk curlen = " + curLen + "  fileSize = " + fileLen);

		Map<String, String> headers = new HashMap<String, String>();
		boolean isWapNetwork = NetworkUtils.isWapNetwork(context);
		if (isWapNetwork) {
			Log.d("HttpUtils", "wap download!");
			// wap 网络下每次最多请求 8M
			int maxLoadSize = 8 * 1024 * 1024 + curLen;
			maxLoadSize = maxLoadSize > fileLen ? fileLen : maxLoadSize;
			String rangeStr = "bytes=" + curLen + "-" + maxLoadSize;
			headers.put("Range", rangeStr);
		} else {
			Log.d("HttpUtils", "-------wifi download!");
			// A fresh non-WAP download sends no Range header; a resumed one asks for everything
			// from curLen onward.
			if (curLen != 0) {
				String rangeStr = "bytes=" + curLen + "-";
				headers.put("Range", rangeStr);
			}
		}

		headers.put("User-Agent", CommonUtils.getUserAgent(DeviceIdUtil.getDeviceId(context)));

		return HttpHelper.requestStream(downLoadUrl, null, false, headers, isWapNetwork, context);
	}

	/**
	 * 设备信息构建
	 * 
	 * @return
	 */
	private static String getPlatformInfo() {
		return SystemPropertiesUtils.getPlatform();
	}

	/**
	 * 将InputStream读成String
	 * 
	 * @param inputStream
	 */
	public static String parse(final InputStream inputStream) throws AppUpgradeParserException {
		// A null stream gives an empty string. Otherwise every line is appended with '\n', so the
		// result ends with a newline, and both the reader and the stream are closed in all cases.
		if (null == inputStream) {
			Log.d("HttpUtils", "inputStream is null return");
			return "";
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		StringBuilder result = new StringBuilder();
		try {
			String buffer;
			while (null != (buffer = reader.readLine())) {
				result.append(buffer);
				result.append('\n');
			}
			String resultStr = result.toString();
			Log.d("HttpUtils", "parse InputStream result: " + resultStr);

		} catch (IOException e) {
			// Read failures are reported as AppUpgradeParserException.
			throw new AppUpgradeParserException("IOException parse");
		} finally {
			// 关闭读取流
			CommonUtils.closeQuietly(reader);
			CommonUtils.closeQuietly(inputStream);
		}
		return result.toString();
	}

	/**
	 * 版本事件上报，当前为空实现
	 * 
	 * @param context
	 * @param type
	 */
	public static void reportVersionEvent(Context context, int type, NewVersion newVersion) throws AppUpgradeNetException {
	}

	/**
	 * 安装结果上报（13100 成功，14100 失败），与 reportVersionEvent 一样当前为空实现
	 */
	public static void uploadInstallResult(Context context, int status, NewVersion newVersion) throws AppUpgradeNetException {
	}

	/**
	 * 参数不为空写入
	 * 
	 * @param key
	 * @param value
	 * @param map
	 */
	public static void putIfNotNull(String key, String value, Map<String, String> map) {
		// A null map is ignored as well. Empty strings are still put, which is how the empty md5
		// parameter gets sent.
		if (value == null || map == null)
			return;
		map.put(key, value);
	}

	/**
	 * True only when there is an active network that reports itself connected; DownloadJob.run
	 * checks this before starting a transfer.
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			return true;
		} else {
			return false;
		}
	}

}
