package com.smart.system.statistics.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Thin wrapper over one SharedPreferences file, reopened by name and mode on each call.
 */
public class PreferenceStore {
    private String prefsName = null;
    private int mode = 0;
    private Context context;

    protected PreferenceStore(Context context, String prefsName, int mode) {
        this.context = context;
        this.prefsName = prefsName;
        this.mode = mode;
    }

    protected void putString(String key, String value) {
        SharedPreferences.Editor edit = this.context.getSharedPreferences(this.prefsName, this.mode).edit();
        edit.putString(key, value);
        // apply writes to disk asynchronously, but a later getString already sees the new value.
        edit.apply();
    }

    protected String getString(String key, String defValue) {
        return this.context.getSharedPreferences(this.prefsName, this.mode).getString(key, defValue);
    }
}
