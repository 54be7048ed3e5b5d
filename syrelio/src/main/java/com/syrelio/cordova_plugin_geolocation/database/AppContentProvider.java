/*
 * Exposes five tables of an SQLCipher-encrypted database through content URIs, one URI per table.
 * uriMatcher turns each URI into a code, and getTable accepts only the five codes and returns the
 * URI's last segment as the table name. Each operation opens the database through DatabaseHelper
 * with its password constant. Every write notifies observers of the URI it was given, and query
 * registers its cursor on that URI, so cursors hear of later writes. The system calls onCreate
 * before the other methods, and onCreate loads the native libraries and builds the helper they all
 * use.
 */
package com.syrelio.cordova_plugin_geolocation.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;

/**
 * This is Content Provider class. This helps to retrieve, insert and delete data
 * from the database of the geolocation plugin's five tables.
 */
public class AppContentProvider extends ContentProvider {

    //Content Provider Information
    private static final String AUTHORITY = "com.syrelio.erl.geolocation_plugin.lg_content_provider.AppContentProvider";
    /**
     * Each base path is also the name of its table.
     */
    private static final String BASE_PATH_SETTINGS = "settings";
    private static final String BASE_PATH_REQUEST_QUEUE = "request_queue";
    private static final String BASE_PATH_RESPONSE_CODE = "response_code";
    private static final String BASE_PATH_LOCATION = "location";
    private static final String BASE_PATH_TRACKING_SCHEDULE = "tracking_schedule";
    public static final Uri SETTINGS_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH_SETTINGS);
    public static final Uri REQUEST_QUEUE_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH_REQUEST_QUEUE);
    public static final Uri RESPONSE_CODE_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH_RESPONSE_CODE);
    public static final Uri LOCATION_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH_LOCATION);
    public static final Uri TRACKING_SCHEDULE_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH_TRACKING_SCHEDULE);
    /**
     * Match codes only need to differ from each other and from UriMatcher.NO_MATCH.
     */
    private static final int SETTINGS = 1;
    private static final int REQUEST_QUEUE = 2;
    private static final int RESPONSE_CODE = 3;
    private static final int LOCATION = 4;
    private static final int TRACKING_SCHEDULE = 5;
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Only the exact paths are added, so a URI with an extra segment such as .../location/5
        // gets NO_MATCH and getTable throws.
        uriMatcher.addURI(AUTHORITY, BASE_PATH_SETTINGS, SETTINGS);
        uriMatcher.addURI(AUTHORITY, BASE_PATH_REQUEST_QUEUE, REQUEST_QUEUE);
        uriMatcher.addURI(AUTHORITY, BASE_PATH_RESPONSE_CODE, RESPONSE_CODE);
        uriMatcher.addURI(AUTHORITY, BASE_PATH_LOCATION, LOCATION);
        uriMatcher.addURI(AUTHORITY, BASE_PATH_TRACKING_SCHEDULE, TRACKING_SCHEDULE);
    }

    //Database Variables
    private DatabaseHelper databaseHelper = null;

    //Exception Constants
    private static final String EXCEPTION_UNKNOWN_URI = "Unknown Uri";

    @Override
    public boolean onCreate() {
        // The SQLCipher native libraries must be loaded before the helper opens any database.
        SQLiteDatabase.loadLibs(getContext());
        databaseHelper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * The table a URI names; its base path is the table's name.
     */
    private String getTable(Uri uri) throws IllegalArgumentException {
        // A URI that matches none of the five codes falls to default and throws before the
        // database is touched.
        switch (uriMatcher.match(uri)) {
            case SETTINGS:
            case REQUEST_QUEUE:
            case RESPONSE_CODE:
            case LOCATION:
            case TRACKING_SCHEDULE:
                return uri.getLastPathSegment();
            default:
                throw new IllegalArgumentException(EXCEPTION_UNKNOWN_URI);
        }
    }

    /**
     * Inserts every row in one transaction; a failed row rolls all of them back.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] valuesArray) throws IllegalArgumentException, SQLException {
        String table = getTable(uri);
        SQLiteDatabase sqLiteDatabase = databaseHelper.getWritableDatabase(DatabaseHelper.ENCRYPTION_PASSWORD);
        sqLiteDatabase.beginTransaction();
        try {
            for (ContentValues contentValues : valuesArray) {
                // insert returns -1 on failure; throwing skips setTransactionSuccessful, so the
                // finally block rolls back the rows already inserted.
                if (sqLiteDatabase.insert(table, null, contentValues) < 0) {
                    throw new SQLException("Failed to insert data in " + uri);
                }
            }
            sqLiteDatabase.setTransactionSuccessful();
            // Observers are notified only after the whole batch succeeded. An empty array commits
            // nothing and still notifies.
            getContext().getContentResolver().notifyChange(uri, null);
        } finally {
            // endTransaction commits only when the transaction was marked successful; the finally
            // block ends it on every path, including a throw.
            sqLiteDatabase.endTransaction();
        }
        // This equals the rows inserted, because any failed row throws instead of returning.
        return valuesArray.length;
    }

    /**
     * Returns null for every URI, so resolver lookups get no MIME type.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Returns "table/rowId", whose last segment callers read as the new row's id; null when the
     * insert failed.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) throws IllegalArgumentException {
        String table = getTable(uri);
        long id = databaseHelper.getWritableDatabase(DatabaseHelper.ENCRYPTION_PASSWORD).insert(table, null, values);
        // Observers are notified even when the insert failed and id is -1.
        getContext().getContentResolver().notifyChange(uri, null);
        // For example, row 7 in location gives "location/7", a relative URI without the content
        // scheme.
        return id != -1 ? Uri.parse(table + "/" + id) : null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) throws IllegalArgumentException {
        String table = getTable(uri);
        // A null selection deletes every row of the table; observers are notified even when no row
        // was deleted.
        int rowsDeleted = databaseHelper.getWritableDatabase(DatabaseHelper.ENCRYPTION_PASSWORD).delete(table, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) throws IllegalArgumentException {
        String table = getTable(uri);
        // A null selection updates every row of the table.
        int rowsUpdated = databaseHelper.getWritableDatabase(DatabaseHelper.ENCRYPTION_PASSWORD).update(table, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }

    /**
     * The sort order may carry " limit N" after the ordering, as the callers put it there.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) throws IllegalArgumentException {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(getTable(uri));
        // No group-by or having clause is used; sortOrder goes in unchanged as the ORDER BY text.
        Cursor cursor = queryBuilder.query(databaseHelper.getWritableDatabase(DatabaseHelper.ENCRYPTION_PASSWORD),
                projection, selection, selectionArgs, null, null, sortOrder);
        // Writes call notifyChange on the same URI, so this cursor is told when its table changes.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }
}
