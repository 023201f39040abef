/*
 * Reports whether external storage is mounted and returns its root path. It returns null, after
 * logging under the DiskUtils tag, when storage is not mounted or the directory does not exist.
 */
package com.smart.game.device;

import android.os.Environment;

import com.smart.game.debug.DebugLogUtil;

import java.io.File;

public class DiskUtils {

    private static final String TAG = "DiskUtils";

    public static boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Both failure cases return null instead of throwing, so callers must check the result before
     * building paths from it.
     */
    public static String getSdCardPath() {
        if (!isSdCardMounted()){
            DebugLogUtil.log(TAG, "getSDCardPath。。。SDCard not MOUNTED");
            return null;
        }

        File sdcardFile = new File(Environment.getExternalStorageDirectory().getPath());
        if (!sdcardFile.exists()) {
            DebugLogUtil.log(TAG, "getSDCardPath。。。SDCardFile not exist");
            return null;
        }
        return Environment.getExternalStorageDirectory().getPath();
    }
}
