/*
 * Stores statistics events in SQLite and sends them in batches, one set per source ("form"),
 * through InternetManager. init loads the app identity, opens the database helper, registers for
 * network changes and for the "statistics_log_upload" broadcast, then starts a background task
 * that sets the alarm and uploads. uploadLogs reads every source row and submits one
 * uploadStatisticsLogs task per form. Each task checks the source's interval, resolves its
 * attributes, works out a round count, trims the event table, then repeats query, pack, upload and
 * delete. The singleton's database, context and cached uploadInterval are shared by every task, so
 * init must run before anything else.
 */
package com.smart.system.statistics.upload;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.smart.system.statistics.db.StatisticsDbHelper;
import com.smart.system.statistics.listener.NetworkChangeListener;
import com.smart.system.statistics.model.CommonEventLog;
import com.smart.system.statistics.model.StatisticsBean;
import com.smart.system.statistics.model.UploadStrategy;
import com.smart.system.statistics.network.InternetManager;
import com.smart.system.statistics.network.NetException;
import com.smart.system.statistics.task.Task;
import com.smart.system.statistics.task.TaskManager;
import com.smart.system.statistics.util.AppInfoUtil;
import com.smart.system.statistics.util.EventLogPacker;
import com.smart.system.statistics.util.NetworkUtils;
import com.smart.system.statistics.util.SdkLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Process-wide singleton; every field except TAG stays null or zero until init runs, and the
 * methods that touch the database depend on that.
 */
public final class UploadStatisticsManager implements NetworkChangeListener {

    private static final String TAG = "UploadStatisticsManager";
    /**
     * Filled from AppInfoUtil in init, so a value given to setAppId before init is overwritten.
     */
    private String appId;
    private String channel;
    /**
     * Helper shared by all queries here; each method asks it for a readable or writable handle per
     * call instead of keeping one open.
     */
    private StatisticsDbHelper database;

    /**
     * Volatile so a thread reading it outside the lock sees a fully constructed object in the
     * double-checked getInstance.
     */
    private static volatile UploadStatisticsManager instance;


    /**
     * Kept so release can unregister it; set to null afterwards so a second release does not
     * unregister again.
     */
    private BroadcastReceiver receiver;
    /**
     * Alarm period in milliseconds; 0 means "not computed yet", and once resetUploadAlarm sets it
     * the source table is not read again for it.
     */
    private long uploadInterval;
    /**
     * Used for the receiver, InternetManager, the alarm manager and network checks, so it must
     * outlive this object's use.
     */
    private Context context;

