/*
 * Opens and keys the encrypted lg_logging.db through SQLCipher, running the hook below on every
 * open. Creating and upgrading the schema is delegated to the settings and sync-status table
 * classes. AppContentProvider reaches the database by calling getWritableDatabase with
 * ENCRYPTION_PASSWORD.
 */
package com.syrelio.cordova_plugin_logging.database;

import android.content.Context;

import com.syrelio.cordova_plugin_logging.database.logs.LogsSyncStatusTable;
import com.syrelio.cordova_plugin_logging.database.settings.SettingsTable;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    // Database Properties
    public static final String DATABASE_NAME = "lg_logging.db";
    /**
     * Raising this value makes the next open call onUpgrade with the old and new numbers.
     */
    public static final int DATABASE_VERSION = 1;
    // SQLCipher : Password to be used to encrypt database
	public static final String ENCRYPTION_PASSWORD = "password";

	//sqlcipher database hook.
	public static SQLiteDatabaseHook sqLiteDatabaseHook = new SQLiteDatabaseHook() {
		@Override
		public void preKey(SQLiteDatabase database) {

		}

		@Override
		public void postKey(SQLiteDatabase database) {
			// Runs after the key is applied, so every open of the file uses this same setting.
			database.execSQL("PRAGMA kdf_iter = 4000;"); // Key derivation iteration count
		}
	};

    // Constructor for DatabaseHelper
    public DatabaseHelper(Context context) {
        // The null cursor factory means default cursors are used. Passing the hook here is what
        // makes postKey run on each open.
        super(context, DATABASE_NAME, null, DATABASE_VERSION, sqLiteDatabaseHook);
    }
    
    /**
    * Create all tables for application
    */
    @Override
    public void onCreate(SQLiteDatabase database)
    {
        // Both tables are created in the same first open, the settings table before the
        // sync-status table.
        SettingsTable.onCreate(database);
		LogsSyncStatusTable.onCreate(database);
    }
    
    /**
     * Upgrade Database
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		SettingsTable.onUpgrade(database, oldVersion, newVersion);
        LogsSyncStatusTable.onUpgrade(database, oldVersion, newVersion);
    }
}
