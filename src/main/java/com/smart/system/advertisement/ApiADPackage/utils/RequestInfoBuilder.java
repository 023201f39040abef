/*
 * Assembles the JSON body of an ad request from the slot config, the host app, device readings and
 * network readings, and returns it as a string. buildRequestInfo calls generateRequestId once per
 * call, so each body carries a fresh random UUID. The nested objects adslot, app, device and
 * network are each filled and then put into the root object before it is serialised.
 */
package com.smart.system.advertisement.ApiADPackage.utils;

import android.content.Context;
import android.os.Build;

import com.smart.system.advertisement.common.device.ScreenSizeUtils;
import com.smart.system.advertisement.common.utils.NetworkUtils;
import com.smart.system.advertisement.common.utils.UserAgentUtils;
import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.log.AdLog;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestInfoBuilder {

    /**
     * Returns a random UUID string in the usual 8-4-4-4-12 hex form, or an empty string if
     * generation throws, so no exception escapes from here.
     */
    private static String generateRequestId(){
        String requestId = "";
        try {
            UUID uuid = UUID.randomUUID();
            requestId = uuid.toString();
        } catch (Exception e) {
        }
        return  requestId;
    }

    /**
     * A JSONException from any put stops building and leaves the result as the empty string, which
     * is still logged and returned, so callers get "" rather than an exception on failure.
     */
    public static String buildRequestInfo(Context context, AdConfig adConfig) {
        String requestInfo = "";
        try {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("request_id", generateRequestId());
            jsonRequest.put("api_version", "1.0.0");
            JSONObject objAdslot = new JSONObject();
            objAdslot.put("adslot_id", adConfig.getAdSlotId());
            objAdslot.put("adslot_sid", adConfig.getAdSlotSid());
            // Slot width and height are always sent as fixed zeros, not measured sizes.
            objAdslot.put("adslot_w", 0);
            objAdslot.put("adslot_h", 0);
            jsonRequest.put("adslot", objAdslot);

            JSONObject objApp = new JSONObject();
            objApp.put("app_version", ScreenSizeUtils.getAppVersion(context));
            objApp.put("package_name", context.getPackageName());
            jsonRequest.put("app", objApp);

            JSONObject objDevice = new JSONObject();
            objDevice.put("os_type", 1);
            objDevice.put("os_version", Build.VERSION.SDK_INT);
            objDevice.put("vendor", Build.BRAND);
            objDevice.put("model", Build.MODEL);
            objDevice.put("imei", ScreenSizeUtils.getImei(context));//imei
            objDevice.put("mac", ScreenSizeUtils.getMac(context));
            objDevice.put("imsi", ScreenSizeUtils.getImsi(context));
            objDevice.put("serialNo", Build.SERIAL);
            objDevice.put("android_id", ScreenSizeUtils.getAndroidId(context));
            objDevice.put("width", ScreenSizeUtils.getScreenWidth(context));
            objDevice.put("height", ScreenSizeUtils.getScreenHeight(context));
            objDevice.put("density", ScreenSizeUtils.getDensity(context));
            objDevice.put("ua", UserAgentUtils.getUserAgent(context));//ua
            jsonRequest.put("device", objDevice);
            JSONObject objNetwork = new JSONObject();
            objNetwork.put("ua", NetworkUtils.getNetworkUa(context));
            objNetwork.put("carrier", ScreenSizeUtils.getImsi(context));
            objNetwork.put("mcc", ScreenSizeUtils.getMcc(context));
            objNetwork.put("lac", 0);
            objNetwork.put("cid", 0);
            jsonRequest.put("network", objNetwork);
            // Serialising only after every nested object is in place means a failure in any
            // earlier put leaves requestInfo empty rather than half-built.
            requestInfo = jsonRequest.toString();
        } catch (JSONException e) {
            AdLog.e("RequestHelper", "request info error : " + e);
        }
        // Logs the whole body, device identifiers included, at debug level on both the success and
        // the failure path.
        AdLog.d("RequestHelper", "dev request info = "+requestInfo);
        return requestInfo;
    }
}
