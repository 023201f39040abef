/*
 * Opens the smart_download.db SQLite file and, on first creation, builds its table from
 * DownloadHelper's shared SQL.
 */
package com.smart.system.download.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.smart.system.download.internal.DownloadHelper;

public class DownloadDbHelper extends SQLiteOpenHelper {

    public DownloadDbHelper(Context context) {
        // This is schema version 1; because onUpgrade is empty, raising the version leaves
        // existing tables unchanged.
        super(context, "smart_download.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DownloadHelper.CREATE_TABLE_SQL); // 建表语句
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 这里无作用
    }
}
