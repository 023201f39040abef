/*
 * Small JSONObject helpers: a reader that parses a value as a long and falls back to 0, a shallow
 * copy of keys into a target, a merge of several objects, and a check that pairs a downloader
 * settings flag with one MIME type.
 */
package com.ss.android.a.a.d;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class a {
    /**
     * Reads the value as text and parses it. A null object, a missing key or non-numeric text
     * gives 0, e.g. "42" gives 42 and "4.2" gives 0.
     */
    public static long a(JSONObject json, String key) {
        if (json == null) {
            return 0;
        }
        // optString gives "" for a missing key, and Long.valueOf rejects "", so the result is 0.
        // Text outside the long range also fails to parse and gives 0.
        String text = json.optString(key);
        long value = 0;
        try {
            value = Long.valueOf(text).longValue();
        } catch (NumberFormatException ignored) {
        }
        return value;
    }

    public static JSONObject a(JSONObject json) {
        // Copies into a fresh object, so a null json gives a new empty object and not null.
        return a(json, new JSONObject());
    }

    /**
     * Shallow copy of source's keys into target, overwriting equal keys. Returns target unchanged
     * when source is null, and null when target is null.
     */
    public static JSONObject a(JSONObject source, JSONObject target) {
        if (source != null) {
            if (target != null) {
                try {
                    Iterator keys = source.keys();
                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        // Values are put as they are, so nested objects and arrays are shared
                        // between source and target, not cloned.
                        target.put(key, source.get(key));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return target;
            }
        }
        return target;
    }

    /**
     * Later objects win on duplicate keys. Null entries are skipped, and a null or empty array
     * gives an empty object.
     */
    public static JSONObject a(JSONObject... objects) {
        JSONObject merged = new JSONObject();
        if (!(objects == null || objects.length == 0)) {
            for (JSONObject object : objects) {
                if (object != null) {
                    // Each object is copied in turn into the same result. For example, {a:1} and
                    // then {a:2,b:3} merge to {a:2,b:3}.
                    a(object, merged);
                }
            }
        }
        return merged;
    }

    public static boolean a(com.ss.android.socialbase.downloader.h.a settings, String mimeType) {
        // True only when settings exist, the flag reads 1 and mimeType is exactly
        // application/ttpatch.
        if (settings == null || settings.a("apk_update_handler_enable", 1) != 1) {
            return false;
        }
        // Calling equals on the constant makes a null mimeType return false.
        return "application/ttpatch".equals(mimeType);
    }
}
