/*
 * Defines the request queue table's name, columns and creation SQL, and applies schema changes
 * when the database version rises. onCreate builds the full current table, including the URL and
 * headers columns. onUpgrade adds just those columns to tables created by older versions. Both are
 * static and work on the SQLCipher database passed in.
 */
package com.syrelio.cordova_plugin_background_sync.database.request_queue;

import com.syrelio.logging.AppLogging;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.log4j.Level;

public class RequestQueueTable {

    // Database table
    public static final String TABLE_NAME = "request_queue";
    /**
     * Shared logger, used here only to record the create statement.
     */
    private static AppLogging appLogging = AppLogging.getInstance();

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_REQUEST_OBJECT = "request_object";
    public static final String COLUMN_REQUEST_TYPE = "request_type";
    public static final String COLUMN_REQUEST_TIME = "request_time";
    public static final String COLUMN_REQUEST_URL = "request_url";
    public static final String COLUMN_REQUEST_HEADERS = "request_headers";

    // Database creation sql statement
    private static final String CREATE_TABLE = "create table " + TABLE_NAME + "(" + COLUMN_ID + " integer primary key autoincrement, " + COLUMN_REQUEST_OBJECT + " text, " + COLUMN_REQUEST_TYPE + " text, " + COLUMN_REQUEST_TIME + " long, " + COLUMN_REQUEST_URL + " text," + COLUMN_REQUEST_HEADERS + " text" + ")";

    /**
     * Logs and then executes the create statement. Because it has no IF NOT EXISTS, it fails if a
     * table of this name is already present.
     */
    public static void onCreate(SQLiteDatabase database) {
        appLogging.log(RequestQueueTable.class, Level.INFO, "Creating Request Queue Table - " + CREATE_TABLE);
        database.execSQL(CREATE_TABLE);
    }

    /**
     * Each case adds the column of the version after it. With no break, a version-1 table gets
     * both the URL and the headers columns, a version-2 table the headers column.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        switch (oldVersion) {
            case 1: addColumnRequestUrl(database);
            case 2: addColumnRequestHeaders(database);
        }
    }

    /**
     * ALTER TABLE ADD COLUMN fails on a table that already has the column, so each helper must run
     * only for tables from versions that lack it. Existing rows get NULL in the new column.
     */
    private static void addColumnRequestUrl(SQLiteDatabase database) {
        database.execSQL("Alter table " + TABLE_NAME + " add column " + COLUMN_REQUEST_URL + " text");
    }
    private static void addColumnRequestHeaders(SQLiteDatabase database) {
        database.execSQL("Alter table " + TABLE_NAME + " add column " + COLUMN_REQUEST_HEADERS + " text");
    }
}
