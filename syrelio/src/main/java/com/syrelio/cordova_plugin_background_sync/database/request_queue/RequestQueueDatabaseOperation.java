/*
 * Stores queued requests in the request queue table through the app content provider and reads
 * them back as RequestQueue objects. There are two insert paths: one saves a URL and headers with
 * the body, and the other saves a request type with no URL. getRequests splits rows on whether the
 * URL column is null. Reads go through populateRequestQueue, which maps each cursor row and closes
 * the cursor, and deleteRequest removes a row by the id the inserts return. Every public method is
 * synchronized on the instance, so calls through one instance run one at a time.
 */
package com.syrelio.cordova_plugin_background_sync.database.request_queue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.syrelio.cordova_plugin_background_sync.database.AppContentProvider;
import com.syrelio.cordova_plugin_background_sync.model.RequestQueue;
import com.syrelio.logging.AppLogging;

import java.util.ArrayList;

import org.apache.log4j.Level;

public class RequestQueueDatabaseOperation {

    /**
     * Context whose content resolver carries every query, insert and delete made here.
     */
    private Context context;
    private AppLogging appLogging = AppLogging.getInstance();

    public RequestQueueDatabaseOperation(Context context) {
        this.context = context;
    }

    /**
     * Copies every cursor row into a new list, reading each column by its name, and closes the
     * cursor in the finally block whatever happens. It returns null rather than an empty list when
     * the cursor is null or has no rows, so callers must check for null.
     */
    private synchronized ArrayList<RequestQueue> populateRequestQueue(final Cursor requestQueueCursor) {
        if (requestQueueCursor != null) {
            try {
                if (requestQueueCursor.getCount() > 0) {
                    final ArrayList<RequestQueue> requestQueueList = new ArrayList<>();
                    if (requestQueueCursor.moveToFirst()) {
                        do {
                            final RequestQueue requestQueue = new RequestQueue();
                            requestQueue.setDbRowId(requestQueueCursor.getInt(requestQueueCursor.getColumnIndex(RequestQueueTable.COLUMN_ID)));
                            requestQueue.setRequestType(requestQueueCursor.getString(requestQueueCursor.getColumnIndex(RequestQueueTable.COLUMN_REQUEST_TYPE)));
                            requestQueue.setRequest(requestQueueCursor.getString(requestQueueCursor.getColumnIndex(RequestQueueTable.COLUMN_REQUEST_OBJECT)));
                            requestQueue.setRequestTime(requestQueueCursor.getLong(requestQueueCursor.getColumnIndex(RequestQueueTable.COLUMN_REQUEST_TIME)));
                            requestQueue.setRequestUrl(requestQueueCursor.getString(requestQueueCursor.getColumnIndex(RequestQueueTable.COLUMN_REQUEST_URL)));
                            requestQueue.setRequestHeaders(requestQueueCursor.getString(requestQueueCursor.getColumnIndex(RequestQueueTable.COLUMN_REQUEST_HEADERS)));
                            requestQueueList.add(requestQueue);
                        } while (requestQueueCursor.moveToNext());
                        return requestQueueList;
                    }
                }
            } finally {
                requestQueueCursor.close();
            }
        }
        return null;
    }

    /**
     * Deletes the row whose _id equals id and returns the resolver's count of deleted rows, which
     * is 0 when no row matched.
     */
    public synchronized int deleteRequest(int id) {
        return context.getContentResolver().delete(AppContentProvider.REQUEST_QUEUE_URI,
                RequestQueueTable.COLUMN_ID + "=?", new String[]{id + ""});
    }

    /**
     * forStream picks the selection: true selects rows that have a request URL, and false selects
     * rows without one.
     */
    public synchronized ArrayList<RequestQueue> getRequests(final int limit, boolean forStream) {
        appLogging.log(RequestQueueDatabaseOperation.class, Level.INFO, "Queue limit - " + limit);
        String selection;
        if (forStream) {
            selection = RequestQueueTable.COLUMN_REQUEST_URL + " is not null";
        } else {
            selection = RequestQueueTable.COLUMN_REQUEST_URL + " is null";
        }
        // The limit is appended to the sort order, so rows come back oldest request time first and
        // at most limit of them. For a limit of 5 the clause reads "request_time limit 5".
        final Cursor requestQueueCursor = context.getContentResolver().query(AppContentProvider.REQUEST_QUEUE_URI,
                null,
                selection,
                null,
                RequestQueueTable.COLUMN_REQUEST_TIME + " limit " + limit);
        return populateRequestQueue(requestQueueCursor);
    }

    /**
     * Saves body, time, URL and headers but puts no request type, so that column is left NULL. A
     * non-null requestUrl makes the row show up only when getRequests is called with forStream
     * true.
     */
    public synchronized int insertRequest(String request, long incompleteRequestTime, String requestUrl, String requestHeader) {
        int rowId = -1;

        final ContentValues queueValues = new ContentValues();
        queueValues.put(RequestQueueTable.COLUMN_REQUEST_OBJECT, request);
        queueValues.put(RequestQueueTable.COLUMN_REQUEST_TIME, incompleteRequestTime);
        queueValues.put(RequestQueueTable.COLUMN_REQUEST_URL, requestUrl);
        queueValues.put(RequestQueueTable.COLUMN_REQUEST_HEADERS, requestHeader);

        // Insert the new row, will return the row number if
        // successful.
        final Uri newUri = context.getContentResolver().insert(AppContentProvider.REQUEST_QUEUE_URI, queueValues);

        // The provider's URI ends with the new row id, so a last segment of 12 returns 12. When
        // the insert gives back no URI, the method returns -1.
        if (newUri != null && newUri.getLastPathSegment() != null) {
            rowId = Integer.parseInt(newUri.getLastPathSegment());
        }
        return rowId;
    }

    /**
     * Saves a typed request without a URL, so getRequests returns it only when forStream is false.
     */
    public synchronized int insertRequest(String request, final String requestType, final long incompleteRequestTime) {
        int rowId = -1;

        final ContentValues queueValues = new ContentValues();
        queueValues.put(RequestQueueTable.COLUMN_REQUEST_OBJECT, request);
        queueValues.put(RequestQueueTable.COLUMN_REQUEST_TYPE, requestType);
        queueValues.put(RequestQueueTable.COLUMN_REQUEST_TIME, incompleteRequestTime);

        // Insert the new row, will return the row number if
        // successful.
        final Uri newUri = context.getContentResolver().insert(AppContentProvider.REQUEST_QUEUE_URI,
                queueValues);
        if (newUri != null && newUri.getLastPathSegment() != null) {
            rowId = Integer.parseInt(newUri.getLastPathSegment());
        }
        return rowId;
    }
}
