package com.syrelio.cordova_plugin_geolocation.database.settings;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.syrelio.cordova_plugin_geolocation.database.AppContentProvider;

/**
 * Holds no state; each call takes the context. A null context throws NullPointerException at
 * getContentResolver.
 */
public class SettingsDatabaseOperation
{

	/**
	 * <code><pre>
	 * METHOD: 				clearSettings
	 * PARAMS:				context - The application's environment
	 * DESCRIPTION:			Clears the settings group
	 * </pre></code>
	 * @throws NullPointerException if context is a null
	 */
	public int clearSettings(Context context) throws NullPointerException
	{
		// A null selection removes every setting.
		return context.getContentResolver().delete(AppContentProvider.SETTINGS_URI, null, null);
	}
	
	/**
	 * <code><pre>
	 * METHOD: 				deleteSetting
	 * PARAMS:				context - The application's environment
	 * 						setting - The setting
	 * DESCRIPTION:			Removes the setting and its value from the group
	 * </pre></code>
	 * @throws NullPointerException if context is a null
	 */
	public int deleteSetting(Context context, String setting) throws NullPointerException
	{
		String where = SettingsTable.COLUMN_SETTING + "=?";
		String[] whereArgs = new String[]{setting};
		return context.getContentResolver().delete(AppContentProvider.SETTINGS_URI, where, whereArgs);
	}

	/**
	 * <code><pre>
	 * METHOD: 				getSetting
	 * PARAMS:				context - The application's environment
	 * 						setting - The setting
	 * DESCRIPTION:			Retrieves the setting value from the group
	 * </pre></code>
	 * @throws NullPointerException if context is a null
	 */
	public String getSetting(Context context, String setting) throws NullPointerException
	{
		String value = null;
		String where = SettingsTable.COLUMN_SETTING + "=?";
		String[] whereArgs = new String[]{setting};
		// The setting column is not unique, so duplicates can exist. Ordering by id makes the
		// oldest row win.
		String orderBy = SettingsTable.COLUMN_ID + " ASC";
		Cursor cursor = context.getContentResolver().query(AppContentProvider.SETTINGS_URI, null, where, whereArgs, orderBy);
		if(cursor != null)
		{
			try
			{
				// With no matching row, value stays null.
				if(cursor.getCount()>0)
				{
					cursor.moveToFirst();
					value = cursor.getString(cursor.getColumnIndex(SettingsTable.COLUMN_VALUE));
					
					// A blank or whitespace-only value reads as missing; for example "  " gives
					// null. Other values are returned untrimmed.
					if( value != null && value.trim().equals("")==true )
						value = null;
				}
			}
			finally
			{
				cursor.close();
			}
		}
		
		return value;
	}
	
	/**
	 * <code><pre>
	 * METHOD: 				insertSetting
	 * PARAMS:				context - The application's environment
	 * 						setting - The setting
	 * 						value - The value
	 * DESCRIPTION:			Store a new setting and its value in the group
	 * </pre></code>
	 * @throws NullPointerException if context is a null
	 * @return uri of the inserted row
	 */
	public Uri insertSetting(Context context, String setting, String value) throws NullPointerException
	{
		ContentValues values = new ContentValues();
		values.put(SettingsTable.COLUMN_SETTING, setting);
		values.put(SettingsTable.COLUMN_VALUE, value);
		// Inserts unconditionally. Calling this for an existing setting adds a second row, which
		// getSetting ignores in favour of the older one.
		return context.getContentResolver().insert(AppContentProvider.SETTINGS_URI, values);
	}

	/**
	 * <code><pre>
	 * METHOD: 				insertSettings
	 * PARAMS:				context - The application's environment
	 * 						values - The settings and their values
	 * DESCRIPTION:			Store several settings and their values in the group
	 * </pre></code>
	 * @throws NullPointerException if context is a null
	 */
	public int insertSettings(Context context, ContentValues[] values) throws NullPointerException {
		return context.getContentResolver().bulkInsert(AppContentProvider.SETTINGS_URI, values);
	}
	
	/**
	 * <code><pre>
	 * METHOD: 				isSettingAvailable
	 * PARAMS:				context - The application's environment
	 * 						setting - The setting
	 * DESCRIPTION:			Verifies if the group contains the setting
	 * </pre></code>
	 * @throws NullPointerException if context is a null
	 */
	public boolean isSettingAvailable(Context context, String setting) throws NullPointerException
	{
		boolean available = false;
		String where = SettingsTable.COLUMN_SETTING + "=?";
		String[] whereArgs = new String[]{setting};
		Cursor cursor = context.getContentResolver().query(AppContentProvider.SETTINGS_URI, null, where, whereArgs, null);
		if(cursor != null)
		{
			try
			{
				// Any row counts, including one with a blank value, so this can be true while
				// getSetting returns null.
				if(cursor.getCount()>0)
					available = true;
			}
			finally
			{
				cursor.close();
			}
		}
		
		return available;
	}
	
	/**
	 * <code><pre>
	 * METHOD: 				updateSetting
	 * PARAMS:				context - The application's environment
	 * 						setting - The setting
	 * 						value - The new value
	 * DESCRIPTION:			Modify the setting's value in the group.
	 * </pre></code>
	 * @throws NullPointerException if context is a null
	 */
	public int updateSetting(Context context, String setting, String value) throws NullPointerException
	{
		String where = SettingsTable.COLUMN_SETTING + "=?";
		String[] whereArgs = new String[]{setting};
		ContentValues values = new ContentValues();
		values.put(SettingsTable.COLUMN_VALUE, value);
		// Updates every row with this setting, duplicates included. Returns the number of rows
		// changed.
		return context.getContentResolver().update(AppContentProvider.SETTINGS_URI, values, where, whereArgs);
	}
}
