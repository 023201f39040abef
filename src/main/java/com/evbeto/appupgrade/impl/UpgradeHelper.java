/*
 * Decides whether a downloaded upgrade file is ready to install, and manages the files and
 * preferences around it. checkState takes the file path saved in the package-named preferences, or
 * else the newest numbered file in the download directory. It then checks that file's size, its
 * MD5, and the archive's versionName against the server version and the installed one. File names
 * come from generateName through resolveFileName, under the directory from getDownloadDir.
 * resetState wipes that directory and clears the saved path, state and install version; the
 * fire-out methods record, in the same preferences, a patch whose result must not be reused.
 */
package com.evbeto.appupgrade.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.evbeto.appupgrade.sdk.IVersionInfo;
import com.evbeto.appupgrade.sdk.logic.vo.SSUINewVersion;
import com.evbeto.appupgrade.sdk.prefs.SharedPrefsStore;
import com.evbeto.appupgrade.sdk.utils.CommonUtils;
import com.evbeto.appupgrade.sdk.utils.Log;

import java.io.File;

public class UpgradeHelper {

    /**
     * Returns CHECK when the file is missing, incomplete, oversized or fails MD5. Returns INSTALL
     * when the file is sound, matches the server version and is newer than the installed app.
     * Returns ERROR otherwise.
     */
    public static State checkState(Context context, IVersionInfo info) {
        Log.d("MyHelper", "checkState ->");
        String fileName = getSpFilePath(context);

        if (!fileExists(fileName)) {
            fileName = constructFileName(context, getDownloadDir(context), info);

            // When no candidate file exists, the stored path and the downloads are reset;
            // checkFileSize then fails on the missing file, so the result is CHECK.
            if (!fileExists(fileName)) {
                resetState(context);
            }
        }

        if (!checkFileSize(fileName, info.getNewVersion().getTotalFileSize())) {
            Log.d("MyHelper", "checkState: file is broken.");
            return State.CHECK;
        }

        // A mismatched MD5 deletes the file so that the next download starts fresh; the cast
        // assumes the version object is an SSUINewVersion.
        if (!verifyMd5(fileName, ((SSUINewVersion)info.getNewVersion().get()).getMd5())) {
            Log.d("MyHelper", "checkState: check file fail.");
            deleteFile(fileName);
            return State.CHECK;
        }

        String nativeVer = getNativeVersion(context);
        String fileVer = getPackageVersion(context, fileName);
        String serverVer = info.getNewVersion().getNewVersionNum();
        Log.d("MyHelper", String.format("server= %s, target= %s, native= %s", serverVer, fileVer, nativeVer));
        // An empty fileVer, from an archive that cannot be parsed, makes isInstalledAtLeast true,
        // so such a file ends in ERROR.
        boolean isServerVersion = fileVer.equals(serverVer), isInstalledAtLeast = isVersionAtLeast(nativeVer, fileVer);

        // Example: installed 1.2.0, with file and server both 1.3.0, gives INSTALL; installed
        // 1.3.0 gives ERROR.
        if (isServerVersion & (!isInstalledAtLeast)) {
            Log.d("MyHelper", "checkState: ready install file.");
            return State.INSTALL;
        }

        return State.ERROR;
    }

    /**
     * Returns an empty string when nothing has been saved; fileExists treats that as a missing
     * file.
     */
    public static String getSpFilePath(Context context) {
        SharedPrefsStore prefs = new SharedPrefsStore(context, context.getPackageName());
        String res = prefs.getString("key_download_local_filename", "");
        Log.d("MyHelper", "getSpFilePath fileName= " + res);
        return res;
    }

    public static String getPackageVersion(Context context, String fileName) {
        PackageManager pm = context.getPackageManager();
        // Reads versionName from the archive itself without installing it; a file the package
        // manager cannot parse yields an empty string.
        PackageInfo info = pm.getPackageArchiveInfo(fileName, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            String pkgName = info.applicationInfo.packageName;
            String verName = info.versionName;
            Log.d("MyHelper", "pkgName= " + pkgName + ", verName= " + verName);
            return verName;
        }

        return "";
    }

    public static String constructFileName(Context context, String dir, IVersionInfo info) {
        String name = resolveFileName(context, dir, info.getNewVersion().getNewVersionNum(),
                info.getNewVersion().isPatchFile(), 0);
        Log.d("MyHelper", "constructFileName fileName= " + name);
        return name;
    }

