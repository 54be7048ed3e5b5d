/*
 * Defines the settings table's name, its _id, setting and value columns, and its creation SQL,
 * along with create and upgrade hooks for the database helper. The upgrade hook changes nothing,
 * so the table keeps the layout it was created with across versions.
 */
package com.syrelio.cordova_plugin_background_sync.database.settings;

import com.syrelio.logging.AppLogging;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.log4j.Level;

public class SettingsTable {

    // Database table
    public static final String TABLE_NAME = "settings";
    private static AppLogging appLogging = AppLogging.getInstance();

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_SETTING = "setting";
    public static final String COLUMN_VALUE = "value";

    // Database creation sql statement
    private static final String CREATE_TABLE = "create table " + TABLE_NAME + "(" + COLUMN_ID + " integer primary key autoincrement, " + COLUMN_SETTING + " text, " + COLUMN_VALUE + " text" + ")";


    /**
     * Logs and then runs the create statement. A table of this name that already exists makes
     * execSQL fail.
     */
    public static void onCreate(SQLiteDatabase database) {
        appLogging.log(SettingsTable.class, Level.INFO, "Creating Settings Table - " + CREATE_TABLE);
        database.execSQL(CREATE_TABLE);

    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {


    }

}
