/*
 * Builds the JSON body of an ad request: a request id and api version, then nested adslot, app,
 * device and network objects filled from the slot config and device readings. A JSONException
 * leaves the returned body as "". Only that exception is caught, so a null adData throws
 * NullPointerException out of buildRequestInfo.
 */
package com.smart.system.advertisement.ApiADPackage.utils;

import android.content.Context;
import android.os.Build;

import com.smart.system.advertisement.config.AdConfig;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.statistics.util.AppInfoUtil;
import com.smart.system.statistics.util.MccUtil;
import com.smart.system.statistics.util.NetworkUtils;
import com.smart.system.statistics.util.UserAgentUtil;
import com.smart.system.advertisement.utils.device.DeviceInfoUtil;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestHelper {

    /**
     * Each call yields a fresh random UUID, so every request body carries its own request_id. It
     * falls back to "" if generation throws.
     */
    private static String generateRequestId() {
        try {
            return UUID.randomUUID().toString();
        } catch (Exception e) {
            return "";
        }

    }
    public static String buildRequestInfo(Context context, AdConfig adData) {
        String body = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("request_id", generateRequestId());
            jsonObject.put("api_version", "1.0.0");

            JSONObject adslot = new JSONObject();
            adslot.put("adslot_id", adData.getId());  //id
            adslot.put("adslot_sid", adData.getPidName());   //pidname
            // Slot width and height are always sent as 0.
            adslot.put("adslot_w", 0);
            adslot.put("adslot_h", 0);
            jsonObject.put("adslot", adslot);

            JSONObject app = new JSONObject();
            app.put("app_version", AppInfoUtil.getVersionName(context));//版本名
            app.put("package_name", context.getPackageName());
            jsonObject.put("app", app);

            JSONObject device = new JSONObject();
            device.put("os_type", 1);  //系统类型
            // Sends the integer API level, not the release name.
            device.put("os_version", Build.VERSION.SDK_INT);
            device.put("vendor", android.os.Build.BRAND);
            device.put("model", android.os.Build.MODEL);
            device.put("imei", DeviceInfoUtil.getImei(context));
            device.put("mac", DeviceInfoUtil.getMac(context));
            device.put("imsi", DeviceInfoUtil.getImsi(context));
            device.put("serialNo", Build.SERIAL);
            device.put("android_id", DeviceInfoUtil.getAndroidId(context));
            device.put("width", DeviceInfoUtil.getScreenWidth(context));
            device.put("height", DeviceInfoUtil.getScreenHeight(context));
            device.put("density", DeviceInfoUtil.getDensity(context));
            device.put("ua", UserAgentUtil.getUserAgent(context));
            jsonObject.put("device", device);

            JSONObject network = new JSONObject();
            // The network info reading is stored under the key "ua".
            network.put("ua", NetworkUtils.getNetworkInfo(context));
            // The carrier field carries the same IMSI reading that is sent as device.imsi.
            network.put("carrier", DeviceInfoUtil.getImsi(context));
            network.put("mcc", MccUtil.getMcc(context));
            network.put("lac", 0);
            network.put("cid", 0);
            jsonObject.put("network", network);

            // Assigned only after every put succeeds, so a failure part way keeps body as "".
            body = jsonObject.toString();
        } catch (JSONException e) {
            AdLog.error("RequestHelper","request info error : " + e);
        }
        AdLog.debug("RequestHelper","xyz request info = " + body);
        return body;
    }


}