    /**
     * 返回已存在的编号最大的文件名
     */
    private static String resolveFileName(
            Context context, String dir, String newVersionNum, boolean isPatchFile, int i) {
        // Probes index i, then i+1 and so on, until a name does not exist, and returns the name
        // one below it. Example: the base and (1) exist and (2) is absent, so the (1) name is
        // returned. If even the base name is absent, index -1 is passed, which generateName
        // renders without a suffix, so the base name comes back.
        String name = generateName(context, dir, newVersionNum, isPatchFile, i);
        File file = new File(name);

        if (file.exists()) {
            return resolveFileName(context, dir, newVersionNum, isPatchFile, i + 1);
        } else {
            return generateName(context, dir, newVersionNum, isPatchFile, i - 1);
        }
    }

    public static void showToast(Context context, int id) {
        Toast.makeText(context, id, Toast.LENGTH_SHORT).show();
    }

    public static void deleteFile(String fileName) {
        Log.d("MyHelper", "deleteFile filePath= " + fileName);
        File file = new File(fileName);
        if (file.exists()) {
            Log.d("MyHelper", "delete ->");
            file.delete();
        }
    }

    /**
     * Deletes the file and returns false when total is not positive or the file is larger than
     * total. A file shorter than total is kept as a partial download and also returns false.
     * Example: total 1000 and length 600 gives false with the file kept; length 1200 deletes it.
     */
    public static boolean checkFileSize(String fileName, long total) {

        File file = new File(fileName);

        if (file.exists()) {
            int size = (int)file.length();

            if (!((total > 0) && (size <= total))) {
                file.delete();
                return false;
            }

            return size == total;
        } else {
            return false;
        }
    }

    public static boolean verifyMd5(String filePath, String md5) {
        return CommonUtils.isMd5Match(filePath, md5);
    }

    public static String getFileName(Context context, IVersionInfo info) {
        return constructFileName(context, getDownloadDir(context), info);
    }


    /**
     * Builds dir/<package>_<version>[(i)].apk or .patch; for example, i=2, version 2.1 and a patch
     * give dir/<package>_2.1(2).patch. An empty version becomes the text "null" in the name.
     */
    private static String generateName(Context context, String dir, String versionNum, boolean isPatchFile, int i) {
        StringBuilder sb = new StringBuilder();

        if (!dir.endsWith(File.separator)) {
            dir += File.separator;
        }

        sb.append(dir).append(context.getPackageName());

        if (!TextUtils.isEmpty(versionNum)) {
            sb.append("_").append(toFileNamePart(versionNum));
        } else {
            sb.append("_").append("null");
        }

        // Only a positive index adds the bracketed number, so 0 and -1 both give the plain name.
        if ((i > 0) & (i != 0)) {
            sb.append('(');
            sb.append(i);
            sb.append(')');
        }

        sb.append(isPatchFile ? ".patch" : ".apk");
        Log.d("MyHelper", "generateName name= " + sb);
        return sb.toString();
    }

    /**
     * Replaces separators and NUL characters, so a version such as 1/2 becomes 1_2 and cannot add
     * directory levels under dir.
     */
    private static String toFileNamePart(String value) {
        return value.replace('/', '_').replace('\\', '_')
                .replace(File.separatorChar, '_').replace('\0', '_');
    }

    /**
     * The preferences are cleared at once, while the directory deletion runs on its own thread and
     * may still be in progress when this returns.
     */
    public static void resetState(Context context) {
        Log.d("MyHelper", "resetState ->");
        clearDownloads(context);
        SharedPrefsStore prefs = new SharedPrefsStore(context, context.getPackageName());
        prefs.putString("key_download_local_filename", "");
        // This State is the sdk.logic enum, not this package's State.
        prefs.put("key_state", com.evbeto.appupgrade.sdk.logic.State.INITIAL.value());
        prefs.putString("key_install_version_name", "");
    }

    /**
     * Deletes children depth-first before the directory itself, because a non-empty directory
     * cannot be deleted. Returns true for a missing path, and otherwise only the result of
     * deleting the top entry.
     */
    public static boolean deleteRecursive(String filePath) {
        File file = new File(filePath);

        if (!file.exists()) {
            return true;
        } else {
            if (file.isDirectory()) {
                File[] files = file.listFiles();

                if (files != null) {
                    for (File child : files) {
                        deleteRecursive(child.getAbsolutePath());
                    }
                }
            }

            return file.delete();
        }
    }

