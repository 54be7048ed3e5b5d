/*
 * Opens the encrypted SQLCipher database file and builds or upgrades its schema by passing the
 * database to each table's own create and upgrade steps. A hook sets the key derivation iteration
 * count once the key is applied. onCreate runs only on a new file, and onUpgrade runs when the
 * stored version is older than DATABASE_VERSION.
 */
package com.syrelio.cordova_plugin_background_sync.database;

import android.content.Context;

import com.syrelio.cordova_plugin_background_sync.database.request_queue.RequestQueueTable;
import com.syrelio.cordova_plugin_background_sync.database.response_code.ResponseCodeTable;
import com.syrelio.cordova_plugin_background_sync.database.settings.SettingsTable;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    // Database Properties
    public static final String DATABASE_NAME = "lg_background_sync.db";
    /**
     * The tables' upgrade steps go to 3: request_url at 2, request_headers at 3.
     */
    public static final int DATABASE_VERSION = 3;

	//sqlcipher database hook.
	public static SQLiteDatabaseHook sqLiteDatabaseHook = new SQLiteDatabaseHook() {
		@Override
		public void preKey(SQLiteDatabase database) {

		}

		@Override
		public void postKey(SQLiteDatabase database) {
			// Runs after the key is set, so every open derives the key with this count; changing
			// it would keep an existing file from decrypting.
			database.execSQL("PRAGMA kdf_iter = 4000;"); // Key derivation iteration count
		}
	};

    // Constructor for DatabaseHelper
    public DatabaseHelper(Context context) {
        // Passing the hook here applies it on every open through this helper.
        super(context, DATABASE_NAME, null, DATABASE_VERSION, sqLiteDatabaseHook);
    }

    /**
    * Create all tables for application
    */
    @Override
    public void onCreate(SQLiteDatabase database) {
        SettingsTable.onCreate(database);
        RequestQueueTable.onCreate(database);
        ResponseCodeTable.onCreate(database);
    }

    /**
     * Upgrade Database
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Each table gets the same oldVersion and newVersion and applies only its own steps.
        SettingsTable.onUpgrade(database, oldVersion, newVersion);
        RequestQueueTable.onUpgrade(database, oldVersion, newVersion);
        ResponseCodeTable.onUpgrade(database, oldVersion, newVersion);
    }
}
