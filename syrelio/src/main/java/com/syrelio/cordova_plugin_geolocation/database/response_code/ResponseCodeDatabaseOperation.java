package com.syrelio.cordova_plugin_geolocation.database.response_code;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.syrelio.cordova_plugin_geolocation.database.AppContentProvider;

/**
 * Decides from the stored response codes whether a synced request leaves the queue. Every method
 * treats a null context as a no-op result.
 */
public class ResponseCodeDatabaseOperation
{
	/**
	 * Holds the reference to the context object.
	 */
	private Context context;
	
	public ResponseCodeDatabaseOperation(Context context)
	{
		this.context = context;
	}
	
	/**
	 * @param responseCode - Response Code.
	 * checks whether the request can be deleted given the response code.
	 * true - if the request has to deleted.
	 * false - if it has to be synced again.
	 */
	public boolean canDelete(String responseCode)
	{
		// A missing context or code means keep the request and sync it again.
		if(context == null || responseCode == null)
			return false;
		
		Cursor cursor = context.getContentResolver().query(AppContentProvider.RESPONSE_CODE_URI,
				new String[]{ResponseCodeTable.COLUMN_DELETE_REQUEST}, 
				ResponseCodeTable.COLUMN_RESPONSE_CODE + "=?", new String[]{responseCode}, null);
		
		if(cursor != null)
		{
			try
			{
				// An unknown code also means keep it. When a code is stored more than once, only
				// the first returned row decides.
				if(cursor.moveToFirst())
					return cursor.getInt(cursor.getColumnIndex(ResponseCodeTable.COLUMN_DELETE_REQUEST)) > 0;
				else
					return false;
			}
			finally
			{
				cursor.close();
			}
		}
		else
			return false;
	}
	
	/**
	 * Clears the data
	 * @return   - The number of rows affected, or -1 if there is no context.
	 */
	public int clearData()
	{
		if(context != null)
		{
			// A null selection removes every response code row.
			return context.getContentResolver().delete(AppContentProvider.RESPONSE_CODE_URI, null, null);
		}
		
		return -1;
	}
	
	/**
	 * Inserts the values into the database.
	 */
	public int insertValues(ContentValues[] values)
	{
		if(context != null)
		{
			// Returns the count the provider reports inserted, or -1 below when there is no
			// context.
			return context.getContentResolver().bulkInsert(AppContentProvider.RESPONSE_CODE_URI, values);
		}
		return -1;
	}
}
