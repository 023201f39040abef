/*
 * Serves the SDK's two tables and three command paths through a content provider whose authority
 * is the host package name plus ".StatisticsProvider". onCreate opens the shared database helper,
 * starts the upload and network managers, then registers URI codes 1 to 5, which every other
 * method switches on. Source attribute inserts (code 2) are mirrored into an in-memory map and
 * into a flag that marks whether a mode 2 "unique" source exists. Event inserts (code 1) read that
 * state to rewrite a mode 0 source into the unique one before storing. Updates on codes 3 to 5
 * hand control to the upload manager instead of the database.
 */
package com.smart.system.statistics.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.smart.system.statistics.model.StatisticsBean;
import com.smart.system.statistics.upload.NetworkChangeManager;
import com.smart.system.statistics.upload.UploadStatisticsManager;
import com.smart.system.statistics.util.SdkLog;

import java.util.Map;

public class StatisticsProvider extends ContentProvider {

    /**
     * Static, yet assigned by initUris from onCreate; delete, insert, query and update all switch
     * on it.
     */
    private static UriMatcher uriMatcher;

    private Context context;
    private Uri commonUri;
    private Uri sourceAttrUri;
    private Uri uploadLogUri;
    private Uri uploadLogStopUri;


    private StatisticsDbHelper dbHelper;
    private Uri setAppIdUri;

    /***
     * 存储用于标识注册不同url的identity 标志
     */
    private Map<String, StatisticsBean> sourceInfos = new ArrayMap<>();
    /**
     * Gate for getUniqueFrom. It is set when a mode 2 source is inserted or found in the table,
     * and cleared when the table lookup yields an empty form.
     */
    private boolean hasUniqueForm = false;


    public static Uri getUri(Context context, String tableName) {
        String packageName = context.getPackageName();
        SdkLog.logDebug( "StatisticsProvider",
                "getUri packageName : " + packageName);
        return Uri.parse("content://" + packageName + ".StatisticsProvider" + "/" + tableName);
    }

    /**
     * A mode 2 bean held in sourceInfos is returned first, else the mode 2 row of the table, whose
     * form is then kept in sourceInfos with a null bean. While hasUniqueForm is false, or when
     * neither exists, the result is an empty string.
     */
    private String getUniqueFrom() {
        String uniqueFrom = "";
        if (hasUniqueForm) {
            // Null beans are skipped; they mark forms loaded from the table rather than inserted
            // through this provider.
            for (StatisticsBean bean : sourceInfos.values()) {
                if (bean == null)
                    continue;
                if (bean.getMode() == 2) {
                    uniqueFrom = bean.getFromId();
                    return uniqueFrom;
                }
            }
            //内存中没有唯一模式的来源，从数据库查询唯一模式的配置
            Cursor cursor = null;
            try {
                // Calls this provider's own query directly, not through a resolver; with no mode 2
                // row, reading the cursor throws, and the catch keeps the empty result.
                cursor = query(sourceAttrUri, null, "mode=?", new String[]{Integer.toString(2)}, null, null);
                cursor.moveToNext();
                String form = cursor.getString(cursor.getColumnIndex("form"));
                if (!TextUtils.isEmpty(form)) {
                    uniqueFrom = form;
                    hasUniqueForm = true;
                    // The form is cached with a null bean, which the loop above skips, so later
                    // calls still query the table.
                    sourceInfos.put(form, null);
                } else {
                    hasUniqueForm = false;
                }
            } catch (Exception e){
                SdkLog.logDebug( "StatisticsProvider",
                        "getUniqueFrom query database failed . " + e.toString());
            }finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return uniqueFrom;
    }

    /**
     * The URIs and the matcher share the authority built by getUri; codes 1 and 2 name tables, and
     * codes 3 to 5 name commands handled only in update.
     */
    private void initUris(Context context) {
        String authority = context.getPackageName() + ".StatisticsProvider";
        commonUri = getUri(context, "Smart_System_Statistics_common");
        sourceAttrUri = getUri(context, "Smart_System_Statistics_source_attribute");
        uploadLogUri = getUri(context, "upload_log");
        uploadLogStopUri = getUri(context, "upload_log_stop");
        setAppIdUri = getUri(context, "set_appId");


        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, "Smart_System_Statistics_common", 1);
        uriMatcher.addURI(authority, "Smart_System_Statistics_source_attribute", 2);
        uriMatcher.addURI(authority, "upload_log", 3);
        uriMatcher.addURI(authority, "upload_log_stop", 4);
        uriMatcher.addURI(authority, "set_appId", 5);

    }

