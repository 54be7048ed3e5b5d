package com.syrelio.cordova_plugin_geolocation.database.request_queue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.syrelio.cordova_plugin_geolocation.database.AppContentProvider;
import com.syrelio.cordova_plugin_geolocation.model.Request;
import com.syrelio.logging.AppLogging;

import java.util.ArrayList;

import org.apache.log4j.Level;

/**
 * Wraps request-queue reads and writes through the app content provider. The synchronized methods
 * only serialize calls made on the same instance.
 */
public class RequestQueueDatabaseOperation
{
	/**
	 * Holds the reference to the context object.
	 */
	private Context context;

	/**
	 * Logger instance.
	 */
	private AppLogging appLogging = AppLogging.getInstance();
	
	public RequestQueueDatabaseOperation(Context context)
	{
		this.context = context;
	}
	
	/**
	 * Deletes the record from the request queue database table.
	 * @param requestRowId - Id of the request queue row to be deleted.
	 * @return   - Number of rows affected.
	 */
	public synchronized int deleteRequest(int requestRowId)
	{
		// The id is passed as a bound selection argument. The result is 0 when no row has that id.
		return context.getContentResolver().delete(AppContentProvider.REQUEST_QUEUE_URI,
				RequestQueueTable.COLUMN_ID + "=?", new String[]{requestRowId + ""});
	}
	
	/**
	 * Obtains the requests from the request queue database table.
	 * @param limit - Number of requests to be returned.
	 * @param reverse - boolean to return reverse order of requests.
	 * @return   - List of requests, or null if the query failed.
	 */
	public synchronized ArrayList<Request> getRequests(int limit, boolean reverse)
	{
		appLogging.log(RequestQueueDatabaseOperation.class, Level.INFO,
				"Queue limit - " + limit + 
				":: descending - " + reverse );
		// This query call takes no separate limit, so the limit rides in the sort-order text. For
		// example, limit 10 gives "request_time limit 10", oldest first.
		String sortOrder = RequestQueueTable.COLUMN_REQUEST_TIME + " limit " + limit;
		
		if(reverse)
		{
			// Newest first. For example, limit 10 gives "request_time desc  limit 10".
			sortOrder = RequestQueueTable.COLUMN_REQUEST_TIME + " desc " + " limit " + limit;
		}
		
		// A null projection returns every column, which the getColumnIndex lookups below depend
		// on.
		Cursor cursor = context.getContentResolver().query(AppContentProvider.REQUEST_QUEUE_URI, 
				null, null, null, sortOrder);
		
		if(cursor != null)
		{
			try
			{
				ArrayList<Request> requestList = new ArrayList<Request>();
				if(cursor.moveToFirst())
				{
					do
					{
						Request request = new Request();
						request.setDbRowId(cursor.getInt(cursor.getColumnIndex(RequestQueueTable.COLUMN_ID)));
						request.setRequest(cursor.getString(cursor.getColumnIndex(RequestQueueTable.COLUMN_REQUEST_OBJECT)));
						request.setRequestTime(cursor.getLong(cursor.getColumnIndex(RequestQueueTable.COLUMN_REQUEST_TIME)));
						request.setSyncStatus(cursor.getInt(cursor.getColumnIndex(RequestQueueTable.COLUMN_SYNC_STATUS)));
						requestList.add(request);
					}
					while(cursor.moveToNext());
				}
				// An empty table yields an empty list. Null is returned only when no cursor came
				// back.
				return requestList;
			}
			finally
			{
				cursor.close();
			}
		}
		return null;
	}
	
	/**
	 * Insert a request into the request table.
	 * @param requestObject - Request object.
	 * @param requestTime - Time of the request.
	 * @param syncStatus - Sync status of the request.
	 * @return   - Id of the inserted row, or -1 on failure.
	 */
	public synchronized int insertRequest(String requestObject, long requestTime, int syncStatus)
	{
		ContentValues values = new ContentValues();
		values.put(RequestQueueTable.COLUMN_REQUEST_OBJECT, requestObject);
		values.put(RequestQueueTable.COLUMN_REQUEST_TIME, requestTime);
		values.put(RequestQueueTable.COLUMN_SYNC_STATUS, syncStatus);
        Uri uri = context.getContentResolver().insert(AppContentProvider.REQUEST_QUEUE_URI, values);
        // The inserted row's uri ends in its id. Integer.parseInt throws if that segment is not
        // numeric.
        if(uri != null && uri.getLastPathSegment() != null)
        	return Integer.parseInt(uri.getLastPathSegment());
        else
        	return -1;
	}
}
