/*
 * Sends HTTP POST requests with a JSON body through one shared OkHttp client and returns the
 * response text. getInstance creates the single instance on its first call, and the constructor
 * builds the client once. The client uses 30-second connect, read and write timeouts, an SSL
 * socket factory built from the platform's default trust manager, and a hostname verifier that
 * defers to the HttpsURLConnection default. requestPost adds a User-Agent header to each request
 * and reports every failure as a NetException.
 */
package com.smart.system.statistics.network;

import android.content.Context;

import com.smart.system.statistics.util.SdkLog;
import com.smart.system.statistics.util.UserAgentUtil;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpRequestApi {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile HttpRequestApi instance;
    private OkHttpClient client;
    private Context context;

    private HttpRequestApi(Context context) {
        this.context = context;
        initClient();
    }

    /**
     * The context from the first call is kept for the life of the singleton; contexts passed on
     * later calls are ignored.
     */
    public static HttpRequestApi getInstance(Context context) {
        if (instance == null) {
            synchronized (HttpRequestApi.class) {
                if (instance == null) {
                    instance = new HttpRequestApi(context);
                }
            }
        }
        return instance;
    }

    private Request.Builder newRequestBuilder(String url) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        // The header is computed on every request from the stored context, not cached here.
        String userAgent = UserAgentUtil.getUserAgent(context);
        builder.header("User-Agent", userAgent);
        return builder;
    }

    private void initClient() {
        // trustManager and hostnameVerifier are field initializers, which Java runs before the
        // constructor body, so they are already set when the constructor calls this method.
        client = new OkHttpClient.Builder()
                .connectTimeout(30000, TimeUnit.MILLISECONDS)
                .readTimeout(30000, TimeUnit.MILLISECONDS)
                .writeTimeout(30000, TimeUnit.MILLISECONDS)
                .sslSocketFactory(createSslSocketFactory())
                .hostnameVerifier(hostnameVerifier)
                .build();
    }

    /**
     * Resolved once per instance; it is null when no X509TrustManager is found or the factory
     * throws.
     */
    X509TrustManager trustManager = createDefaultTrustManager();

    HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            // Host names get the same check a plain HttpsURLConnection would apply.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    // Platform default trust manager, so server certificates are validated
    private static X509TrustManager createDefaultTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        // Reached when init throws or none of the returned managers is an X509TrustManager.
        return null;
    }

    private SSLSocketFactory createSslSocketFactory() {
        SSLSocketFactory ssfFactory = null;
        try {
            SSLContext sc = SSLContext.getInstance("SSL");
            // With a null trustManager this passes null, and SSLContext then uses the installed
            // default trust managers.
            sc.init(null, trustManager != null ? new TrustManager[]{trustManager} : null, new SecureRandom());
            ssfFactory = sc.getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        // null when getInstance or init throws.
        return ssfFactory;
    }

    /**
     * 返回字符串的post请求结果
     */
    public PostResponse requestPost(String url, String content) throws NetException {
        SdkLog.logDebug("RequestApi", "requestPost String -> url = " + url);
        SdkLog.logDebug("RequestApi", "requestPost String -> content = " + content);
        PostResponse result = new PostResponse();
        try {
            // content is sent as the JSON body; url already carries the query parameters.
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, content);
            Request request = newRequestBuilder(url).post(body).build();
            Response response = client.newCall(request).execute();
            // OkHttp treats only status codes 200 to 299 as successful.
            if (!response.isSuccessful()) {
                SdkLog.logDebug("RequestApi", "requestPost String -> response = " + response.code());
                // The catch block below also catches this exception and wraps it, so the caller
                // receives a NetException whose cause carries this status message.
                throw new NetException(1, response.message());
            }
            SdkLog.logDebug("RequestApi", "requestPost String successful.");
            //编码
            Charset charset = Charset.forName("UTF-8");
            // The body is always decoded as UTF-8, whatever charset the response declares.
            String responseString = new String(response.body().bytes(), charset.name());
            // success is set only on this path and every failure throws, so a returned
            // PostResponse always has success set to true.
            result.success = true;
            result.body = responseString;
            SdkLog.logDebug("RequestApi", "requestPost responseString = " + responseString);
            return result;
        } catch (Exception e) {
            try {
                SdkLog.logDebugMessage("RequestApi", "" + e);
            } catch (Exception ignored) {
            }
            // Every failure reaches the caller with code 1 and the original exception as its
            // cause.
            throw new NetException(1, e);
        }
    }


    /**
     * success starts as false and body starts as null until requestPost fills them.
     */
    public static class PostResponse {
        public boolean success = false;
        public String body;
    }

}
