package com.syrelio.cordova_plugin_geolocation.database.request_queue;

import com.syrelio.logging.AppLogging;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.log4j.Level;

/**
 * Schema and creation hook for the request queue table. RequestQueueDatabaseOperation reads
 * columns by these names, so renaming one breaks its lookups.
 */
public class RequestQueueTable
{
	/**
	 * Name of the table.
	 */
	public static final String TABLE_NAME = "request_queue";
	
	/**
	 * Primary key column of the table.
	 */
	public static final String COLUMN_ID = "_id";
	
	/**
	 * Stores the request object.
	 */
	public static final String COLUMN_REQUEST_OBJECT = "request_object";
	
	/**
	 * Stores the time of the request.
	 */
	public static final String COLUMN_REQUEST_TIME = "request_time";
	
	/**
	 * Stores the sync status of the request.
	 */
	public static final String COLUMN_SYNC_STATUS = "sync_status";
	
	/**
	 * Creates the request queue table.
	 */
	private static final String CREATE_TABLE = "create table " + TABLE_NAME 
		+ "(" + COLUMN_ID  + " integer primary key autoincrement, "
		+ COLUMN_REQUEST_OBJECT + " text, " + COLUMN_REQUEST_TIME + " long, "
		+ COLUMN_SYNC_STATUS + " integer)";
	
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
		appLogging.log(RequestQueueTable.class, Level.INFO,
				"Creating Request Queue Table - " + CREATE_TABLE);
		// "long" is not a SQLite storage class, so request_time gets numeric affinity and integer
		// times stay integers.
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
