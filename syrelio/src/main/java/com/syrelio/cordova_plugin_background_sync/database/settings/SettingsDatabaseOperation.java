/*
 * Reads and writes key/value rows in the settings table through the app content provider, with
 * each row keyed by a setting name. Every method takes the Context as an argument on each call
 * instead of holding one. Lookups, updates and deletes match the setting column with a bound
 * argument. Updates change only the value column, so a row's name stays fixed.
 */
package com.syrelio.cordova_plugin_background_sync.database.settings;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.syrelio.cordova_plugin_background_sync.database.AppContentProvider;

public class SettingsDatabaseOperation {

    /**
     * Deletes every row whose name equals setting and returns the number removed, or 0 when none
     * matched.
     */
    public int deleteSetting(Context context, String setting) throws NullPointerException {
        String[] arguments = {setting};
        int deleteResultCount = context.getContentResolver().delete(AppContentProvider.SETTINGS_URI, SettingsTable.COLUMN_SETTING + "=?",
                arguments);
        return deleteResultCount;
    }

    /**
     * Orders matches by _id ascending and reads only the first, so when duplicate names exist the
     * oldest row wins.
     */
    public String getSetting(Context context, String setting) throws NullPointerException {
        String settingValue = null;
        String[] arguments = {setting};
        final Cursor settingsCursor = context.getContentResolver().query(AppContentProvider.SETTINGS_URI, null, SettingsTable.COLUMN_SETTING + "=?", arguments, SettingsTable.COLUMN_ID + " ASC");
        if (settingsCursor != null) {
            try {
                if (settingsCursor.getCount() > 0) {
                    settingsCursor.moveToFirst();
                    settingValue = settingsCursor.getString(settingsCursor.getColumnIndex(SettingsTable.COLUMN_VALUE));
                    // A value that is empty after trimming is reported as null, the same as a
                    // missing setting. Other values come back untrimmed, so "  " gives null while
                    // " x " gives " x ".
                    if (settingValue != null && settingValue.trim().equals("")) {
                        settingValue = null;
                    }
                }
            } finally {
                settingsCursor.close();
            }
        }
        return settingValue;
    }

    /**
     * Inserts without checking for an existing row, so calling it twice with one name creates
     * duplicates. isSettingAvailable lets callers choose updateSetting instead.
     */
    public Uri insertSetting(Context context, String setting, String value) throws NullPointerException {
        final ContentValues settingValue = new ContentValues();
        settingValue.put(SettingsTable.COLUMN_SETTING, setting);
        settingValue.put(SettingsTable.COLUMN_VALUE, value);
        return context.getContentResolver().insert(AppContentProvider.SETTINGS_URI, settingValue);
    }

    /**
     * Adds all rows in one bulkInsert call and returns the provider's count of inserted rows.
     */
    public int insertSettings(Context context, ContentValues[] settings) throws NullPointerException {
        return context.getContentResolver().bulkInsert(AppContentProvider.SETTINGS_URI, settings);
    }

    /**
     * True when at least one row has this name, even if its value is blank. It can therefore be
     * true while getSetting returns null.
     */
    public boolean isSettingAvailable(Context context, String setting) throws NullPointerException {
        boolean isAvailable = false;
        String[] arguments = {setting};
        final Cursor settingsCursor = context.getContentResolver().query(AppContentProvider.SETTINGS_URI, null, SettingsTable.COLUMN_SETTING + "=?", arguments, null);
        if (settingsCursor != null) {
            try {
                if (settingsCursor.getCount() > 0) {
                    isAvailable = true;
                }
            } finally {
                settingsCursor.close();
            }
        }
        return isAvailable;
    }

    /**
     * Sets the value on every row with this name and returns the number changed, which is 0 when
     * the setting does not exist.
     */
    public int updateSetting(Context context, String setting, String value) throws NullPointerException {
        int updateResultCount = -1;
        String[] arguments = {setting};
        final ContentValues settingValue = new ContentValues();
        settingValue.put(SettingsTable.COLUMN_VALUE, value);
        updateResultCount = context.getContentResolver().update(AppContentProvider.SETTINGS_URI, settingValue, SettingsTable.COLUMN_SETTING + "=?", arguments);
        return updateResultCount;
    }
}
