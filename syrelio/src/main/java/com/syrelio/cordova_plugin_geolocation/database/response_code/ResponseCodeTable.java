package com.syrelio.cordova_plugin_geolocation.database.response_code;

import com.syrelio.logging.AppLogging;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.log4j.Level;

/**
 * Maps response codes to whether the queued request is deleted after sync.
 */
public class ResponseCodeTable
{
	/**
	 * Name of the table.
	 */
	public static final String TABLE_NAME = "response_code";
	
	/**
	 * Primary key column of the table.
	 */
	public static final String COLUMN_ID = "_id";
	
	/**
	 * Stores the response code.
	 * The response code here is the code which is
	 * telling whether delete the request processed or sync it again.
	 */
	public static final String COLUMN_RESPONSE_CODE = "response_code";
	
	/**
	 * To denote whether a request synced with a code
	 * has to be deleted from the queue
	 */
	public static final String COLUMN_DELETE_REQUEST = "delete_request";
	
	/**
	 * Creates the response code table.
	 */
	private static final String CREATE_TABLE = "create table " + TABLE_NAME 
		+ "(" + COLUMN_ID  + " integer primary key autoincrement, "
			+COLUMN_RESPONSE_CODE+" text, "+ COLUMN_DELETE_REQUEST + " boolean )";
	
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
		appLogging.log(ResponseCodeTable.class, Level.INFO,
				"Creating Response Code Table - " + CREATE_TABLE);
		// The "boolean" type gets numeric affinity in SQLite, so flags are stored as numbers;
		// canDelete treats any value above 0 as delete. response_code has no unique constraint, so
		// duplicates are possible.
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
