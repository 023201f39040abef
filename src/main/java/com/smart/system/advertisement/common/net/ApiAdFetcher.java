/*
 * fetch checks the host, sends the request JSON through request, and parses each element of the
 * answer's ads array with parseAd, whose event lists come from strings. The singleton holds only
 * the application context, which supplies the User-Agent. Any failure along the way leaves as an
 * ApiAdException, so callers handle one exception type and otherwise always get at least one ad.
 */
package com.smart.system.advertisement.common.net;

import android.content.Context;
import android.text.TextUtils;

import com.smart.system.advertisement.ApiADPackage.model.AdMaterial;
import com.smart.system.advertisement.ApiADPackage.model.AppInfo;
import com.smart.system.advertisement.ApiADPackage.model.ImageInfo;
import com.smart.system.advertisement.api.ApiAdData;
import com.smart.system.advertisement.core.host.AdHostConfig;
import com.smart.system.statistics.util.UserAgentUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 向广告服务器请求 API 广告：POST RequestHelper 的 JSON 到 AdHostConfig.hostDomain + API_PATH，
 * 回答 {"ads": [...]} 解析为 ApiAdData。Called on a worker thread by the API loaders.
 */
public final class ApiAdFetcher {

    /**
     * Joined to AdHostConfig.hostDomain by plain concatenation. A hostDomain without a scheme
     * makes new URL throw, and fetch reports that as a failed request.
     */
    static final String API_PATH = "/ads/api";

    private static volatile ApiAdFetcher sInstance;

    private final Context mContext;

    private ApiAdFetcher(Context context) {
        // Only the application context is kept, so passing an Activity does not hold on to it.
        mContext = context.getApplicationContext();
    }

    public static ApiAdFetcher getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ApiAdFetcher.class) {
                if (sInstance == null) {
                    sInstance = new ApiAdFetcher(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * @return the ads of the answer, never empty
     * @throws ApiAdException on a network or server error, an unreadable answer or no ad
     */
    public List<ApiAdData> fetch(String requestJson) throws ApiAdException {
        // Checked outside the try so that this message is not wrapped as a failed request.
        if (TextUtils.isEmpty(AdHostConfig.hostDomain)) {
            throw new ApiAdException("no ad host");
        }
        List<ApiAdData> ads = new ArrayList<>();
        try {
            String body = request(AdHostConfig.hostDomain + API_PATH, requestJson,
                    UserAgentUtil.getUserAgent(mContext));
            // A body without an ads array leaves the list empty and ends in "no ad" below, while a
            // body that is not JSON throws here.
            JSONArray array = new JSONObject(body).optJSONArray("ads");
            for (int i = 0; array != null && i < array.length(); i++) {
                // A single element that is not an object fails the whole fetch and drops the ads
                // already parsed.
                ads.add(parseAd(array.getJSONObject(i)));
            }
        } catch (Exception e) {
            // Every network, HTTP and JSON error becomes the same message, with the original error
            // as its cause.
            throw new ApiAdException("api ad request failed", e);
        }
        // Outside the try, so an empty ads array is reported as no ad rather than as a failed
        // request.
        if (ads.isEmpty()) {
            throw new ApiAdException("no ad");
        }
        return ads;
    }

    private static ApiAdData parseAd(JSONObject json) throws JSONException {
        ApiAdData ad = new ApiAdData();
        // The opt getters never throw here: a missing string becomes "" and a missing number
        // becomes 0.
        ad.setAdKey(json.optString("adKey"));
        ad.setAdType(json.optInt("adType"));
        ad.setTitle(json.optString("title"));
        ad.setSource(json.optString("source"));
        ad.setDesc(json.optString("desc"));
        ad.setAdText(json.optString("adText"));
        ad.setAdLogo(json.optString("adLogo"));
        ad.setButtonText(json.optString("buttonText"));
        ad.setStyle(json.optInt("style"));
        ad.setInteractionType(json.optInt("interactionType"));
        ad.setClickUrl(json.optString("clickUrl"));
        List<ImageInfo> images = new ArrayList<>();
        // A missing imgList gives an empty list, never null.
        JSONArray imgList = json.optJSONArray("imgList");
        for (int i = 0; imgList != null && i < imgList.length(); i++) {
            JSONObject img = imgList.getJSONObject(i);
            images.add(new ImageInfo(img.optString("url"), img.optString("md5"),
                    img.optInt("width"), img.optInt("height")));
        }
        ad.setImgList(images);
        JSONObject video = json.optJSONObject("video");
        // Without a video or appInfo object the setter is not called, and the ad keeps its
        // default.
        if (video != null) {
            ad.setVideo(new AdMaterial(video.optString("title"), video.optString("description"),
                    video.optLong("size"), video.optInt("videoWidth"), video.optInt("videoHeight"),
                    video.optInt("type"), video.optString("label")));
        }
        JSONObject app = json.optJSONObject("appInfo");
        if (app != null) {
            ad.setAppInfo(new AppInfo(app.optString("url"), app.optString("deepLink"),
                    app.optString("appName"), app.optLong("appSize"), app.optString("packageName")));
        }
        ad.setMacro(json.optInt("macro"));
        ad.setEventExposure(strings(json.optJSONArray("eventExposure")));
        ad.setEventClick(strings(json.optJSONArray("eventClick")));
        ad.setEventDownloadStart(strings(json.optJSONArray("eventDownloadStart")));
        ad.setEventDownloadEnd(strings(json.optJSONArray("eventDownloadEnd")));
        ad.setEventInstallStart(strings(json.optJSONArray("eventInstallStart")));
        ad.setEventInstallEnd(strings(json.optJSONArray("eventInstallEnd")));
        ad.setRequestId(json.optString("requestId"));
        ad.setAdslotId(json.optString("adslotId"));
        return ad;
    }

    private static List<String> strings(JSONArray array) {
        // Always returns a list: empty for a missing array, with non-string elements turned into
        // their string form.
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    /**
     * GET the url, or POST the JSON body when one is given; returns the answer of a 200.
     */
    public static String request(String url, String jsonBody, String userAgent) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Connect and read time out after 10 s each, separately, so a slow answer can take
            // longer than 10 s in total.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (userAgent != null) {
                conn.setRequestProperty("User-Agent", userAgent);
            }
            // Without a body the connection keeps HttpURLConnection's default GET.
            if (jsonBody != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                out.write(jsonBody.getBytes("UTF-8"));
                out.close();
            }
            // Any status other than 200 fails the request, including other 2xx codes.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("http " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            // Decoded only after all bytes are read, so a multi-byte character split across two
            // 4096-byte reads stays intact.
            return out.toString("UTF-8");
        } finally {
            // Runs on every path, including thrown errors.
            conn.disconnect();
        }
    }
}
