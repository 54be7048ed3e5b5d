/*
 * Thin wrappers over ContentResolver calls on AppContentProvider.URI_SETTINGS. Each call finds
 * rows by binding the setting name to a "setting=?" selection. The class keeps no state, so each
 * method works only through the Context passed in.
 */
package com.syrelio.cordova_plugin_logging.database.settings;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.syrelio.cordova_plugin_logging.database.AppContentProvider;

public class SettingsDatabaseOperation {

    /**
     * A null selection matches every row, so this deletes the whole settings table and returns the
     * number of rows removed.
     */
    public int clearSettings(Context context) throws NullPointerException {

        return context.getContentResolver().delete(AppContentProvider.URI_SETTINGS, null, null);
    }

    /**
     * Removes every row whose setting name matches, including duplicates, and returns the count; 0
     * means the key was absent.
     */
    public int deleteSetting(Context context, String setting) throws NullPointerException {
        String[] selectionArgs = new String[] { setting };

        return context.getContentResolver().delete(AppContentProvider.URI_SETTINGS, SettingsTable.COLUMN_SETTING + "=?", selectionArgs);
    }

    /**
     * Sorting by _id ascending means that when several rows share a key, the value from the oldest
     * row is returned. The result is null when there is no cursor, no matching row, or only a
     * blank value.
     */
    public String getSetting(Context context, String setting) throws NullPointerException {
        String value = null;
        String[] selectionArgs = new String[] { setting };

        Cursor cursor = context.getContentResolver().query(AppContentProvider.URI_SETTINGS, null, SettingsTable.COLUMN_SETTING + "=?", selectionArgs, SettingsTable.COLUMN_ID + " ASC");

        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    value = cursor.getString(cursor.getColumnIndex(SettingsTable.COLUMN_VALUE));

                    // For example, a stored "   " comes back as null, the same as a missing key.
                    if (value != null && value.trim().equals("")) {
                        value = null;
                    }
                }
            } finally {
                // The cursor is closed in finally, so it is released even if reading the column
                // throws.
                cursor.close();
            }
        }

        return value;
    }

    /**
     * Inserts without checking for an existing row, so calling it twice adds duplicate keys.
     * SettingsSharedPreferences checks isSettingAvailable first to avoid this.
     */
    public Uri insertSetting(Context context, String setting, String value) throws NullPointerException {
        ContentValues settingsContentValues = new ContentValues();
        settingsContentValues.put(SettingsTable.COLUMN_SETTING, setting);
        settingsContentValues.put(SettingsTable.COLUMN_VALUE, value);

        Uri insertUri = context.getContentResolver().insert(AppContentProvider.URI_SETTINGS, settingsContentValues);

        return insertUri;
    }

    /**
     * Returns the number of rows the provider reports as inserted from the array.
     */
    public int insertSettings(Context context, ContentValues[] settingsContentValuesArray) throws NullPointerException {

        return context.getContentResolver().bulkInsert(AppContentProvider.URI_SETTINGS, settingsContentValuesArray);
    }

    /**
     * True when at least one row has this setting name, whatever its value, including a blank one.
     */
    public boolean isSettingAvailable(Context context, String setting) throws NullPointerException {
        boolean isSettingAvailable = false;
        String[] selectionArgs = new String[] { setting };

        Cursor cursor = context.getContentResolver().query(AppContentProvider.URI_SETTINGS, null, SettingsTable.COLUMN_SETTING + "=?", selectionArgs, null);

        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    isSettingAvailable = true;
                }
            } finally {
                cursor.close();
            }
        }

        return isSettingAvailable;
    }

    /**
     * Changes the value on every row with this key and returns how many rows were updated; 0 means
     * none existed.
     */
    public int updateSetting(Context context, String setting, String value) throws NullPointerException {

        String[] selectionArgs = new String[] { setting };

        ContentValues settingsContentValues = new ContentValues();
        settingsContentValues.put(SettingsTable.COLUMN_VALUE, value);

        return context.getContentResolver().update(AppContentProvider.URI_SETTINGS, settingsContentValues, SettingsTable.COLUMN_SETTING + "=?", selectionArgs);
    }

}
