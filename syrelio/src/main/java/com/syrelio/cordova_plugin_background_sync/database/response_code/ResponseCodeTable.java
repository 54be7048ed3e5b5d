/*
 * Holds the response code table's name, columns and creation SQL, plus the upgrade step for older
 * schemas. onCreate builds the current layout, which includes the request_queue_id column.
 * onUpgrade adds that column only to tables from version 1.
 */
package com.syrelio.cordova_plugin_background_sync.database.response_code;

import com.syrelio.logging.AppLogging;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.log4j.Level;

public class ResponseCodeTable {

    // Database table
    public static final String TABLE_NAME = "response_code";
    /**
     * Logger used only when the table is created.
     */
    private static AppLogging appLogging = AppLogging.getInstance();

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_REQUEST_TYPE = "request_type";
    public static final String COLUMN_RESPONSE_CODE = "response_code";
    public static final String COLUMN_DELETE_REQUEST = "delete_request";
    public static final String REQUEST_QUEUE_ID = "request_queue_id";

    // Database creation sql statement
    private static final String CREATE_TABLE = "create table " + TABLE_NAME + "(" + COLUMN_ID + " integer primary key autoincrement, " + COLUMN_REQUEST_TYPE + " text, " + COLUMN_RESPONSE_CODE + " text, " + COLUMN_DELETE_REQUEST + " boolean, " + REQUEST_QUEUE_ID + " integer " + ")";

    /**
     * Logs and executes the create statement. Since it has no IF NOT EXISTS, it fails if the table
     * already exists.
     */
    public static void onCreate(SQLiteDatabase database) {
        appLogging.log(ResponseCodeTable.class, Level.INFO, "Creating Response Code Table - " + CREATE_TABLE);
        database.execSQL(CREATE_TABLE);
    }

    /**
     * A version-1 table gets the column that version 2 added; later versions leave it unchanged.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        switch (oldVersion) {
            case 1: addColumnRequestId(database);
        }
    }

    /**
     * ALTER TABLE ADD COLUMN fails on a table that already has the column, so this must run only
     * for version-1 tables. Existing rows hold NULL in the new column until it is set.
     */
    private static void addColumnRequestId(SQLiteDatabase database) {
        database.execSQL("Alter table " + TABLE_NAME + " add column " + REQUEST_QUEUE_ID + " integer");
    }
}
