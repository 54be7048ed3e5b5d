/*
 * Writes timestamped rows to a SQLite log table in a file under the app's log path. Each public
 * logger builds a row that always holds the time and battery level, adds its own text columns, and
 * hands it to insertIntoTable. insertIntoTable opens the database (creating it and its table when
 * opening fails), inserts, and closes it again for every row. The public methods are synchronized
 * on the class, so only one thread inserts at a time.
 */
package com.syrelio.logging.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.BatteryManager;
import android.util.Log;

import com.syrelio.logging.AppLogging;

import java.io.File;
import java.util.Date;

public class DBLogger
{
	private final static String TAG = "DBLogger";
	/**
	 * Built once, when the class is first loaded, from whatever AppLogging.getLogPath() returns at
	 * that moment.
	 */
	private final static String dbFilePath = AppLogging.getLogPath() + File.separator + "log.db";

	/**
	 * Only used as the fallback when opening an existing file fails; it creates the file and then
	 * the table.
	 */
	private static SQLiteDatabase createDatabaseAndTable()
	{
		SQLiteDatabase ret = SQLiteDatabase.openOrCreateDatabase( dbFilePath, null );
		ret.execSQL( LogTable.CREATE_STATEMENT );
		return ret;
	}

	/**
	 * Returns the charge as a whole percent, or -1 when the level or scale is missing or invalid.
	 */
	private static int getBatteryLevel( Context context )
	{
		int batteryLevel = -1;

		// Get the Intent that holds the battery details
		IntentFilter filter = new IntentFilter( Intent.ACTION_BATTERY_CHANGED );
		// A null receiver registers nothing; the call only returns the last battery-changed
		// broadcast.
		Intent batteryIntent = context.getApplicationContext().registerReceiver( null, filter );

		// Get the battery level from the Intent
		int level = batteryIntent.getIntExtra( BatteryManager.EXTRA_LEVEL, -1 );

		// Get the battery scale from the Intent
		int scale = batteryIntent.getIntExtra( BatteryManager.EXTRA_SCALE, -1 );

		// Compute the percentage only when both values are valid
		if ( level >= 0 && scale > 0 )
		{
			// Integer division, e.g. level 45 and scale 50 give 4500 / 50 = 90.
			batteryLevel = ( level * 100 ) / scale;
		}

		return batteryLevel;
	}

	/**
	 * Fills the three not-null columns, so every row carries the same time in both millisecond and
	 * Date.toString text form.
	 */
	private static ContentValues getCommonContentValues( Context context )
	{
		ContentValues ret = new ContentValues();
		long time = System.currentTimeMillis();
		int batteryLevel = getBatteryLevel( context );
		// A level of -1 is still stored, which keeps the not-null rule satisfied.
		ret.put( LogTable.C_BATTERY_LEVLE, batteryLevel );
		ret.put( LogTable.C_TIME_LONG, time );
		ret.put( LogTable.C_TIME_TEXT, String.valueOf( new Date( time ) ) );
		return ret;
	}

	/**
	 * Returns null when both the open and the create fail; callers must check for that.
	 */
	private static SQLiteDatabase getWritableDatabase()
	{
		SQLiteDatabase ret = null;
		try
		{
			ret = SQLiteDatabase.openDatabase( dbFilePath, null, SQLiteDatabase.OPEN_READWRITE );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			Log.e( TAG, "Error in opening database - " + e.getMessage() );

			try
			{
				ret = createDatabaseAndTable();
			}
			catch ( Exception ex )
			{
				ex.printStackTrace();
				Log.e( TAG, "Error in opening database - " + ex.getMessage() );
			}
		}

		return ret;
	}

	private static void insertIntoTable( ContentValues newRecord )
	{
		if ( newRecord != null )
		{
			SQLiteDatabase db = getWritableDatabase();
			if ( db != null )
			{
				db.insert( LogTable.TABLE_NAME, null, newRecord );
				// Closing after each insert means no handle is kept between log calls.
				db.close();
			}
			else
			{
				Log.e( TAG, "unable to insert log in log database" );
			}
		}
	}

	synchronized public static void logBatteryLevel( Context context )
	{
		insertIntoTable( getCommonContentValues( context ) );
	}

	/**
	 * Null arguments are skipped, so their columns stay NULL in the row.
	 */
	synchronized public static void logEvent( Context context, String event, String networkRequest, String locationRequest, String locationResult )
	{
		ContentValues contentValues = getCommonContentValues( context );
		if ( event != null )
		{
			contentValues.put( LogTable.C_EVENT, event );
		}
		if ( networkRequest != null )
		{
			contentValues.put( LogTable.C_NET_REQUEST, networkRequest );
		}
		if ( locationRequest != null )
		{
			contentValues.put( LogTable.C_LOC_REQUEST, locationRequest );
		}
		if ( locationResult != null )
		{
			contentValues.put( LogTable.C_LOC_RESULT, locationResult );
		}
		insertIntoTable( contentValues );
	}

	synchronized public static void logLocationRequest( Context context, String locationRequest )
	{
		ContentValues contentValues = getCommonContentValues( context );
		contentValues.put( LogTable.C_LOC_REQUEST, locationRequest );
		insertIntoTable( contentValues );
	}

	synchronized public static void logNetworkRequest( Context context, String networkRequest )
	{
		ContentValues contentValues = getCommonContentValues( context );
		contentValues.put( LogTable.C_NET_REQUEST, networkRequest );
		insertIntoTable( contentValues );
	}
}
