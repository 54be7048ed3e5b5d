/*
 * Defines and creates the key/value settings table on a SQLCipher database, logging the SQL at
 * INFO level first.
 */
package com.syrelio.cordova_plugin_logging.database.settings;

import com.syrelio.logging.AppLogging;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.log4j.Level;

public class SettingsTable {

    public static final String TABLE_NAME = "settings";

    public static final String COLUMN_ID = "_id";

    public static final String COLUMN_SETTING = "setting";

    public static final String COLUMN_VALUE = "value";

    /**
     * The setting column has no unique constraint, so duplicate keys are possible; getSetting
     * reads the lowest _id.
     */
    private static final String CREATE_TABLE =
            "create table " + TABLE_NAME + "(" +
                    COLUMN_ID + " integer primary key autoincrement, " +
                    COLUMN_SETTING + " text, " +
                    COLUMN_VALUE + " text)";

    private static AppLogging appLogging = AppLogging.getInstance();

    /**
     * Fails if the table already exists, because the statement has no "if not exists".
     */
    public static void onCreate(final SQLiteDatabase database) {
        appLogging.log(SettingsTable.class, Level.INFO, "Creating Settings Table - " + CREATE_TABLE);
        database.execSQL(CREATE_TABLE);
    }

    public static void onUpgrade(final SQLiteDatabase database, final int oldVersion, final int newVersion) {
    }

}
