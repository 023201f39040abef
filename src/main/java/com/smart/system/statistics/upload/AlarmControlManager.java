/*
 * Singleton wrapper around AlarmManager that schedules and cancels one broadcast with action
 * "statistics_log_upload" at a wall-clock time. The PendingIntent is created only in
 * startUploadAlarm, so cancelUploadAlarm does nothing until an alarm has been started through this
 * instance.
 */
package com.smart.system.statistics.upload;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.smart.system.statistics.util.SdkLog;

import java.util.Date;

/**
 * AlarmControlManager
 */
public final class AlarmControlManager {
    private static final String TAG = "AlarmControlManager";

    private PendingIntent uploadIntent;
    private AlarmManager alarmManager;
    private Context context;
    private volatile static AlarmControlManager sInstance = null;

    /**
     * Keeps the context from the first getInstance call; contexts passed to later calls are
     * ignored.
     */
    private AlarmControlManager(Context context) {
        this.context = context;
        this.alarmManager = (AlarmManager) this.context
                .getSystemService(Context.ALARM_SERVICE);
    }

    public static AlarmControlManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AlarmControlManager.class) {
                if (sInstance == null) {
                    sInstance = new AlarmControlManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * cancel UploadAlarm
     */
    public void cancelUploadAlarm() {
        if (uploadIntent != null && alarmManager != null) {
            alarmManager.cancel(uploadIntent);
        }
    }

    /**
     * start upload alarm at the given wall clock time
     */
    public void startUploadAlarm(long triggerTime) {
        Intent intentUpload = new Intent("statistics_log_upload");
        // The fixed request code 1 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every
        // call. Each new alarm therefore replaces the previous one instead of adding another.
        uploadIntent = PendingIntent.getBroadcast(context,
                1, intentUpload, PendingIntent.FLAG_UPDATE_CURRENT);
        SdkLog.logDebug(TAG, "startUploadAlarm" + " time " + new Date
                (triggerTime));
        // RTC alarms do not wake the device; if it is asleep at triggerTime, the broadcast is
        // delivered when it next wakes.
        alarmManager.set(AlarmManager.RTC, triggerTime, uploadIntent);
    }
}
