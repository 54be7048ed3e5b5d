package com.syrelio.cordova_plugin_geolocation.database.settings;

import com.syrelio.logging.AppLogging;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.log4j.Level;

/**
 * Schema and creation hook for key/value settings. All values are text, and typed conversion
 * happens in SettingsSharedPreferences.
 */
public class SettingsTable
{
	/**
	 * Name of the table.
	 */
	public static final String TABLE_NAME = "settings";
	
	/**
	 * Primary key column of the table.
	 */
	public static final String COLUMN_ID = "_id";
	
	/**
	 * Column for the setting.
	 */
	public static final String COLUMN_SETTING = "setting";
	
	/**
	 * Column for the value.
	 */
	public static final String COLUMN_VALUE = "value";

	/**
	 * Creates the settings table.
	 */
	private static final String CREATE_TABLE = "create table " + TABLE_NAME 
		+ "(" + COLUMN_ID  + " integer primary key autoincrement, "
			+COLUMN_SETTING+" text, "+ COLUMN_VALUE + " text)";
	
	/**
	 * Logger instance.
	 */
	private static AppLogging appLogging = AppLogging.getInstance();
	
	/**
	 * <code><pre>
	 * METHOD: 				onCreate
	 * PARAMS:				database - SQLite database
	 * DESCRIPTION:			Creates the table
	 * </pre></code>
	 */
	public static void onCreate(SQLiteDatabase database)
	{
		// The full statement is logged first, so a failing create leaves its SQL in the log.
		appLogging.log(SettingsTable.class, Level.INFO,
				"Creating Settings Table - " + CREATE_TABLE);
		// setting has no unique constraint. One row per key depends on callers updating existing
		// keys rather than inserting.
		database.execSQL(CREATE_TABLE);
	}
	
	/**
	 * <code><pre>
	 * METHOD: 				onUpgrade
	 * PARAMS:				database - SQLite database
	 * 						oldVersion - Old Database Version
	 * 						newVersion - Latest version
	 * DESCRIPTION:			Does nothing.
	 * </pre></code>
	 */
	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
	{
	}
}
