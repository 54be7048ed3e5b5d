package com.syrelio.cordova_plugin_logging.database;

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
 * Serves the "settings" and "logs_sync_status" tables of the encrypted database. Each operation
 * opens it with DatabaseHelper.ENCRYPTION_PASSWORD.
 */
public class AppContentProvider extends ContentProvider {

    // used for the UriMatcher
    private static final int SETTINGS = 1;
    private static final int LOGS_SYNC_STATUS = 2;

    private static final String AUTHORITY = "com.syrelio.erl.logging_plugin.lg_content_provider.AppContentProvider";
    private static final String BASE_PATH_SETTINGS = "settings";
    private static final String BASE_PATH_LOGS_SYNC_STATUS = "logs_sync_status";
    public static final Uri URI_SETTINGS = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH_SETTINGS);
    public static final Uri URI_LOGS_SYNC_STATUS = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH_LOGS_SYNC_STATUS);

    private static final String EXCEPTION_UNKNOWN_COLUMN = "Unknown Column";
    private static final String EXCEPTION_UNKNOWN_URI = "Unknown Uri";
    private static final String EXCEPTION_UNKNOWN_URI_TYPE = "Unknown Uri Type";

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    // SQLCipher : Database helper object
    private DatabaseHelper databaseHelper = null;

    // SQLCipher : SQLiteDatabase object
    private SQLiteDatabase sqliteDatabase = null;

    static
    {
        // Only the exact base paths match. A path with an appended row id gives NO_MATCH, and
        // every operation then throws IllegalArgumentException.
        uriMatcher.addURI(AUTHORITY, BASE_PATH_SETTINGS, SETTINGS);
        uriMatcher.addURI(AUTHORITY, BASE_PATH_LOGS_SYNC_STATUS, LOGS_SYNC_STATUS);
    }

    /**
     * All rows go in one transaction. If any insert returns a negative id, the throw skips
     * setTransactionSuccessful, so endTransaction rolls back every row and no change is notified.
     */
    private int bulkInsert(Uri uri, String tableName, ContentValues[] values, SQLiteDatabase database) {
        if(database == null) {
            throw new NullPointerException("SQLiteDatabase is required");
        }

        if(tableName == null) {
            throw new NullPointerException("Table name is required");
        }

        database.beginTransaction();

        try {
            // A null values array throws NullPointerException here. An empty array commits
            // nothing, still notifies, and returns 0.
            for (ContentValues value : values) {
                long id = database.insert(tableName, null, value);

                if(id < 0) {
                    throw new SQLException("Failed to insert data in " + uri);
                }
            }

            // SQLCipher : Database Exception here
            database.setTransactionSuccessful();
            getContext().getContentResolver().notifyChange(uri, null);
        } finally {
            // SQLCipher : Database Exception here
            database.endTransaction();
        }

        // This is the number of input rows, which equals the rows written because any failure
        // throws first.
        return values.length;
    }

    /**
     * A null projection means all columns and is not checked. Duplicate names collapse in the set,
     * so {"_id","_id"} passes.
     */
    private void checkColumns(int uriType, String[] projection) 
        throws IllegalArgumentException {
        String[] available = null;
        switch (uriType) {
            case SETTINGS:
                available = new String[] { "_id",
                    "setting", "value"};
                break;
            case LOGS_SYNC_STATUS:
                available = new String[] { "_id", "file_name"
                    , "creation_time", "last_modified_time"
                    , "sync_status"};
                break;
            default:
                throw new IllegalArgumentException(EXCEPTION_UNKNOWN_URI_TYPE);
        }
        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(available));
            // Check if all columns which are requested are available
            if (!availableColumns.containsAll(requestedColumns)) {
                throw new IllegalArgumentException(EXCEPTION_UNKNOWN_COLUMN);
            }
        }
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values){
        int count = 0;
        int uriType = uriMatcher.match(uri);
        // SQLCipher : Password to open database
        sqliteDatabase = databaseHelper.getWritableDatabase(DatabaseHelper.ENCRYPTION_PASSWORD);

        switch (uriType) {
            case SETTINGS:
                count = bulkInsert(uri, "settings", values, sqliteDatabase);
                break;
            case LOGS_SYNC_STATUS:
                count = bulkInsert(uri, "logs_sync_status", values, sqliteDatabase);
                break;
            default:
                throw new IllegalArgumentException(EXCEPTION_UNKNOWN_URI_TYPE);
        }

        return count;
    }

    /**
     * DELETE operation
     */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) throws IllegalArgumentException {
		int uriType = uriMatcher.match(uri);
		// SQLCipher : Database Object
        sqliteDatabase = databaseHelper.getWritableDatabase(DatabaseHelper.ENCRYPTION_PASSWORD);
        
		int rowsDeleted = 0;

		switch (uriType) {
			case SETTINGS:
				// A null selection deletes every row of the table.
				rowsDeleted = sqliteDatabase.delete("settings", selection, selectionArgs);
			break;
            case LOGS_SYNC_STATUS:
                rowsDeleted = sqliteDatabase.delete("logs_sync_status", selection, selectionArgs);
            break;
			default:
				throw new IllegalArgumentException(EXCEPTION_UNKNOWN_URI);
		}
        // Observers are notified even when zero rows changed.
        getContext().getContentResolver().notifyChange(uri, null);
		return rowsDeleted;
	}

	@Override
	public String getType(Uri uri) {
		// MIME types are not provided
		return null;
	}

	/**
	 * INSERT operation
	 * @param uri Uri (Used to identify Table)
	 * @param values ContentValues (Used to insert values similar to ContentValues)
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) throws IllegalArgumentException {
		// Id for inserted Row
		long id;

		int uriType = uriMatcher.match(uri);

        // Uri for the inserted Row
        Uri insertedRow =  null;
        // SQLCipher : Database Object
        sqliteDatabase = databaseHelper.getWritableDatabase(DatabaseHelper.ENCRYPTION_PASSWORD);

		switch (uriType) {
			case SETTINGS:
				id = sqliteDatabase.insert("settings", null, values);
				if(id != -1) {
				    // The returned Uri is the table's Uri with the row id: row id 7 gives
				    // ".../settings/7". It stays null when the insert fails (-1).
				    insertedRow = ContentUris.withAppendedId(uri, id);
                }
				break;
            case LOGS_SYNC_STATUS:
                id = sqliteDatabase.insert("logs_sync_status", null, values);
                if(id != -1) {
                    insertedRow = ContentUris.withAppendedId(uri, id);
                }
                break;
			default:
				throw new IllegalArgumentException(EXCEPTION_UNKNOWN_URI);
		}
		// Notification happens even when the insert failed.
		getContext().getContentResolver().notifyChange(uri, null);
		return insertedRow;
	}

    @Override
    public boolean onCreate() {
        // SQLCipher : Must be called before any database interaction
        SQLiteDatabase.loadLibs(getContext());
        databaseHelper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * Database Query operation
     *
     * @param uri Uri (Used to identify Table)
     * @param projection String Text (Used to filter columns)
     * @param selection String Text (Used to filter rows)
     * @param selectionArgs String Arguments (Used to filter rows)
     * @param sortOrder String Text (Used to describe ordering of result)
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) throws IllegalArgumentException {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        int uriType = uriMatcher.match(uri);
        switch (uriType) {
            case SETTINGS:
                // Columns are validated before the database is opened, so a bad projection fails
                // without touching it.
                checkColumns(uriType, projection);
                queryBuilder.setTables("settings");
                break;
            case LOGS_SYNC_STATUS:
                checkColumns(uriType, projection);
                queryBuilder.setTables("logs_sync_status");
                break;
            default:
                throw new IllegalArgumentException(EXCEPTION_UNKNOWN_URI);
        }
        // SQLCipher : Password to open database
        sqliteDatabase = databaseHelper.getWritableDatabase(DatabaseHelper.ENCRYPTION_PASSWORD);

        Cursor cursor = queryBuilder.query(sqliteDatabase, projection, selection, selectionArgs, null, null, sortOrder);
        // Ties the cursor to the URI, so the notifyChange calls in insert, update, delete and
        // bulkInsert reach its observers.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

	/**
	 * UPDATE operation
	 * @param uri Uri (Used to identify Table)
	 * @param values ContentValues (Used to update values similar to ContentValues)
     * @param selection String Text (Used to filter rows)
     * @param selectionArgs String Arguments (Used to filter rows)
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) throws IllegalArgumentException {
		int uriType = uriMatcher.match(uri);
		int rowsUpdated = 0;
        // SQLCipher : Password to open Database
        sqliteDatabase = databaseHelper.getWritableDatabase(DatabaseHelper.ENCRYPTION_PASSWORD);
        
		switch (uriType) {
			case SETTINGS:
				// A null selection updates every row.
				rowsUpdated = sqliteDatabase.update("settings", values, selection, selectionArgs);
				break;
            case LOGS_SYNC_STATUS:
                rowsUpdated = sqliteDatabase.update("logs_sync_status", values, selection, selectionArgs);
			break;
			default:
				throw new IllegalArgumentException(EXCEPTION_UNKNOWN_URI);
		}

        getContext().getContentResolver().notifyChange(uri, null);
		return rowsUpdated;
	}
}
