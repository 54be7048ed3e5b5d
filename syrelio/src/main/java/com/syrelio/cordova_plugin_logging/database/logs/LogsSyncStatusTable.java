/*
 * Holds the schema for a table that tracks log files by name, with two long columns and an integer
 * sync status, and creates that table on a SQLCipher database. Creation also logs the SQL
 * statement at INFO level.
 */
package com.syrelio.cordova_plugin_logging.database.logs;

import com.syrelio.logging.AppLogging;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.log4j.Level;

public class LogsSyncStatusTable {

    /**
     * The three status values are stored in the sync_status column: 1 for syncing, 2 for synced, 3
     * for not synced.
     */
    public static final int STATUS_NOT_SYNCED = 3;

    public static final int STATUS_SYNCED = 2;

    public static final int STATUS_SYNCING = 1;

    public static final String TABLE_NAME = "logs_sync_status";

    public static final String COLUMN_ID = "_id";

    public static final String COLUMN_FILE_NAME = "file_name";

    // save the file creation time
    public static final String COLUMN_FILE_LENGTH = "creation_time";

    // save the file last modified time
    public static final String COLUMN_LAST_MODIFIED_TIME = "last_modified_time";

    public static final String COLUMN_SYNC_STATUS = "sync_status";

    /**
     * SQLite gives the "long" columns numeric affinity, because that type name matches none of its
     * keyword rules.
     */
    public static final String CREATE_TABLE =
            "create table " + TABLE_NAME + "(" +
                    COLUMN_ID + " integer primary key autoincrement, " +
                    COLUMN_FILE_NAME + " text, " +
                    COLUMN_FILE_LENGTH + " long, " +
                    COLUMN_LAST_MODIFIED_TIME + " long, " +
                    COLUMN_SYNC_STATUS + " integer)";

    private static AppLogging appLogging = AppLogging.getInstance();

    /**
     * The statement has no "if not exists", so running it on a database that already has this
     * table throws.
     */
    public static void onCreate(final SQLiteDatabase database) {
        appLogging.log(LogsSyncStatusTable.class, Level.INFO, "Creating Settings Table - " + CREATE_TABLE);
        database.execSQL(CREATE_TABLE);
    }

    public static void onUpgrade(final SQLiteDatabase database, final int oldVersion, final int newVersion) {
    }

}
