/*
 * Sends JSON bodies by HTTP POST through one shared OkHttp client and returns the response text.
 * getInstance creates the single instance lazily, with double-checked locking on the volatile
 * field. The constructor builds the client with 30-second connect, read and write timeouts. Each
 * request carries a User-Agent derived from the stored context, and every failure reaches the
 * caller as a NetException.
 */
package com.smart.system.statistics.network;

import android.content.Context;

import com.smart.system.statistics.util.SdkLog;
import com.smart.system.statistics.util.UserAgentUtil;

import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求类
 */
public class RequestApi {
    private static volatile RequestApi instance;
    private OkHttpClient client;
    private Context context;

    private RequestApi(Context context) {
        this.context = context;
        initClient();
    }

    /**
     * Only the context passed on the first call is kept; later calls return that instance and
     * ignore their argument.
     */
    public static RequestApi getInstance(Context context) {
        if (instance == null) {
            synchronized (RequestApi.class) {
                if (instance == null) {
                    instance = new RequestApi(context);
                }
            }
        }
        return instance;
    }

    private Request.Builder newRequestBuilder(String url) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.header("User-Agent", UserAgentUtil.getUserAgent(context));
        return builder;
    }

    private void initClient() {
        client = new OkHttpClient.Builder()
                .connectTimeout(30000L, TimeUnit.MILLISECONDS)
                .readTimeout(30000L, TimeUnit.MILLISECONDS)
                .writeTimeout(30000L, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * Blocks on execute, so it must run off the main thread. A non-success status throws
     * NetException with code 1 and the HTTP message, but that exception is caught below and
     * wrapped again, so callers always see NetException(1, cause).
     */
    public RequestResult post(String url, String data) throws NetException {
        SdkLog.logDebug("RequestApi", "requestPost String -> url = " + url);
        SdkLog.logDebug("RequestApi", "requestPost String -> content = " + data);

        RequestResult result = new RequestResult();
        try {
            MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(mediaType, data);
            Request request = newRequestBuilder(url).post(body).build();
            Response response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                SdkLog.logDebug("RequestApi", "requestPost String -> response = " + response.code());
                throw new NetException(1, response.message());
            } else {
                SdkLog.logDebug("RequestApi", "requestPost String successful.");
            }
            Charset utf8 = Charset.forName("UTF-8");
            // The whole body is read into memory and decoded as UTF-8, whatever charset the server
            // declares.
            String responseString = new String(response.body().bytes(), utf8.name());
            result.success = true;
            result.content = responseString;
            SdkLog.logDebug("RequestApi", "requestPost responseString = " + responseString);
        } catch (Exception e) {
            try {
                // Errors from logging are swallowed so they cannot replace the NetException thrown
                // next.
                SdkLog.logError("RequestApi", "" + e);
            } catch (Exception e2) {
            }
            throw new NetException(1, e);
        }
        return result;
    }

    /**
     * success is set to true only after the body has been read; since every failure throws, a
     * returned result always has success true.
     */
    public static class RequestResult {
        public boolean success = false;
        public String content;
    }
}
