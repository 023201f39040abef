/*
 * Process-wide singleton that records whether the SDK is initialised and in debug mode, lazily
 * creates the one LogWriterThread bound to the application context, and registers log sources.
 * init must run before registerSource, which otherwise only logs and returns. registerSource reads
 * the stored upload time for the source from the content provider and fills in a default upload
 * URL when none is set. It then posts the source attributes to the writer thread. Debug and test
 * modes are switched on by the presence of marker files under external storage.
 */
package com.smart.system.statistics;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.text.TextUtils;

import com.smart.system.R;
import com.smart.system.statistics.db.StatisticsProvider;
import com.smart.system.statistics.task.LogWriterThread;
import com.smart.system.statistics.model.StatisticsBean;
import com.smart.system.statistics.util.SdkLog;

import java.io.File;

public class StatisticsSdk {
    private static final String TAG = "StatisticsSdk";

    /**
     * Volatile so that a writer created on one thread is seen by others. getLog creates it once
     * and returns the same one afterwards.
     */
    private static volatile LogWriterThread sLog;

    public static boolean sInitialized = false;
    public static boolean sDebug = false;

    private Context mContext;

    private static StatisticsSdk sInstance = null;

    private StatisticsSdk() {
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the second
     * check stops two racing threads from each creating one.
     */
    public static StatisticsSdk getInstance() {
        if (sInstance == null) {
            synchronized (StatisticsSdk.class) {
                if (sInstance == null) {
                    sInstance = new StatisticsSdk();
                }
            }
        }
        return sInstance;
    }

    public static LogWriterThread getLog(Context context) {
        // If no writer exists yet and the context is null, null is returned;
        // StatisticsAgent.writeLog checks for this.
        if (sLog == null && context != null) {
            sLog = LogWriterThread.getInstance(getAppContext(context));
        }
        return sLog;
    }

    private boolean isDebugMode() {
        boolean isDebug = false;
        try {
            // Debug mode is on only if the marker file exists when init runs. Any exception, such
            // as denied storage access, leaves it false.
            File file = new File(Environment.getExternalStorageDirectory()
                    .getPath() + File.separator
                    + "Smart_System_Environment_Config" + File.separator
                    + "Smart_Statistics_Sdk_debug");
            if (file.exists()) {
                isDebug = true;
            }
        } catch (Exception e) {
            SdkLog.logDebug(TAG, "getDebugFlag : " + e.toString());
        }
        return isDebug;
    }

    /**
     * Prefers the application context so the long-lived writer does not keep an Activity alive. It
     * falls back to the given context when getApplicationContext returns null.
     */
    private static Context getAppContext(Context context) {
        if (context != null) {
            Context appContext = context.getApplicationContext();
            if (appContext != null) {
                return appContext;
            }
        }
        return context;
    }

    private boolean isTestEnvironment() {
        try {
            File file = new File(Environment.getExternalStorageDirectory()
                    .getPath() + File.separator
                    + "Smart_System_Environment_Config" + File.separator
                    + "Smart_Statistics_Sdk_test");
            if (file.exists()) {
                SdkLog.logDebug(TAG, "TestEnvironment");
                return true;
            } else {
                SdkLog.logDebug(TAG, "Normal Environment");
                return false;
            }

        } catch (Exception e) {
            SdkLog.logDebug(TAG, "");
            return false;
        }
    }

    /**
     * Builds the URL from the test or production host string resource followed by the API log
     * path. The test check is repeated on every call, so adding or removing the marker file
     * changes later results.
     */
    private String getHostUrl(Context context) {
        StringBuilder url = new StringBuilder(100);
        if (isTestEnvironment()) {
            url.append(context.getString(R.string.smart_stats_host_domain_test));
        } else {
            url.append(context.getString(R.string.smart_stats_host_domain));
        }

        url.append(context.getString(R.string.smart_stats_api_log_path));

        return url.toString();
    }

    /**
     * sdk init
     */
    public void init(Context context) {
        // Only the first call has any effect. Later contexts are ignored and sDebug is not
        // recomputed.
        if (sInitialized) {
            return;
        }
        mContext = context;

        sDebug = isDebugMode();

        sInitialized = true;
    }
    public void registerSource(StatisticsBean sourceBean) {

        if (!sInitialized) {
            SdkLog.logDebug(TAG, "Statistics sdk is not init");
        } else {
            Cursor c = null;
            try {
                // Looks up the source row whose "form" column equals fromId. If a row exists, its
                // upload_time is copied into the bean so the earlier upload schedule carries over;
                // otherwise the bean keeps its own value.
                c = mContext.getContentResolver().query(
                        StatisticsProvider.getUri(mContext,
                                "Smart_System_Statistics_source_attribute"),
                        null,
                        "form=?",
                        new String[]{sourceBean.getFromId()}, null);
                if (c.moveToNext()) {
                    sourceBean.setUploadTime(c.getLong(c
                            .getColumnIndex("upload_time")));
                }
            } catch (Exception e) {
                // A failed query is only logged, and registration goes on with the bean unchanged.
                SdkLog.logDebug(TAG, "registerSource query database failed .");
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            if (sourceBean != null) {
                // if url is empty, use the default host url
                if (TextUtils.isEmpty(sourceBean.getUrl())) {
                    sourceBean.setUrl(getHostUrl(mContext));
                }
                // Makes sure the shared writer exists before the source attributes are posted to
                // it.
                sLog = getLog(mContext);
                if (sourceBean == null) {
                    SdkLog.logDebug(TAG, "registerSource sourceBean is null!");
                    return;
                }
                SdkLog.logDebug(TAG, "registerSource StatisticsBean : "
                        + sourceBean.toString());
                sLog.postSourceAttr(sourceBean);
            }
        }
    }
}
