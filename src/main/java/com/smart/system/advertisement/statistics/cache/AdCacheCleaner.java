/*
 * One instance for the whole process, holding the path of the smart_ad folder under the app's
 * cache. start runs the deletion as a cancelable task on the TaskExecutor, and clean runs it on
 * the caller's thread.
 */
package com.smart.system.advertisement.statistics.cache;

import android.content.Context;

import com.smart.game.task.CancelableTask;
import com.smart.system.advertisement.common.task.TaskExecutor;
import com.smart.system.advertisement.log.AdLog;

import java.io.File;

/**
 * 广告缓存清理：删除 cache/smart_ad 下的广告素材文件。start 在初始化时于后台清理一次，
 * clean 在广告关闭/销毁时清理。
 */
public final class AdCacheCleaner {

    private static final String TAG = "AdCacheCleaner";
    public static final String CACHE_DIR = "smart_ad";

    /**
     * Marked volatile so the double-checked lock in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile AdCacheCleaner sInstance;

    private final File mCacheDir;

    private AdCacheCleaner(Context context) {
        // The application context keeps the singleton from holding an Activity. The path is fixed
        // by the first getInstance call, and contexts passed later are ignored.
        mCacheDir = new File(context.getApplicationContext().getCacheDir(), CACHE_DIR);
    }

    public static AdCacheCleaner getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AdCacheCleaner.class) {
                if (sInstance == null) {
                    sInstance = new AdCacheCleaner(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * appId is only logged and does not change what gets deleted.
     */
    public void start(String appId) {
        AdLog.debug(TAG, "start appId = " + appId);
        TaskExecutor.getInstance().submit(new CancelableTask("clean_ad_cache") {
            @Override
            protected void execute() {
                clean();
            }
        });
    }

    public void clean() {
        File[] files = mCacheDir.listFiles();
        // listFiles returns null when the folder is missing or is not a directory, and then there
        // is nothing to delete.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Only the folder's direct entries are deleted. File.delete fails on a non-empty
            // subfolder, so such a folder stays. A failure is logged and the loop goes on.
            if (!file.delete()) {
                AdLog.debug(TAG, "clean: cannot delete " + file);
            }
        }
    }
}
