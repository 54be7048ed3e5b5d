/*
 * Reads and maintains response code rules that say whether a queued request may be deleted after a
 * given response code, going through the app content provider. A rule matches either one queued
 * row by its queue id or a whole request type, and the two canDelete overloads check these cases
 * separately. The other methods clear rules, drop the rules of one queue row, and bulk insert new
 * ones. When the context is null, each method returns false or -1 instead of calling the resolver.
 */
package com.syrelio.cordova_plugin_background_sync.database.response_code;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.syrelio.cordova_plugin_background_sync.database.AppContentProvider;

public class ResponseCodeDatabaseOperation {

    private Context context;

    public ResponseCodeDatabaseOperation(Context context) {
        this.context = context;
    }

    /**
     * Looks up the delete flag for this queue row and response code. The result is true only when
     * the first matching row holds a flag above 0. No match, a null cursor, a null context or an
     * id of 0 or less all give false.
     */
    public boolean canDelete(int requestQueueId, String responseCode) {
        if (context != null && requestQueueId > 0) {
            final Cursor responseCodeCursor = context.getContentResolver().query(AppContentProvider.RESPONSE_CODE_URI,
                    new String[]{ResponseCodeTable.COLUMN_DELETE_REQUEST},
                    ResponseCodeTable.REQUEST_QUEUE_ID + "=? and " + ResponseCodeTable.COLUMN_RESPONSE_CODE + "=?",
                    new String[]{String.valueOf(requestQueueId), responseCode},
                    null);
            // try/finally closes the cursor even if reading the column throws.
            if (responseCodeCursor != null) {
                try {
                    if (responseCodeCursor.getCount() > 0 && responseCodeCursor.moveToFirst()) {
                        return responseCodeCursor.getInt(responseCodeCursor.getColumnIndex(ResponseCodeTable.COLUMN_DELETE_REQUEST)) > 0;
                    }
                } finally {
                    responseCodeCursor.close();
                }
            }
        }
        return false;
    }

    /**
     * Same lookup keyed by request type instead of queue id, so one rule covers every request of
     * that type.
     */
    public boolean canDelete(String requestType, String responseCode) {
        if (context != null && requestType != null) {
            final Cursor responseCodeCursor = context.getContentResolver().query(AppContentProvider.RESPONSE_CODE_URI,
                    new String[]{ResponseCodeTable.COLUMN_DELETE_REQUEST},
                    ResponseCodeTable.COLUMN_REQUEST_TYPE + "=? and " + ResponseCodeTable.COLUMN_RESPONSE_CODE + "=?",
                    new String[]{requestType, responseCode},
                    null);
            if (responseCodeCursor != null) {
                try {
                    if (responseCodeCursor.getCount() > 0 && responseCodeCursor.moveToFirst()) {
                        return responseCodeCursor.getInt(responseCodeCursor.getColumnIndex(ResponseCodeTable.COLUMN_DELETE_REQUEST)) > 0;
                    }
                } finally {
                    responseCodeCursor.close();
                }
            }
        }
        return false;
    }

    /**
     * With clearAll true, removes every rule. Returns the resolver's delete count, or -1 when
     * there is no context.
     */
    public int clearData(boolean clearAll) {
        if (context != null) {
            int deleteCount;
            if (clearAll) {
                deleteCount = context.getContentResolver().delete(AppContentProvider.RESPONSE_CODE_URI, null, null);
            } else {
                deleteCount = context.getContentResolver().delete(AppContentProvider.RESPONSE_CODE_URI, ResponseCodeTable.REQUEST_QUEUE_ID + "=?", new String[]{String.valueOf("")});
            }
            return deleteCount;
        }
        return -1;
    }

    /**
     * Removes the rules tied to one queue row. Ids of 0 or less return -1 without deleting
     * anything.
     */
    public int delete(int queueId) {
        if (context != null && queueId > 0) {
            return context.getContentResolver().delete(AppContentProvider.RESPONSE_CODE_URI, ResponseCodeTable.REQUEST_QUEUE_ID + "=?", new String[]{String.valueOf(queueId)});
        }
        return -1;
    }

    /**
     * Inserts all values in one bulkInsert call and returns the provider's count of inserted rows.
     */
    public int insertValues(ContentValues[] values) {
        if (context != null)
            return context.getContentResolver().bulkInsert(AppContentProvider.RESPONSE_CODE_URI, values);
        return -1;
    }
}
