/*
 * Defines the SQL schema of the tracking schedule table and creates it in onCreate. The table has
 * a row id plus integer day, start hour and minute, and end hour and minute.
 * TrackingScheduleDatabaseOperation filters and reads rows through these same column constants.
 */
package com.syrelio.cordova_plugin_geolocation.database.tracking_schedule;

import com.syrelio.logging.AppLogging;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.log4j.Level;

public class TrackingScheduleTable {

    private static AppLogging appLogging = AppLogging.getInstance();

    public static final String TABLE_NAME = "tracking_schedule";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_DAY = "day";
    public static final String COLUMN_START_TIME_HOUR = "start_time_hour";
    public static final String COLUMN_START_TIME_MINUTE = "start_time_minute";
    public static final String COLUMN_END_TIME_HOUR = "end_time_hour";
    public static final String COLUMN_END_TIME_MINUTE = "end_time_minute";

    /**
     * No column is unique or non-null, so several rows may share one day value.
     */
    private static final String CREATE_TABLE = "create table "
            + TABLE_NAME + "(" + COLUMN_ID
            + " integer primary key autoincrement, "
            + COLUMN_DAY + " integer, "
            + COLUMN_START_TIME_HOUR + " integer, "
            + COLUMN_START_TIME_MINUTE + " integer, "
            + COLUMN_END_TIME_HOUR + " integer, "
            + COLUMN_END_TIME_MINUTE + " integer )";

    /**
     * Logs the full statement, then runs it; a plain create table fails if the table already
     * exists.
     */
    public static void onCreate(SQLiteDatabase database) {
        appLogging.log(TrackingScheduleTable.class, Level.INFO, "Creating Schedule Table - " + CREATE_TABLE);
        database.execSQL(CREATE_TABLE);
    }

    /**
     * Empty, so a version change leaves this table unaltered.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                                 int newVersion) {
    }
}