    /**
     * Returns true when nativeVer is the same as or newer than fileVer, comparing dot-separated
     * segments left to right. Numeric segments compare as integers, so 1.10 is newer than 1.9;
     * when either segment is not a number, compareSegments decides. An empty fileVer counts as
     * satisfied, and a null nativeVer throws inside the try and yields false.
     */
    public static boolean isVersionAtLeast(String nativeVer, String fileVer) {
        if (TextUtils.isEmpty(fileVer)) {
            return true;
        }

        try {
            String[] natives = nativeVer.split("\\.");
            String[] files = fileVer.split("\\.");
            int nativeLen = natives.length, fileLen = files.length;
            int minSize = Math.min(nativeLen, fileLen);

            for (int i = 0; i < minSize; i++) {
                String natHead = natives[i];
                String fileHead = files[i];

                try {
                    int natval = Integer.parseInt(natHead);
                    int fileval = Integer.parseInt(fileHead);

                    if (natval < fileval) {
                        return false;
                    } else if (natval > fileval) {
                        return true;
                    }
                } catch (NumberFormatException e) {
                    int compareValue = compareSegments(natHead, fileHead);
                    Log.d("MyHelper", "compareValue= " + compareValue);

                    if (compareValue < 0) {
                        return false;
                    } else if (compareValue > 0) {
                        return true;
                    }
                }
            }

            // Equal shared segments: the one with more segments is the newer (1.1 < 1.1.1).
            return nativeLen >= fileLen;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Orders non-numeric segments by length first, then lexicographically: 10a is above 9b, and 2a
     * is below 2b. A null segment sorts below any string.
     */
    private static int compareSegments(String nat, String file) {
        if ((nat == null) && (file == null)) {
            return 0;
        }

        if (nat == null) {
            return -1;
        }

        if (file == null) {
            return 1;
        }

        int natLen = nat.length(), fileLen = file.length();

        if (natLen < fileLen) {
            return -1;
        } else if (natLen > fileLen) {
            return 1;
        } else {
            return nat.compareTo(file);
        }
    }

    public static void clearDownloads(final Context context) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                String filePath = UpgradeHelper.getDownloadDir(context);
                Log.d("MyHelper", "deleteAllFile filePath= " + filePath);
                File file = new File(filePath);

                if (file.exists()) {
                    Log.d("MyHelper", "delete path ->");
                    deleteRecursive(filePath);
                }
            }
        };
        // Runs off the caller's thread, so callers get no signal when the deletion completes.
        new Thread(r).start();
    }

    private static boolean fileExists(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }

        return new File(fileName).exists();
    }

    /**
     * Resolves to <external storage>/Download/APPUPGRADE/<package name>; with a null context the
     * last part is empty, which gives the APPUPGRADE directory itself.
     */
    public static String getDownloadDir(Context context) {
        String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String dirPath = context != null ? context.getPackageName() : "";
        StringBuilder sb = new StringBuilder();
        sb.append(sdPath).append(File.separator).append(Environment.DIRECTORY_DOWNLOADS)
                .append(File.separator).append("APPUPGRADE")
                .append(File.separator).append(dirPath);
        Log.d("MyHelper", "getDownloadPath= " + sb);
        return sb.toString();
    }

    /**
     * Installing without the user needs the system's INSTALL_PACKAGES permission, which an
     * ordinary app does not hold.
     */
    public static boolean canSilentInstall() {
        return false;
    }

    /**
     * Records the patch (its id) whose result failed the full package's MD5, so the next check
     * takes the full package (isRecorded).
     */
    public static void recordFireOutVersion(Context context, IVersionInfo info) {
        SharedPrefsStore prefs = new SharedPrefsStore(context, context.getPackageName());
        prefs.put("key_fire_out_patch_id", info.getNewVersion().get().getExpireTime());
    }

    public static void recordFireOut(Context context) {
        SharedPrefsStore prefs = new SharedPrefsStore(context, context.getPackageName());
        // Sets the flag that isRecorded requires together with the stored patch id.
        prefs.put("key_fire_out", true);
    }

    /**
     * True only when the flag reads as true and the stored id equals patchId as decimal text; with
     * no stored id, the comparison is against an empty string and fails.
     */
    public static boolean isRecorded(Context context, long patchId) {
        SharedPrefsStore prefs = new SharedPrefsStore(context, context.getPackageName());
        return Boolean.parseBoolean(prefs.getString("key_fire_out", "false"))
                && String.valueOf(patchId).equals(prefs.getString("key_fire_out_patch_id", ""));
    }

    /**
     * Returns the installed versionName of this app, or an empty string when the lookup throws;
     * checkState passes it to isVersionAtLeast.
     */
    public static String getNativeVersion(Context context) {
        String verName = "";

        try {
            verName = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0).versionName;
            Log.d("MyHelper", "verName= " + verName);
        } catch (Exception e) {
            Log.d("MyHelper", "error: " + e);
        }

        return verName;
    }

}
