/*
 * Posts a log payload to the bean's URL, with app, device and request metadata appended as query
 * parameters. The constructor captures most of these values once, including a timestamp and a
 * signature derived from the device id and that same timestamp. PostService.execute calls buildUrl
 * right before the post. buildUrl writes the values into the inherited params map, adds the
 * current network type and builds the final URL. The returned Boolean is the response's success
 * flag.
 */
package com.smart.system.statistics.network;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.smart.system.statistics.model.StatisticsBean;
import com.smart.system.statistics.upload.UploadStatisticsManager;
import com.smart.system.statistics.network.HttpRequestApi.PostResponse;
import com.smart.system.statistics.prefs.PreferenceStore;
import com.smart.system.statistics.util.AppInfoUtil;
import com.smart.system.statistics.util.DeviceIdUtil;
import com.smart.system.statistics.util.Md5Util;
import com.smart.system.statistics.util.MccUtil;
import com.smart.system.statistics.util.NetworkUtils;
import com.smart.system.statistics.util.SdkLog;
import com.smart.system.statistics.util.UrlParamsUtil;

import java.util.Locale;

public class LogUploadPostService extends PostService<Boolean> {
    private StatisticsBean bean;
    private String channel, appVersion, fromId, packageName, sdkVersion, deviceModel, timestamp, sign,language,mcc,appId;
    private static String deviceId;

    public LogUploadPostService(Context context, StatisticsBean bean) {
        super(context);
        this.bean = bean;
        SdkLog.logDebug("LogUploadPostService","LogUploadPostService -> ");
        channel = UploadStatisticsManager.getInstance().getChannel();
        appVersion = AppInfoUtil.getVersionName(context);
        fromId = bean.getFromId();
        packageName = context.getPackageName();
        sdkVersion = bean.getVersion();
        // Spaces become underscores, so a model of "Pixel 7" is sent as "Pixel_7".
        deviceModel = android.os.Build.MODEL.replace(" ", "_");
        timestamp = String.valueOf(System.currentTimeMillis());
        // The signature and the t parameter share this timestamp, so the server receives both
        // values from the same instant.
        sign = AppInfoUtil.buildSignature(getDeviceId(context), timestamp, "YOUR_SIGN_KEY");
        language = Locale.getDefault().getLanguage();
        mcc = MccUtil.getMcc(context);
        appId = UploadStatisticsManager.getInstance().getAppId();
    }

    /**
     * Resolves in order: the static cache shared by all instances, then the stored preference,
     * then the MD5 hex of the DeviceIdUtil value. The hash is saved to preferences unless the raw
     * value equals the literal compared below; in that case it lives only in the static field for
     * this process.
     */
    private static String getDeviceId(Context context){
        if(TextUtils.isEmpty(deviceId)){
            deviceId = PreferenceStore.getInstance(context).getDeviceId();
            if(TextUtils.isEmpty(deviceId)) {
                String imei = DeviceIdUtil.getDeviceId(context);
                deviceId = Md5Util.md5Hex(imei);
                if(!"00000000000000".equals(imei)) {
                    PreferenceStore.getInstance(context).setDeviceId(deviceId);
                }
            }
        }
        return deviceId;
    }


    @Override
    protected Boolean parseResponse(PostResponse response) {
        return parseJson(response);
    }

    @Override
    protected String buildUrl() {
        params.put("ch", channel);
        params.put("v", appVersion);
        params.put("f", fromId);
        params.put("p", packageName);
        // Usually returns the static value already resolved in the constructor.
        params.put("u", getDeviceId(context));
        params.put("sv", sdkVersion);
        params.put("m", deviceModel);
        params.put("t", timestamp);
        params.put("s", sign);
        params.put("lan", language);
        params.put("mcc", mcc);
        params.put("aid", appId);
        // Network type is read when the URL is built, not when the service is constructed.
        params.put("n", String.valueOf(NetworkUtils.getNetworkType(context)));
        // params is the HashMap inherited from PostService, so calling buildUrl again overwrites
        // the same keys instead of adding duplicates.
        return UrlParamsUtil.appendParams(bean.getUrl(), params);
    }

    protected Boolean parseJson(PostResponse response) {
        SdkLog.logDebug("LogUploadPostService","parserJson : " + response.body);
        // requestPost either throws or returns success set to true, so any value returned here is
        // true.
        return response.success;
    }
}
