/*
 * ContentProvider over an encrypted SQLCipher database holding three tables: settings,
 * request_queue and response_code, each reached through its own content URI under one authority. A
 * UriMatcher turns the incoming URI into a table code. insert, bulkInsert, update, delete and
 * query each switch on that code, open the writable database through DatabaseHelper with a fixed
 * password, and run the operation on the matching table. Every write then notifies observers of
 * the URI, and query cursors listen on that same URI. onCreate must run first, because it loads
 * the SQLCipher native libraries and creates the helper every other method uses.
 */
package com.syrelio.cordova_plugin_background_sync.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import java.util.Arrays;
import java.util.HashSet;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;

/**
 * This is Content Provider class. This helps to retrieve, insert and delete data
 * from the database.
 */
public class AppContentProvider extends ContentProvider {

    //Content Provider Information
    private static final String AUTHORITY = "com.syrelio.erl.background_sync_plugin.lg_content_provider.AppContentProvider";
    /**
     * Each path is both the last URI segment and, in the switches below, the literal table name it
     * maps to.
     */
    private static final String BASE_PATH_SETTINGS = "settings";
    private static final String BASE_PATH_REQUEST_QUEUE = "request_queue";
    private static final String BASE_PATH_RESPONSE_CODE = "response_code";
    public static final Uri SETTINGS_URI = Uri.parse("content://" + AUTHORITY
            + "/" + BASE_PATH_SETTINGS);
    public static final Uri REQUEST_QUEUE_URI = Uri.parse("content://" + AUTHORITY
            + "/" + BASE_PATH_REQUEST_QUEUE);
    public static final Uri RESPONSE_CODE_URI = Uri.parse("content://" + AUTHORITY
            + "/" + BASE_PATH_RESPONSE_CODE);
    /**
     * Codes returned by uriMatcher; any other URI gets UriMatcher.NO_MATCH (-1) and reaches the
     * default branch that throws.
     */
    private static final int SETTINGS = 1;
    private static final int REQUEST_QUEUE = 2;
    private static final int RESPONSE_CODE = 3;
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Paths are registered without wildcards, so a URI with an appended id such as
        // .../settings/5 does not match and is rejected.
        uriMatcher.addURI(AUTHORITY, BASE_PATH_SETTINGS, SETTINGS);
        uriMatcher.addURI(AUTHORITY, BASE_PATH_REQUEST_QUEUE, REQUEST_QUEUE);
        uriMatcher.addURI(AUTHORITY, BASE_PATH_RESPONSE_CODE, RESPONSE_CODE);
    }


    //Database Variables
    private static final String DATABASE_PASSWORD = "<DATABASE_PASSWORD>";
    /**
     * Created in onCreate; sqliteDatabase is reassigned from the helper at the start of every
     * operation.
     */
    private DatabaseHelper databaseHelper = null;
    private SQLiteDatabase sqliteDatabase = null;

    //Exception Constants
    private static final String EXCEPTION_UNKNOWN_COLUMN = "Unknown Column";
    private static final String EXCEPTION_UNKNOWN_URI = "Unknown Uri";
    private static final String EXCEPTION_UNKNOWN_URI_TYPE = "Unknown Uri Type";



    @Override
    public boolean onCreate() {
        // The native libraries must be loaded before the helper or any SQLCipher database is used.
        SQLiteDatabase.loadLibs(getContext());
        databaseHelper = new DatabaseHelper(getContext());
        return true;
    }


    /**
     * Inserts all rows in one transaction. If any insert returns a negative id, the exception
     * skips setTransactionSuccessful and endTransaction rolls back every earlier row. For example,
     * with three rows where the second fails, no rows are kept and SQLException propagates. An
     * empty array commits nothing, still notifies, and returns 0.
     */
    private int bulkInsert(Uri uri, String table, ContentValues[] valuesArray, SQLiteDatabase sqLiteDatabase) throws SQLException {
        if (sqLiteDatabase == null) {
            throw new NullPointerException("SQLiteDatabase is required");
        }

        if (table == null) {
            throw new NullPointerException("Table name is required");
        }

        sqLiteDatabase.beginTransaction();
        try {
            for (ContentValues contentValues : valuesArray) {
                long rowID = sqLiteDatabase.insert(table, null, contentValues);
                if (rowID < 0) {
                    throw new SQLException("Failed to insert data in " + uri);
                }
            }

            sqLiteDatabase.setTransactionSuccessful();

            //Notify changes
            getContext().getContentResolver().notifyChange(uri, null);
        } finally {
            sqLiteDatabase.endTransaction();
        }
        // Reached only when every row went in, so the count equals the array length.
        return valuesArray.length;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] valuesArray) throws IllegalArgumentException, SQLException {
        int uriType = uriMatcher.match(uri);
        int count = 0;
        // The database is opened before the URI is checked, so an unknown URI still opens it
        // before the exception.
        sqliteDatabase = databaseHelper.getWritableDatabase(DATABASE_PASSWORD);
        switch (uriType) {

            case SETTINGS:
                count = bulkInsert(uri, "settings", valuesArray, sqliteDatabase);
                break;

            case REQUEST_QUEUE:
                count = bulkInsert(uri, "request_queue", valuesArray, sqliteDatabase);
                break;

            case RESPONSE_CODE:
                count = bulkInsert(uri, "response_code", valuesArray, sqliteDatabase);
                break;


            default:
                throw new IllegalArgumentException(EXCEPTION_UNKNOWN_URI_TYPE);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) throws IllegalArgumentException {
        int uriType = uriMatcher.match(uri);
        sqliteDatabase = databaseHelper.getWritableDatabase(DATABASE_PASSWORD);
        long id = 0;
        Uri returnUri = null;

        switch (uriType) {
            case SETTINGS:
                id = sqliteDatabase.insert("settings", null, values);
                // SQLite returns -1 on failure, which leaves returnUri null; otherwise an id of 7
                // gives .../settings/7. Observers are notified in both cases.
                if (id != -1)
                    returnUri = ContentUris.withAppendedId(uri, id);
                break;

            case REQUEST_QUEUE:
                id = sqliteDatabase.insert("request_queue", null, values);
                if (id != -1)
                    returnUri = ContentUris.withAppendedId(uri, id);
                break;

            case RESPONSE_CODE:
                id = sqliteDatabase.insert("response_code", null, values);
                if (id != -1)
                    returnUri = ContentUris.withAppendedId(uri, id);
                break;

            default:
                throw new IllegalArgumentException(EXCEPTION_UNKNOWN_URI);
        }

        getContext().getContentResolver().notifyChange(uri, null);

        return returnUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) throws IllegalArgumentException {
        int uriType = uriMatcher.match(uri);
        int rowsDeleted = 0;
        sqliteDatabase = databaseHelper.getWritableDatabase(DATABASE_PASSWORD);

        switch (uriType) {
            case SETTINGS:
                // A null selection passes no WHERE clause, so every row in the table is deleted.
                rowsDeleted = sqliteDatabase.delete("settings", selection, selectionArgs);
                break;

            case REQUEST_QUEUE:
                rowsDeleted = sqliteDatabase.delete("request_queue", selection, selectionArgs);
                break;

            case RESPONSE_CODE:
                rowsDeleted = sqliteDatabase.delete("response_code", selection, selectionArgs);
                break;

            default:
                throw new IllegalArgumentException(EXCEPTION_UNKNOWN_URI);
        }

        getContext().getContentResolver().notifyChange(uri, null);

        return rowsDeleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) throws IllegalArgumentException {
        int uriType = uriMatcher.match(uri);
        int rowsUpdated = 0;

        sqliteDatabase = databaseHelper.getWritableDatabase(DATABASE_PASSWORD);
        switch (uriType) {
            case SETTINGS:
                // As with delete, a null selection applies the values to every row of the table.
                rowsUpdated = sqliteDatabase.update("settings", values,
                        selection,
                        selectionArgs);
                break;

            case REQUEST_QUEUE:
                rowsUpdated = sqliteDatabase.update("request_queue", values,
                        selection,
                        selectionArgs);
                break;

            case RESPONSE_CODE:
                rowsUpdated = sqliteDatabase.update("response_code", values,
                        selection,
                        selectionArgs);
                break;
            default:
                throw new IllegalArgumentException(EXCEPTION_UNKNOWN_URI);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }

    /**
     * Checks a projection against a fixed column list for each table. A null projection passes and
     * means all columns. For example, {"_id","value"} on settings passes, while {"_id","other"}
     * throws Unknown Column. Duplicate names collapse in the set and do not matter.
     */
    private void checkColumns(int uriType, String[] projection) throws IllegalArgumentException {
        String[] available;
        switch (uriType) {
            case SETTINGS:
                available = new String[]{"_id", "setting",
                        "value"};
                break;
            case REQUEST_QUEUE:
                available = new String[]{"_id", "request_type",
                        "request_object", "request_time",
                        "request_url", "request_headers"};
                break;

            case RESPONSE_CODE:
                available = new String[]{"_id", "request_type",
                        "response_code", "delete_request",
                        "request_queue_id"};
                break;

            default:
                throw new IllegalArgumentException(EXCEPTION_UNKNOWN_URI_TYPE);
        }

        // Only names outside the table's list fail the check; the order and count of requested
        // columns are not checked.
        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(available));

            // Reject columns that the table doesn't have
            if (!availableColumns.containsAll(requestedColumns)) {
                throw new IllegalArgumentException(EXCEPTION_UNKNOWN_COLUMN);
            }
        }
    }


    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) throws IllegalArgumentException {

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        int uriType = uriMatcher.match(uri);
        Cursor cursor = null;

        switch (uriType) {
            case SETTINGS:
                // Columns are validated before the database is opened, so a bad projection or
                // unknown URI never touches it.
                checkColumns(uriType, projection);
                queryBuilder.setTables("settings");
                break;
            case REQUEST_QUEUE:
                checkColumns(uriType, projection);
                queryBuilder.setTables("request_queue");
                break;
            case RESPONSE_CODE:
                checkColumns(uriType, projection);
                queryBuilder.setTables("response_code");
                break;

            default:
                throw new IllegalArgumentException(EXCEPTION_UNKNOWN_URI);
        }

        sqliteDatabase = databaseHelper.getWritableDatabase(DATABASE_PASSWORD);
        // No grouping or having clause is used; selection, its arguments and sortOrder pass
        // straight through to SQLite.
        cursor = queryBuilder.query(sqliteDatabase, projection, selection,
                selectionArgs, null, null, sortOrder);

        // Ties the cursor to the same URI that the write methods notify, so anyone observing the
        // cursor learns of later changes to that table.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }
}
