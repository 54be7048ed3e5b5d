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

public class DBLogger {

	private static final String TAG = "DBLogger";
	
	/**
	 * Fixed when DBLogger loads. AppLogging.setLogPath() must be called before any DBLogger method
	 * for the new directory to apply here.
	 */
	private static final String dbFilePath = AppLogging.getLogPath()+File.separator+"log.db";
	
	/**
	 * Every public method locks on the class, so inserts run one at a time, each with its own open
	 * and close.
	 */
	public static synchronized void logBatteryLevel(Context context) {
		ContentValues cv = getCommonContentValues(context);
		
		insertIntoTable(cv);
	}
	
	public static synchronized void logLocationRequest(Context context, String usedProviders) {
		ContentValues cv = getCommonContentValues(context);
		
		cv.put(LogTable.C_LOC_REQUEST, usedProviders);
		
		insertIntoTable(cv);
	}
	
	public static synchronized void logNetworkRequest(Context context, String requestType) {
		ContentValues cv = getCommonContentValues(context);
		
		cv.put(LogTable.C_NET_REQUEST, requestType);
		
		insertIntoTable(cv);
	}
	
	public static synchronized void logEvent(Context context, String event, String networkRequestType, String locationRequestType, String locationResult) {
		ContentValues cv = getCommonContentValues(context);
		
		if(event != null) {
			cv.put(LogTable.C_EVENT, event);
		}
		
		if(networkRequestType != null) {
			cv.put(LogTable.C_NET_REQUEST, networkRequestType);
		}
		
		if(locationRequestType != null) {
			cv.put(LogTable.C_LOC_REQUEST, locationRequestType);
		}
		
		if(locationResult != null) {
			cv.put(LogTable.C_LOC_RESULT, locationResult);
		}
		
		insertIntoTable(cv);
	}
	
	/**
	 * Battery level and both timestamps fill the NOT NULL columns. Battery is -1 when it cannot be
	 * read.
	 */
	private static ContentValues getCommonContentValues(Context context) {
		ContentValues cv = new ContentValues();
		
		cv.put(LogTable.C_BATTERY_LEVLE, getBatteryLevel(context));
		
		long time = System.currentTimeMillis();
		
		cv.put(LogTable.C_TIME_LONG, time);
		cv.put(LogTable.C_TIME_TEXT, String.valueOf(new Date(time)));
		
		return cv;
	}

	private static void insertIntoTable(ContentValues contentValues) {
		if(contentValues == null) {
			return;
		}
		
		SQLiteDatabase db = getWritableDatabase();
		if(db != null) {
			db.insert(LogTable.TABLE_NAME, null, contentValues);
			db.close();
		} else {
			Log.e(TAG, "unable to insert log in log database");
		}
	}

	private static SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase db = null;
		try {
			// OPEN_READWRITE fails when the file does not exist; the fallback then creates the
			// file and the table.
			db = SQLiteDatabase.openDatabase(dbFilePath, null, SQLiteDatabase.OPEN_READWRITE);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Error in opening database - "+e.getMessage());
			try {
				db = createDatabaseAndTable();
			} catch(Exception ex) {
				ex.printStackTrace();
				Log.e(TAG, "Error in opening database - "+ex.getMessage());
			}
		}
		return db;
	}

	private static SQLiteDatabase createDatabaseAndTable() {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFilePath, null);
		 
		// The statement has no IF NOT EXISTS. If the table already exists this throws, and
		// getWritableDatabase() returns null.
		db.execSQL(LogTable.CREATE_STATEMENT);

		return db;
	}
	
	private static int getBatteryLevel(Context context) {
		IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
	            // With a null receiver, registerReceiver returns the last sticky battery broadcast
	            // instead of registering anything.
	            Intent intent = context.getApplicationContext().registerReceiver(null, batteryLevelFilter);

	            int rawlevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

	            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

	            int level = -1;

	            // Example: level 45 and scale 50 give 45 * 100 / 50 = 90. Missing or invalid
	            // extras leave -1.
	            if (rawlevel >= 0 && scale > 0) {

	                level = rawlevel * 100 / scale;

	            }
	    return level;
	}

}
