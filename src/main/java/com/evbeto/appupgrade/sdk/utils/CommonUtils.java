/*
 * Static helpers shared across the SDK. They read the app's package and version through
 * PackageManager and return neutral values (0, "" or the given context) instead of throwing when a
 * package is missing. They also resolve file paths, storage roots and free space, and hand MD5
 * work to MD5Util. getDownloadFilePath reads the per-package SharedPrefsStore that holds the SDK's
 * download file name.
 */
package com.evbeto.appupgrade.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.evbeto.appupgrade.sdk.prefs.SharedPrefsStore;

import java.io.Closeable;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Small helpers of the SDK: null checks, package and version of the app, files, storage and MD5
 * (MD5Util).
 */
public class CommonUtils {
    private static final String TAG = "CommonUtils";

    public static boolean isNotNullObject(Object o) {
        return o != null;
    }

    public static boolean isNullObject(Object o) {
        return o == null;
    }

    public static boolean isNull(Object o) {
        return o == null;
    }

    /**
     * Returns its argument so it can be used inline; a null throws with the given message.
     */
    public static <T> T checkNotNull(T o, String message) {
        if (o == null) {
            throw new NullPointerException(message);
        }
        return o;
    }

    /**
     * The context of the package asked about: the given one for its own package.
     */
    public static Context getPackageContext(Context context, String packageName) {
        // An empty name, or the app's own package, returns the given context without any lookup.
        if (TextUtils.isEmpty(packageName) || packageName.equals(context.getPackageName())) {
            return context;
        }
        try {
            return context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is logged and falls back to the caller's context, so the result is
            // never null.
            Log.e(TAG, e);
            return context;
        }
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // 0 when the app's own package cannot be found.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // "" both when the package is missing and when it has no version name.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * A patch needs the installed package to read as its base.
     */
    public static boolean isIncSupported(Context context) {
        String path = getInstalledApkPath(context);
        return !TextUtils.isEmpty(path) && new File(path).canRead();
    }

    /**
     * The file of the last download (key_download_local_filename).
     */
    public static String getDownloadFilePath(Context context) {
        // Reads the store named after the app's own package, so it only sees this app's downloads;
        // "" when none was recorded.
        return new SharedPrefsStore(context, context.getPackageName()).getString("key_download_local_filename", "");
    }

    /**
     * Lowercase hex, or null when the file cannot be read.
     */
    public static String getFileMd5(File file) {
        return MD5Util.getMD5String(file);
    }

    /**
     * Case is ignored; an empty md5 never matches.
     */
    public static boolean isMd5Match(String path, String md5) {
        return MD5Util.compareMD5File(md5, path);
    }

    public static String sign(String text) {
        return MD5Util.getMD5String(text);
    }

    public static String getUserAgent(String deviceId) {
        // Built from the OS release, the device model and deviceId, in the form "AppUpgrade/<sdk>
        // (Android <release>; <model>; <deviceId>)".
        return "AppUpgrade/1.0.19 (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + "; " + deviceId + ")";
    }

    public static void closeQuietly(Closeable closeable) {
        // Null is accepted so callers can close in a finally block without checking; close errors
        // are swallowed.
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            // nothing to do
        }
    }

    public static void deleteFile(String path) {
        // Null and empty paths are ignored, and a missing file is not an error; only a failed
        // delete of an existing file is logged.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (file.exists() && !file.delete()) {
            Log.d(TAG, "delete failed " + path);
        }
    }

    /**
     * The storage volume holding the path (the external storage, else the path's directory).
     */
    public static String getStoragePath(String path) {
        String external = Environment.getExternalStorageDirectory().getAbsolutePath();
        // With the external root at "/storage/emulated/0", "/storage/emulated/0/Download/a.apk"
        // gives that root, while "/data/x/a.apk" gives its folder "/data/x".
        if (path.startsWith(external)) {
            return external;
        }
        File parent = new File(path).getParentFile();
        // A bare file name has no parent and is returned as it is.
        return parent == null ? path : parent.getAbsolutePath();
    }

    public static String getStorageState(Context context, String path) {
        // The context is not used; the state comes from the volume that holds path.
        return Environment.getExternalStorageState(new File(path));
    }

    /**
     * Roots of the external storage volumes the app can use.
     */
    public static String[] getStoragePaths(Context context) {
        List<String> paths = new ArrayList<String>();
        // One entry per volume, removable ones included; a volume that is not available comes back
        // as null and is skipped.
        File[] dirs = context.getExternalFilesDirs(null);
        if (dirs != null) {
            for (File dir : dirs) {
                if (dir == null) {
                    continue;
                }
                String path = dir.getAbsolutePath();
                int i = path.indexOf("/Android/data/");
                // Cuts the app-specific part to get the volume root, so
                // "/storage/emulated/0/Android/data/p/files" gives "/storage/emulated/0"; paths
                // without that part are kept whole.
                paths.add(i > 0 ? path.substring(0, i) : path);
            }
        }
        return paths.toArray(new String[0]);
    }

    public static String getInstalledApkPath(Context context) {
        // The base package file of the running app.
        return context.getApplicationInfo().sourceDir;
    }

    /**
     * The package file of an installed package, "" when it is not installed.
     */
    public static String getApkFilePath(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0).sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * A file path without its "file://" (or "file:") scheme.
     */
    public static String removeFileScheme(String path) {
        // Null becomes "" so callers can use the result directly.
        if (path == null) {
            return "";
        }
        if (path.startsWith("file://")) {
            return path.substring("file://".length());
        }
        return path.startsWith("file:") ? path.substring("file:".length()) : path;
    }

    /**
     * Free space where the file will be written (its nearest existing directory).
     */
    public static boolean hasEnoughSpace(long size, String path) {
        File dir = new File(path);
        // The target file and its folders may not exist yet, so the walk climbs to the first
        // existing ancestor; with only /sdcard present, "/sdcard/up/new/a.apk" checks /sdcard.
        while (dir != null && !dir.exists()) {
            dir = dir.getParentFile();
        }
        // Having no existing ancestor at all counts as not enough space; a size of 0 passes
        // whenever one exists.
        return dir != null && dir.getUsableSpace() >= size;
    }
}
