/*
 * Opens an HTTP response stream for a URL. requestStream appends the given parameters as query
 * parameters, sets 5-second connect and read timeouts and an optional HTTP proxy, and has the
 * connection strategy factory from AppUpgrade build the request. executeRequest then adds headers
 * and returns the body stream only for status 200 or 206.
 */
package com.evbeto.appupgrade.sdk.net;

import android.content.Context;
import android.net.Uri;

import com.evbeto.appupgrade.sdk.AppUpgrade;
import com.evbeto.appupgrade.sdk.strategy.connection.ConnectionOptions;
import com.evbeto.appupgrade.sdk.strategy.connection.HttpRequest;
import com.evbeto.appupgrade.sdk.exception.AppUpgradeNetException;
import com.evbeto.appupgrade.sdk.utils.Log;
import com.smart.system.statistics.util.NetworkUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.util.Iterator;
import java.util.Map;

public class HttpHelper {

	/**
	 * 通过流的形式返回请求结果
	 * 
	 * @param url
	 *            请求URL
	 * @param params
	 *            请求参数
	 * @param needGzip
	 *            是否要指定为gzip压缩格式
	 * @param headers
	 *            请求头
	 * @param useProxy
	 *            是否使用代理
	 * 
	 * @return 返回流
	 */
	public static InputStream requestStream(final String url, Map<String, String> params, boolean needGzip, Map<String, String> headers, boolean useProxy, Context context) throws AppUpgradeNetException {

		String requestUrl = url;
		if (null != params) {

			Uri.Builder builder = Uri.parse(url).buildUpon();
			Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();

			while (null != iterator && iterator.hasNext()) {
				Map.Entry<String, String> entry = iterator.next();
				builder.appendQueryParameter(entry.getKey(), entry.getValue());
			}
			requestUrl = builder.build().toString();
		}

		HttpRequest request;
		try {
			ConnectionOptions.Builder builder = new ConnectionOptions.Builder();
			Log.d("HttpHelper", "请求地址：" + requestUrl);
			if (useProxy) {
				// Proxy host and port come from NetworkUtils; callers pass useProxy from its
				// WAP-network check.
				Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(NetworkUtils.proxyHost, NetworkUtils.proxyPort));
				builder.setProxy(proxy);
			}
			builder.setConnectTimeout(5000);
			builder.setReadTimeout(5000);

			// The factory is looked up with the context's own package name, not the package being
			// upgraded.
			request = AppUpgrade.with(context, context.getPackageName()).getConnectionStrategyFactory().create(requestUrl, builder);
			return executeRequest(request, needGzip, headers);

		} catch (MalformedURLException e) {
			e.printStackTrace();
			throw new AppUpgradeNetException("MalformedURLException create");
		} catch (IOException e) {
			e.printStackTrace();
			throw new AppUpgradeNetException("IOException create");
		}
	}

	private static InputStream executeRequest(HttpRequest request, boolean needGzip, Map<String, String> headers) throws AppUpgradeNetException {

		if (null != headers) {
			Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();
			while (null != iterator && iterator.hasNext()) {
				Map.Entry<String, String> entry = iterator.next();
				request.addHeader(entry.getKey(), entry.getValue());
			}
		}
		if (needGzip) {
			request.addHeader("Accept-Encoding", "gzip, deflate");
		}
		HttpRequest.Response response;
		try {
			response = request.execute();
			int responseCode = response.getStatusCode();
			// 200 or 206 success
			if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
				return response.getInputStream();
			}
			// Any other status falls through to return null, which parse turns into an empty
			// string.
			Log.d("HttpHelper", "responseCode is not ok");
		} catch (IOException e) {
			Log.d("HttpHelper", "Catch an Exception: " + e.getMessage());
			// On an IO failure the request is released before AppUpgradeNetException with code 101
			// is thrown.
			request.release();
			throw new AppUpgradeNetException(101);
		}
		return null;
	}
}
