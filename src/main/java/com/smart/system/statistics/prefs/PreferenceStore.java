/*
 * Stores the SDK's device id as a string in a private SharedPreferences file, reached through one
 * shared instance. Reads return null until an id has been set.
 */
package com.smart.system.statistics.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
    private String prefsName = null;
    private int mode = 0;
    private Context context;
    private static final String KEY_DEVICE_ID = "device_id";
    private static PreferenceStore sInstance;

    /**
     * The SDK's own store, "smart_statistics_prefs".
     */
    public static synchronized PreferenceStore getInstance(Context context) {
        if (sInstance == null) {
            // Because the application context is used, the singleton keeps no Activity alive.
            sInstance = new PreferenceStore(context.getApplicationContext(), "smart_statistics_prefs", Context.MODE_PRIVATE);
        }
        return sInstance;
    }

    public String getDeviceId() {
        return getString(KEY_DEVICE_ID, null);
    }

    public void setDeviceId(String deviceId) {
        putString(KEY_DEVICE_ID, deviceId);
    }

    protected PreferenceStore(Context context, String prefsName, int mode) {
        this.context = context;
        this.prefsName = prefsName;
        this.mode = mode;
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * following getString already sees the value.
     */
    protected void putString(String key, String value) {
        SharedPreferences.Editor edit = this.context.getSharedPreferences(this.prefsName, this.mode).edit();
        edit.putString(key, value);
        edit.apply();
    }

    protected String getString(String key, String defValue) {
        return this.context.getSharedPreferences(this.prefsName, this.mode).getString(key, defValue);
    }
}