    private UploadStatisticsManager() {

    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building an instance.
     */
    public static UploadStatisticsManager getInstance() {
        if (instance == null) {
            synchronized (UploadStatisticsManager.class) {
                if (instance == null) {
                    instance = new UploadStatisticsManager();
                }
            }
        }
        return instance;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return this.appId;
    }

    public String getChannel() {
        return this.channel;
    }

    /**
     * Fields are assigned before the listener, receiver and task are registered, so any callback
     * that fires at once already finds database and context set.
     */
    public boolean init(final Context context) {
        this.context = context;
        appId = AppInfoUtil.getAppId(context);
        channel = AppInfoUtil.getChannel(context);
        database = StatisticsDbHelper.getInstance(this.context);
        receiver = new UploadReceiver();
        // From here on, each change to a connected network starts a full upload through
        // onNetworkChanged.
        NetworkChangeManager.getInstance().addListeners(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("statistics_log_upload");
        context.registerReceiver(receiver, filter);
        // The alarm reset and first upload run on a TaskManager worker; if the alarm reset throws,
        // the error is only logged and the upload still runs.
        TaskManager.getInstance().submit(new Task() {
            @Override
            protected void doWork() {
                try {
                    resetUploadAlarm();
                } catch (Exception e) {
                    SdkLog.logDebug(TAG, "init : " + e.toString());
                }
                uploadAllLogs();
            }
        });
        return true;
    }

    /**
     * Deletes the packer's unparsedIds whether or not the upload succeeded.
     */
    private void removeFailedLogs(String tableName, UploadStrategy packResult) {
        // With no pack result there are no ids to drop, so the rows stay for the next round.
        if (packResult == null) {
            SdkLog.logError(TAG, "removeJsonCreateFailDbData, messageModel == null, return;");
            return;
        }
        // Deleting these rows keeps the next queryLimitLogs call from returning the same
        // unpackable rows again and again.
        List<Integer> needRemoveIds = packResult.unparsedIds;
        if (needRemoveIds != null && !needRemoveIds.isEmpty()) {
            deleteLogsByIds(tableName, needRemoveIds);
        } else {
            SdkLog.logError(TAG, "removeJsonCreateFailDb, need remove empty, return");
        }
    }

    private void uploadModel(String tableName, String form, StatisticsBean sourceAttr, UploadStrategy packResult) {
        if (packResult == null) {
            Log.e(TAG, "uploadLog messageModels == null, return");
            return;
        }
        String value = packResult.json;
        // Invalid JSON is not sent, but the caller still removes unparsedIds for that round.
        if (isValidJson(value)) {
            uploadLog(tableName, form, sourceAttr, packResult);
        } else {
            SdkLog.logError(TAG, String.format("uploadLog---json error, json :%s", value));
        }

    }

    /**
     * Any exception thrown while parsing gives false, so text that is not a JSON object, such as a
     * top-level array, is also rejected.
     */
    private boolean isValidJson(String value) {
        boolean isValid;
        try {
            new JSONObject(value);
            isValid = true;
        } catch (Exception e) {
            e.printStackTrace();
            isValid = false;
        }
        return isValid;
    }

    /**
     * Both times are cut to yyyy-MM-dd in the default time zone and parsed back to midnight before
     * comparing. For example, 23:59 yesterday against 00:01 today gives false even though they are
     * two minutes apart, and an upload_time of 0 falls on 1970-01-01.
     */
    private boolean isCurrentDay(long lastUploadTime) {
        final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        boolean flag = false;
        try {
            final Date currentDate = df.parse(df.format(new Date()));
            final Date lastUploadDate = df.parse(df.format(new Date(lastUploadTime)));
            if (lastUploadDate.compareTo(currentDate) == 0) {
                flag = true;
            }
        } catch (ParseException e) {
            SdkLog.logDebug(TAG, "isCurrentDay parseDate error : " + e.toString());
            flag = false;
        }
        return flag;
    }

    /**
     * Returns up to 2000 of the form's oldest rows, in _id order; if the query fails, the rows
     * read so far (possibly none) are returned.
     */
    private List<CommonEventLog> queryLimitLogs(String form) {
        SQLiteDatabase sqLiteDatabase = this.database.getWritableDatabase();
        List<CommonEventLog> logs = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = sqLiteDatabase.query("Smart_System_Statistics_common",
                    null, "form=?",
                    new String[]{form},
                    null,
                    null,
                    "_id" + " ASC " ,
                    String.valueOf(2000));
            while (cursor.moveToNext()) {
                // A missing column makes getColumnIndex return -1 and the get call throw, which
                // ends the loop through the catch.
                String value = cursor.getString(cursor.getColumnIndex("value"));
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                final CommonEventLog commonEventLog = new CommonEventLog(form, value);
                commonEventLog.setDbRowId(id);
                logs.add(commonEventLog);
            }
        } catch (Exception e) {
            SdkLog.logDebug(TAG, "getQueryLimitLogs query database failed . " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return logs;
    }

    private boolean uploadLog(String tableName, String form, StatisticsBean sourceAttr, UploadStrategy packResult) {

        final SQLiteDatabase sqLiteDatabase = this.database.getWritableDatabase();
        try {
            final String messageContent = packResult.json;
            final InternetManager internetManager = InternetManager.getInstance(this.context);
            // A false result or a NetException leaves packedIds in the table, so those rows are
            // picked up again by a later round or a later upload.
            boolean result = internetManager.uploadLog(sourceAttr, messageContent);
            SdkLog.logDebug(TAG, "uploadLog result == " + result);
            if (result) {
                // Only the ids the packer put in packedIds are removed on success; the rest stay
                // queued.
                deleteLogsByIds(tableName, packResult.packedIds);
                ContentValues values = new ContentValues();
                // This timestamp drives the interval skip in uploadStatisticsLogs and the same-day
                // test in getUploadCount.
                values.put("upload_time", System.currentTimeMillis());
                // Stamps the row of the form whose rows were just sent, even when resolveAttr
                // sent them under the mode-2 source.
                long updateCount = sqLiteDatabase.update("Smart_System_Statistics_source_attribute", values, "form" + "=?",
                        new String[]{form});

                SdkLog.logDebug(TAG, "uploadLog updateCount : " + updateCount);

            }

        } catch (NetException e) {
            SdkLog.logError(TAG, "" + e);
        }
        return false;
    }

    /**
     * Builds "_id in ( '3','7' )" from ids [3, 7]: each id is quoted and followed by a comma, and
     * substring drops the last comma. Null or empty lists, and a delete that throws, return 0.
     */
    public int deleteLogsByIds(String tableName, List<Integer> needRemoveIds) {
        SQLiteDatabase sqLiteDatabase = this.database.getWritableDatabase();
        int deleted = 0;
        if (needRemoveIds != null && !needRemoveIds.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < needRemoveIds.size(); i++) {
                sb.append("'" + needRemoveIds.get(i) + "'").append(",");
            }
            String where = sb.toString().substring(0, sb.length() - 1);
            try {
                deleted = sqLiteDatabase.delete(tableName, new StringBuffer().append("_id").append(" in ( ").append(where).append(" )").toString(), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return deleted;
    }


    /**
     * Returns how many 2000-row rounds to run for the form. With 4005 rows the remainder is 5, so
     * the count is 2 and those 5 wait. With 4050 rows it is 3. If the last upload was not today
     * and fewer than 10 rows exist, the else branch still sends one round. If the last upload was
     * today, 5 rows give 0 rounds.
     */
    private int getUploadCount(String form) {
        int count = 0;
        SQLiteDatabase sqLiteDatabase = this.database.getReadableDatabase();
        Cursor cursor = null;
        Cursor attrCursor = null;
        try {
            cursor = sqLiteDatabase.query("Smart_System_Statistics_common", null,
                    "form=?",
                    new String[]{form},
                    null, null, null);
            // On an empty result moveToFirst returns false, so getCount is checked before any
            // value is read.
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                int rowCount = cursor.getCount();
                attrCursor = sqLiteDatabase.query("Smart_System_Statistics_source_attribute", null,
                        "form=?",
                        new String[]{form},
                        null, null, null);
                // If the form has no attribute row, the cursor is empty and getLong throws; the
                // catch leaves count at 0, so nothing is uploaded.
                attrCursor.moveToFirst();
                long updateTime = attrCursor.getLong(attrCursor.getColumnIndex("upload_time"));
                if (isCurrentDay(updateTime) || rowCount >= 10) {
                    // Batches of up to 2000 rows; a remainder of fewer than 10 rows waits for a later round
                    if ((rowCount % 2000) < 10) {
                        count = rowCount / 2000;
                    } else {
                        count = rowCount / 2000 + 1;
                    }
                    SdkLog.logDebug(TAG, String.format("uploadLog-max:%d", count));
                } else {
                    count = 1;
                }
            }
        } catch (Exception e) {
            SdkLog.logDebug(TAG, "getUploadCount query database failed . " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (attrCursor != null) {
                attrCursor.close();
            }
        }
        return count;
    }

    @Override
    public void onNetworkChanged(Context context, boolean isAvailableConnect) {
        // Only the change to connected starts an upload; losing the connection does nothing.
        if (isAvailableConnect) {
            uploadAllLogs();
        }

    }

    /**
     * Inner, not static, so it can reach the outer manager's context and upload methods.
     */
    private class UploadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String actionName = intent.getAction();
            if (actionName.equals("statistics_log_upload")) {
                // The next alarm is set before the connectivity check, so the periodic cycle keeps
                // going while offline.
                resetUploadAlarm();
                if (NetworkUtils.isNetworkConnected(UploadStatisticsManager.this.context)) {
                    uploadAllLogs();
                }
            }
        }
    }

    /**
     * Passes false, so the isFlushAllowed check in uploadLogs is skipped.
     */
    public void uploadAllLogs() {
        uploadLogs(false);
    }

    /**
     * Sets the next alarm at now plus uploadInterval, computing the interval only on the first
     * call.
     */
    private void resetUploadAlarm() {

        if (uploadInterval == 0L) {
            final SQLiteDatabase sqLiteDatabase = this.database.getReadableDatabase();
            Cursor sourceCursor = null;
            try {
                sourceCursor = sqLiteDatabase.query("Smart_System_Statistics_source_attribute",
                        null,
                        null,
                        null,
                        null,
                        null,
                        null);
                // Use the smallest positive interval of all sources
                while (sourceCursor.moveToNext()) {
                    long interval = sourceCursor.getLong(sourceCursor.getColumnIndex("interval"));
                    // Example: rows with 0, 3600000 and 600000 give 600000; zero or negative
                    // intervals are ignored.
                    if (interval > 0L && (uploadInterval == 0L || interval < uploadInterval)) {
                        uploadInterval = interval;
                    }
                }
                if (uploadInterval == 0L) {
                    SdkLog.logDebug(TAG, "resetUploadAlarm do not get attr");
                    // Fallback of two hours when no source has a positive interval.
                    uploadInterval = 7200000L;
                }
            } catch (Exception e) {

                SdkLog.logDebug(TAG, "resetUploadAlarm query database failed .");
            } finally {
                if (sourceCursor != null) {
                    sourceCursor.close();
                }
            }
        }

        // If the query above threw, uploadInterval is still 0 here, so the alarm time is the
        // current time and the next call queries again.
        final long nextAlarmTime = System.currentTimeMillis() + uploadInterval;
        AlarmControlManager.getInstance(this.context).cancelUploadAlarm();
        AlarmControlManager.getInstance(this.context).startUploadAlarm(nextAlarmTime);
    }

    /**
     * Returns the first mode-2 source in table order with its form, version, interval and url;
     * upload time and mode are not copied. Gives null when there is none or the query fails.
     */
    public StatisticsBean getUniqueStatisticsBean() {
        StatisticsBean sourceAttr = null;
        final SQLiteDatabase sqLiteDatabase = this.database.getReadableDatabase();
        Cursor sourceCursor = null;
        try {
            sourceCursor = sqLiteDatabase.query("Smart_System_Statistics_source_attribute", null, null, null, null, null, null);
            while (sourceCursor.moveToNext()) {
                int modeValue = sourceCursor.getInt(sourceCursor.getColumnIndex("mode"));
                if (modeValue == 2) {
                    String url = sourceCursor.getString(sourceCursor.getColumnIndex("url"));
                    long interval = sourceCursor.getLong(sourceCursor.getColumnIndex("interval"));
                    String fromId = sourceCursor.getString(sourceCursor.getColumnIndex("form"));
                    String version = sourceCursor.getString(sourceCursor.getColumnIndex("version"));
                    sourceAttr = new StatisticsBean(fromId, version);
                    sourceAttr.setInterval(interval);
                    sourceAttr.setUrl(url);
                    break;
                }
            }
        } catch (Exception e) {
            SdkLog.logDebug(TAG, "getUniqueStatisticsBean query database failed . " + e.toString());
        } finally {
            if (sourceCursor != null) {
                sourceCursor.close();
            }
        }
        return sourceAttr;
    }


    /**
     * When several rows share the form, the last one read wins. When none match, a bean with empty
     * strings, zero values and mode 0 is built, and resolveAttr then uses the mode-2 source if one
     * exists.
     */
    public StatisticsBean getSourceAttr(String form) {
        StatisticsBean sourceAttr = null;
        final SQLiteDatabase sqLiteDatabase = this.database.getReadableDatabase();
        Cursor sourceCursor = null;
        try {
            sourceCursor = sqLiteDatabase.query("Smart_System_Statistics_source_attribute", null, "form=?", new String[]{form}, null, null, null);
            String url = "";
            long interval = 0L;
            long uploadTime = 0L;
            int modeValue = 0;
            String fromId = "";
            String version = "";
            while (sourceCursor.moveToNext()) {
                url = sourceCursor.getString(sourceCursor.getColumnIndex("url"));
                interval = sourceCursor.getLong(sourceCursor.getColumnIndex("interval"));
                uploadTime = sourceCursor.getLong(sourceCursor.getColumnIndex("upload_time"));
                modeValue = sourceCursor.getInt(sourceCursor.getColumnIndex("mode"));
                fromId = sourceCursor.getString(sourceCursor.getColumnIndex("form"));
                version = sourceCursor.getString(sourceCursor.getColumnIndex("version"));
            }

            sourceAttr = new StatisticsBean(fromId, version);
            sourceAttr.setUrl(url);
            sourceAttr.setInterval(interval);
            sourceAttr.setUploadTime(uploadTime);
            sourceAttr.setMode(modeValue);
        } catch (Exception e) {
            SdkLog.logDebug(TAG, "getSourceAttr query database failed . " + e.toString());
        } finally {
            if (sourceCursor != null) {
                sourceCursor.close();
            }
        }
        return resolveAttr(sourceAttr);
    }

    // Sources in mode 0 take the attributes of the mode-2 source when there is one
    private StatisticsBean resolveAttr(final StatisticsBean attr){
        // A mode-0 bean is swapped for the mode-2 source; with no mode-2 row the form's own bean
        // is returned.
        if(attr.getMode() == 0){
            final StatisticsBean sourceAttr = getUniqueStatisticsBean();
            return sourceAttr == null ? attr : sourceAttr;
        }
        return attr;
    }

    /**
     * Runs on a TaskManager worker, so several forms queued by uploadLogs may run at the same time
     * against the shared database.
     */
    public void uploadStatisticsLogs(final String form) {
        TaskManager.getInstance().submit(new Task() {
            @Override
            protected void doWork() {
                SQLiteDatabase db = database.getReadableDatabase();
                Cursor cursor = null;
                try {
                    cursor = db.query("Smart_System_Statistics_source_attribute", null, "form=?", new String[]{form}, null, null, null);
                    cursor.moveToFirst();
                    if (cursor.getCount() > 0) {
                        long uploadTime = cursor.getLong(cursor.getColumnIndex("upload_time"));
                        long interval = cursor.getLong(cursor.getColumnIndex("interval"));
                        // Example: interval 3600000 and an upload 30 minutes ago gives a skip; an
                        // upload_time of 0 never skips. Math.abs also treats an upload_time a
                        // little in the future as recent.
                        if (Math.abs(System.currentTimeMillis() - uploadTime) <= interval) {
                            return;
                        }
                        final StatisticsBean sourceAttr = getSourceAttr(form);
                        // The count is worked out before the table is trimmed below, so it is
                        // based on the untrimmed row total.
                        final int maxCount = getUploadCount(form);
                        // Trims the whole event table, not only this form's rows, so rows of other
                        // forms can be removed here too.
                        deleteOutOfRange("Smart_System_Statistics_common");

                        SdkLog.logDebug(TAG, String.format("uploadLog-max:%d", maxCount));
                        for (int count = 0; count < maxCount; count++) {
                            // Each round re-reads the oldest 2000 rows of the form. Rounds only
                            // move forward because a successful upload deletes packedIds and
                            // removeFailedLogs deletes unparsedIds; rows in neither list come back
                            // in the next round.
                            final List<CommonEventLog> logs = queryLimitLogs(form);
                            final UploadStrategy packResult = EventLogPacker.packEventLogs(logs);
                            uploadModel("Smart_System_Statistics_common", form, sourceAttr, packResult);
                            // Runs whether or not the upload in uploadModel succeeded, so unparsed
                            // rows are dropped either way.
                            removeFailedLogs("Smart_System_Statistics_common", packResult);
                        }
                        SdkLog.logDebug(TAG, "uploadLog-end...");
                    }
                } catch (Exception e) {
                    SdkLog.logDebug(TAG, "uploadStatisticsLogs query database failed . " + e.toString());
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        });
    }

    /**
     * With isFlush true the run only goes ahead when NetworkUtils.isFlushAllowed agrees. The
     * source query runs on the calling thread, while each form's upload is submitted as a separate
     * task.
     */
    public void uploadLogs(boolean isFlush) {
        if (!isFlush || NetworkUtils.isFlushAllowed(this.context)) {
            SQLiteDatabase db = database.getWritableDatabase();
            Cursor cursor = null;
            try {
                cursor = db.query("Smart_System_Statistics_source_attribute", null, null, null, null, null, null);
                while (cursor.moveToNext()) {
                    String form = cursor.getString(cursor.getColumnIndex("form"));
                    uploadStatisticsLogs(form);
                }
            } catch (Exception e) {
                SdkLog.logDebug(TAG, "uploadLogs query database failed . " + e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }


    /**
     * The subquery always ranks Smart_System_Statistics_common by _id with no form filter.
     * Example: with ids 1 to 10500, rows 1 to 500 are deleted. A failure is only logged.
     */
    public void deleteOutOfRange(String tableName) {
        SQLiteDatabase sqLiteDatabase = this.database.getWritableDatabase();
        StringBuffer sb = new StringBuffer();
        sb.append("_id").
                append(" not in (select ")
                .append("_id").append(" from ").
                append("Smart_System_Statistics_common").
                append(" order by ")
                .append("_id")
                .append(" desc limit ")
                .append(10000).append(")");

        SdkLog.logDebug(TAG, new StringBuffer().append("deleteOutOfRange sql : ").append(sb).toString());
        String where = sb.toString();
        // keep only the newest 10000 rows
        try {
            sqLiteDatabase.delete(tableName, where, null);
        } catch (Exception e) {
            SdkLog.logErrorException(TAG, "deleteOutOfRange exception", e);
            e.printStackTrace();
        }
    }

    /**
     * Removes the network listener, logging any error, and unregisters the receiver once; the
     * context and the database fields are left as they are.
     */
    public void release() {
        try {
            NetworkChangeManager.getInstance().removeListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (null != receiver) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

}
