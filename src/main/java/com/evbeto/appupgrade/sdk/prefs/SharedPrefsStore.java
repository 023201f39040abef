/*
 * Wraps one private SharedPreferences file and turns every value into a string with
 * String.valueOf.
 */
package com.evbeto.appupgrade.sdk.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's key-value settings of one package (key_state, key_download_local_filename,
 * key_install_version_name...), in the SharedPreferences file named after it. Every value is kept
 * as a string, so a value put as an int reads back as its decimal text.
 */
public class SharedPrefsStore {
    private final SharedPreferences prefs;

    public SharedPrefsStore(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String get(String key, Object defValue) {
        // A null default comes back as the text "null", not as null, because String.valueOf turns
        // a null object into "null".
        return prefs.getString(key, String.valueOf(defValue));
    }

    public void put(String key, Object value) {
        // commit writes synchronously on the calling thread; whether the write succeeded is not
        // checked.
        prefs.edit().putString(key, String.valueOf(value)).commit();
    }

    public String getString(String key, String defValue) {
        return get(key, defValue);
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public void clear() {
        // Removes every key in this file, not only one value.
        prefs.edit().clear().commit();
    }
}
