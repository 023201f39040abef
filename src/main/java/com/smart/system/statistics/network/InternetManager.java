/*
 * Keeps one shared instance that holds the first context passed in, and hands each log upload to a
 * new LogUploadPostService built for the given bean.
 */
package com.smart.system.statistics.network;

import android.content.Context;

import com.smart.system.statistics.model.StatisticsBean;
import com.smart.system.statistics.util.SdkLog;

/**
 * 网络管理
 */
public class InternetManager {

    private static InternetManager instance;
    private Context context;

    public static synchronized InternetManager getInstance(Context context) {
        if (instance == null) {
            instance = new InternetManager(context);
        }
        return instance;
    }

    public InternetManager(Context context) {
        this.context = context;
    }

    public boolean uploadLog(StatisticsBean bean, String content) throws NetException {
        SdkLog.logDebug("InternetManager", "uploadLog message : " + content);
        // Returns true or throws, because the service's result mirrors a success flag that
        // requestPost only returns when it is set.
        return new LogUploadPostService(context, bean).execute(content);
    }

}
