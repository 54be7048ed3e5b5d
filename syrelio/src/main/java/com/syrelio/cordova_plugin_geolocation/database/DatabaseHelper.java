package com.syrelio.cordova_plugin_geolocation.database;

import android.content.Context;

import com.syrelio.cordova_plugin_geolocation.database.location.LocationTable;
import com.syrelio.cordova_plugin_geolocation.database.request_queue.RequestQueueTable;
import com.syrelio.cordova_plugin_geolocation.database.response_code.ResponseCodeTable;
import com.syrelio.cordova_plugin_geolocation.database.settings.SettingsTable;
import com.syrelio.cordova_plugin_geolocation.database.tracking_schedule.TrackingScheduleTable;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    // Database Properties
    public static final String DATABASE_NAME = "lg_geolocation.db";
    /**
     * Version 2: LocationTable adds its later columns to a version 1 database.
     */
    public static final int DATABASE_VERSION = 2;
    // SQLCipher : Password to be used to encrypt database
	public static final String ENCRYPTION_PASSWORD = "password";

	//sqlcipher database hook.
	public static SQLiteDatabaseHook sqLiteDatabaseHook = new SQLiteDatabaseHook() {
		// Nothing needs to run before the key is applied.
		@Override
		public void preKey(SQLiteDatabase database) {

		}

		@Override
		public void postKey(SQLiteDatabase database) {
			// This runs after the key is set and before data is read, so it sets the key
			// derivation count used to open the file. It must match the count the file was created
			// with.
			database.execSQL("PRAGMA kdf_iter = 4000;"); // Key derivation iteration count
		}
	};

    // Constructor for DatabaseHelper
    public DatabaseHelper(Context context) {
        // A null cursor factory keeps the default cursors; passing the hook makes every open run
        // postKey.
        super(context, DATABASE_NAME, null, DATABASE_VERSION, sqLiteDatabaseHook);
    }

    /**
    * Create all tables for application
    */
    @Override
    public void onCreate(SQLiteDatabase database) {
        // Each table class creates its own table on the same database, in this order.
        SettingsTable.onCreate(database);
        RequestQueueTable.onCreate(database);
        ResponseCodeTable.onCreate(database);
        LocationTable.onCreate(database);
        TrackingScheduleTable.onCreate(database);
    }

    /**
     * Upgrade Database
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Every table class gets the same old and new versions and decides for itself what to
        // change, so one with no change for this step leaves its table as it is.
        SettingsTable.onUpgrade(database, oldVersion, newVersion);
        RequestQueueTable.onUpgrade(database, oldVersion, newVersion);
        ResponseCodeTable.onUpgrade(database, oldVersion, newVersion);
        LocationTable.onUpgrade(database, oldVersion, newVersion);
        TrackingScheduleTable.onUpgrade(database, oldVersion, newVersion);
    }
}