    /***
     * 判断from 有没有注册
     */
    private boolean hasFromRegistered(String from) {
        Cursor cursor = null;
        try {
            // Rows are already filtered by form, and the equals check confirms the match; an empty
            // cursor, or any query error, which is logged, gives false.
            cursor = query(sourceAttrUri, null, "form=?", new String[]{from}, null, null);
            while (cursor.moveToNext()) {
                String registerFrom = cursor.getString(cursor.getColumnIndex("form"));
                if (from.equals(registerFrom)) {
                    return true;
                }
            }
        } catch (Exception e) {
            SdkLog.logDebug( "StatisticsProvider",
                    "hasFromRegistered " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }


    /**
     * Resolves the source id an event is stored under. The cached bean's mode decides, or else the
     * mode column of the table row, and mode 0 switches to the unique source when one is known.
     * Example: an event from "x" whose row has mode 0, while "u" is cached with mode 2, is stored
     * as "u". An id with no row makes the cursor read throw, and the original id is kept.
     */
    private String getRealFrom(String fromIdentify) {
        StatisticsBean sourceBean = sourceInfos.get(fromIdentify);
        Cursor cursor = null;
        try {
            int mode;
            if (sourceBean == null) {
                cursor = query(sourceAttrUri, null, "form=?", new String[]{fromIdentify}, null);
                cursor.moveToNext();
                int modeIndex = cursor.getColumnIndex("mode");
                mode = cursor.getInt(modeIndex);
            } else {
                mode = sourceBean.getMode();
            }
        /*
        模式为 0 时，改用唯一模式的来源
         */
            if (mode == 0) {
                String uniqueFrom = getUniqueFrom();
                if (!TextUtils.isEmpty(uniqueFrom)) {
                    fromIdentify = uniqueFrom;
                }
            }
        } catch (Exception e) {
            SdkLog.logDebug( "StatisticsProvider",
                    "getRealFrom " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return fromIdentify;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int delete = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case 1:
                delete = db.delete("Smart_System_Statistics_common", selection, selectionArgs);
                break;
            case 2:
                delete = db.delete("Smart_System_Statistics_source_attribute", selection, selectionArgs);
                break;
        }
        return delete;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SdkLog.logDebug( "StatisticsProvider",
                "insert : " + values.toString());
        long index = 0;
        Uri contentUri = null;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case 1:
                //换成实际使用的来源标识
                String fromIdentity = (String) values.get("form");
                String toFrom = getRealFrom(fromIdentity);
                values.put("form", toFrom);
                index = db.insert("Smart_System_Statistics_common", null, values);

                // SQLiteDatabase.insert returns -1 on failure, so only a real row id yields a
                // result URI.
                if (index > 0) {
                    contentUri = commonUri;
                }
                break;
            case 2:
                //替换所有用此key存入的数据
                index = db.replace("Smart_System_Statistics_source_attribute", null, values);
                SdkLog.logDebug( "StatisticsProvider",
                        "insert replace index : " + index + " values: " + values.toString());
                if (index > 0) {

                    String fromParam = (String) values.get("form");
                    String version = (String) values.get("version");
                    // Re-reads the table to confirm the row exists before caching it; if the row
                    // is not found, the method returns null even though replace reported a row id.
                    if (!hasFromRegistered(fromParam)) {
                        return null;
                    }
                    StatisticsBean statisticsBean = new StatisticsBean(fromParam, version);
                    // These casts require upload_time and interval as Long and mode as Integer;
                    // any other type throws ClassCastException out of insert. The map entry
                    // replaces any earlier bean for the same form.
                    statisticsBean.setUploadTime((Long) values.get("upload_time"));
                    statisticsBean.setInterval((Long) values.get("interval"));
                    statisticsBean.setUrl((String) values.get("url"));
                    statisticsBean.setMode((Integer) values.get("mode"));
                    sourceInfos.put(fromParam, statisticsBean);
                    // Only mode 2 sets the flag; inserting a source with another mode never clears
                    // it.
                    if (statisticsBean.getMode() == 2) {
                        hasUniqueForm = true;
                    }
                    contentUri = sourceAttrUri;
                }
                break;
        }
        if (contentUri != null) {
            // The appended id is the row id, so row 7 of the common table gives
            // .../Smart_System_Statistics_common/7.
            return ContentUris.withAppendedId(contentUri, index);
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        // The database helper and the URI matcher are both set here; the upload and network
        // managers are started with the provider's context before the matcher is built.
        context = getContext();
        dbHelper = StatisticsDbHelper.getInstance(context);

        UploadStatisticsManager.getInstance().init(context);

        NetworkChangeManager.getInstance().register(context);

        initUris(context);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only codes 1 and 2 set a table. Projection, selection and arguments pass straight to
        // SQLiteQueryBuilder, and the sort order is not applied.
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)) {
            case 1:
                builder.setTables("Smart_System_Statistics_common");
                break;
            case 2:
                builder.setTables("Smart_System_Statistics_source_attribute");
                break;
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        return builder.query(db, projection, selection, selectionArgs, null, null, null);
    }

    /**
     * Codes 3 to 5 are commands, not table writes. For code 3, selection carries the source id to
     * upload; for code 5, it carries the app id. All three return 0.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int update = 0;
        // A writable handle is opened on every call, including for the command codes that never
        // touch the database.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case 1:
                update = db.update("Smart_System_Statistics_common", values, selection, selectionArgs);
                break;
            case 2:
                update = db.update("Smart_System_Statistics_source_attribute", values, selection, selectionArgs);
                break;
            case 3:
                UploadStatisticsManager.getInstance().uploadStatisticsLogs(selection);
                break;
            case 4:
                UploadStatisticsManager.getInstance().release();
                break;
            case 5:
                UploadStatisticsManager.getInstance().setAppId(selection);
                break;
        }
        return update;
    }

}
