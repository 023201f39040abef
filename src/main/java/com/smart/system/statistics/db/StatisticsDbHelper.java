/*
 * Opens the SDK's SQLite database file at schema version 1 through one shared helper. On first
 * open it creates the common event table and the source attribute table from the schema constants.
 * Version changes in either direction are only logged, so no table is altered or dropped.
 * Overriding the downgrade callback keeps SQLiteOpenHelper from throwing when it finds a lower
 * version.
 */
package com.smart.system.statistics.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.smart.system.statistics.schema.StatisticsSchema;
import com.smart.system.statistics.util.SdkLog;

public class StatisticsDbHelper extends SQLiteOpenHelper {

    private static StatisticsDbHelper instance;

    private StatisticsDbHelper(Context context) {
        super(context, "Smart_Statistic_Sdk_DB.db", null, 1);
    }

    /**
     * The first caller's context is the one kept; once the instance exists, contexts passed by
     * later calls are ignored.
     */
    public static synchronized StatisticsDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new StatisticsDbHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(StatisticsSchema.COMMON_TABLE_SQL);
        sqLiteDatabase.execSQL(StatisticsSchema.SOURCE_TABLE_SQL);
    }

    @Override
    public void onDowngrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        SdkLog.logError("StatisticsSQLiteOpenHelper",
                new StringBuffer().append("StatisticsSQLite onDowngrade from ").append(oldVersion).append(" to ").append(newVersion).toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        SdkLog.logDebug("StatisticsSQLiteOpenHelper",
                String.format("StatisticsSQLiteOpenHelper onUpgrade oldVersion:%s---newVersion:%s", oldVersion, newVersion));
    }
}
