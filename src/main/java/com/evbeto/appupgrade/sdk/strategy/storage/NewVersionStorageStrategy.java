/*
 * Keeps the last found version by serializing it as a Java object, Base64-encoding the bytes
 * without line breaks and storing the text under one key of the store "<package>_version". Reading
 * reverses these steps. All three methods are synchronized on the instance, so reads and writes
 * through one instance never interleave.
 */
package com.evbeto.appupgrade.sdk.strategy.storage;

import android.content.Context;
import android.util.Base64;

import com.evbeto.appupgrade.sdk.logic.vo.NewVersion;
import com.evbeto.appupgrade.sdk.logic.vo.SSUINewVersion;
import com.evbeto.appupgrade.sdk.prefs.SharedPrefsStore;
import com.evbeto.appupgrade.sdk.utils.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Default version storage: the serialized version in the store "&lt;package&gt;_version".
 */
public class NewVersionStorageStrategy implements INewVersionStorageStrategy {
    private static final String KEY = "key_new_version";
    private final SharedPrefsStore store;

    public NewVersionStorageStrategy(Context context, String packageName) {
        store = new SharedPrefsStore(context, packageName + "_version");
    }

    @Override
    public synchronized NewVersion getNewVersion() {
        String text = store.getString(KEY, "");
        // Nothing saved yet: an empty version is returned instead of null.
        if (text.isEmpty()) {
            return new SSUINewVersion();
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            try {
                return (NewVersion) in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e("NewVersionStorage", e);
            return new SSUINewVersion();
        }
    }

    @Override
    public synchronized void saveNewVersion(NewVersion newVersion) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            // newVersion and everything it references must be Serializable, or writeObject throws
            // and the catch below takes over.
            out.writeObject(newVersion);
            out.close();
            store.putString(KEY, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
        } catch (Exception e) {
            Log.e("NewVersionStorage", e);
        }
    }

    @Override
    public synchronized void clear() {
        // Empties the whole "<package>_version" file.
        store.clear();
    }
}
