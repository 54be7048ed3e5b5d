package com.syrelio.cordova_plugin_geolocation.database.settings;

import android.content.Context;
import android.net.Uri;

import com.syrelio.logging.AppLogging;

/**
 * SharedPreferences-style typed access over the settings table. Every value is stored as text and
 * parsed back on read.
 */
public class SettingsSharedPreferences
{
	/**
	 * Value stored in database for Boolean true, of type String.
	 */
	private static final String SETTINGS_BOOLEAN_VALUE_TRUE = "true";
	
	/**
	 * Value stored in database for Boolean false, of type String.
	 */
	private static final String SETTINGS_BOOLEAN_VALUE_FALSE = "false";
	
	
	/**
	 * Holds the reference to the context object.
	 */
	private Context context;
	
	/**
	 * Logger instance.
	 */
	private AppLogging appLogging = AppLogging.getInstance();
	
	public SettingsSharedPreferences(Context context)
	{
		this.context = context;
	}
	
	/**
	 * <code><pre>
	 * METHOD: 				getValue
	 * PARAMS:				key - the name that references the value
	 * DESCRIPTION:			Returns the trimmed value identified by the key,
	 * 							or null if it is missing or blank.
	 * </pre></code>
	 */
	private String getValue(String key)
	{
		// getSetting already turns blanks into null but does not trim. This trims, so " 42 "
		// becomes "42" and the number parsers accept it.
		String value = new SettingsDatabaseOperation().getSetting(context, key);
		if(value == null || value.trim().equals(""))
		{
			value = null;
		}
		else
		{
			value = value.trim();
		}
		return value;
	}
	
	/**
	 * Updates the setting if it exists, otherwise inserts it.
	 * @return the number of updated rows, the id of the inserted row, or -1 on failure
	 */
	private int putValue(String key, String value)
	{
		// The result mixes meanings: an update count for an existing key, a row id for a new one,
		// or -1.
		int id = -1;
		SettingsDatabaseOperation operation = new SettingsDatabaseOperation();
		// Updating an existing key keeps one row per key. Only an unseen key gets a new row.
		if(operation.isSettingAvailable(context, key))
		{
			id = operation.updateSetting(context, key, value);
		}
		else
		{
			Uri uri = operation.insertSetting(context, key, value);
			// Integer.parseInt throws if the uri's last segment is not numeric.
			if(uri != null && uri.getLastPathSegment() != null)
				id = Integer.parseInt(uri.getLastPathSegment());
		}
		
		return id;
	}
	

	/**
	 * <code><pre>
	 * METHOD: 				contains
	 * PARAMS:				key - the name that references the value
	 * DESCRIPTION:			Checks if there is preference with the given name in the store
	 * </pre></code>
	 */
	public boolean contains(String key)
	{
		return new SettingsDatabaseOperation().isSettingAvailable(context, key);
	}

	/**
	 * <code><pre>
	 * METHOD: 				getBoolean
	 * PARAMS:				key - the name that references the value
	 * 						defValue - the value to return if this preference does not exist
	 * DESCRIPTION:			Retrieves a boolean value identified by the given key
	 * </pre></code>
	 */
	public boolean getBoolean(String key, boolean defValue)
	{
		boolean value = defValue;
		String temp = getValue(key);
		if( temp != null )
		{
			// Only exact lowercase "true" or "false" match. "TRUE" or "1" fall back to defValue.
			if( temp.equals(SettingsSharedPreferences.SETTINGS_BOOLEAN_VALUE_TRUE) )
				value = true;
			else if( temp.equals(SettingsSharedPreferences.SETTINGS_BOOLEAN_VALUE_FALSE) )
				value = false;
		}
		
		return value;
	}

	/**
	 * <code><pre>
	 * METHOD: 				getDouble
	 * PARAMS:				key - the name that references the value
	 * 						defValue - the value to return if this preference does not exist
	 * DESCRIPTION:			Retrieves a double value identified by the given key
	 * </pre></code>
	 */
	public double getDouble(String key, double defValue)
	{
		double value = defValue;
		String str = getValue(key);
		if( str != null )
		{
			try
			{
				// Unparseable text such as "abc" is logged, and defValue is returned.
				value = Double.parseDouble(str);
			}
			catch(Exception e)
			{
				appLogging.log(SettingsSharedPreferences.class, e);
			}
		}
		
		return value;
	}

	/**
	 * <code><pre>
	 * METHOD: 				getFloat
	 * PARAMS:				key - the name that references the value
	 * 						defValue - the value to return if this preference does not exist
	 * DESCRIPTION:			Retrieves a float value identified by the given key
	 * </pre></code>
	 */
	public float getFloat(String key, float defValue)
	{
		float value = defValue;
		String str = getValue(key);
		if( str != null )
		{
			try
			{
				value = Float.parseFloat(str);
			}
			catch(Exception e)
			{
				appLogging.log(SettingsSharedPreferences.class, e);
			}
		}

		return value;
	}

	/**
	 * <code><pre>
	 * METHOD: 				getInt
	 * PARAMS:				key - the name that references the value
	 * 						defValue - the value to return if this preference does not exist
	 * DESCRIPTION:			Retrieves an int value identified by the given key
	 * </pre></code>
	 */
	public int getInt(String key, int defValue)
	{
		int value = defValue;
		String str = getValue(key);
		if( str != null )
		{
			try
			{
				// "3.5", or a number outside int range, fails here and returns defValue.
				value = Integer.parseInt(str);
			}
			catch(Exception e)
			{
				appLogging.log(SettingsSharedPreferences.class, e);
			}
		}

		return value;
	}

	/**
	 * <code><pre>
	 * METHOD: 				getLong
	 * PARAMS:				key - the name that references the value
	 * 						defValue - the value to return if this preference does not exist
	 * DESCRIPTION:			Retrieves a long value identified by the given key
	 * </pre></code>
	 */
	public long getLong(String key, long defValue)
	{
		long value = defValue;
		String str = getValue(key);
		if( str != null )
		{
			try
			{
				// Text outside long range, or with a fraction, returns defValue.
				value = Long.parseLong(str);
			}
			catch(Exception e)
			{
				appLogging.log(SettingsSharedPreferences.class, e);
			}
		}

		return value;
	}

	/**
	 * <code><pre>
	 * METHOD: 				getString
	 * PARAMS:				key - the name that references the value
	 * 						defValue - the value to return if this preference does not exist
	 * DESCRIPTION:			Retrieves a string value identified by the given key
	 * </pre></code>
	 */
	public String getString(String key, String defValue)
	{
		String str = getValue(key);
		// A blank stored string also yields defValue, not the blank.
		if( str==null )
			str = defValue;

		return str;
	}

	/**
	 * <code><pre>
	 * METHOD: 				putBoolean
	 * PARAMS:				key - the name that references the value
	 * 						value - the Boolean to set
	 * DESCRIPTION:			Stores a boolean value in the settings.
	 * </pre></code>
	 */
	public int putBoolean(String key, boolean value)
	{
		// Written as the same strings getBoolean compares against, so the value round-trips.
		String setting = SETTINGS_BOOLEAN_VALUE_FALSE;
		if( value )
		{
			setting = SETTINGS_BOOLEAN_VALUE_TRUE;
		}
		
		return putValue(key, setting);
	}

	/**
	 * <code><pre>
	 * METHOD: 				putDouble
	 * PARAMS:				key - the name that references the value
	 * 						value - the double to set
	 * DESCRIPTION:			Stores a double value in the settings.
	 * </pre></code>
	 */
	public int putDouble(String key, double value)
	{
		// Double.parseDouble reads String.valueOf output back exactly; for example 0.1 gives
		// "0.1".
		return putValue(key, String.valueOf(value));
	}

	/**
	 * <code><pre>
	 * METHOD: 				putFloat
	 * PARAMS:				key - the name that references the value
	 * 						value - the float to set
	 * DESCRIPTION:			Stores a float value in the settings.
	 * </pre></code>
	 */
	public int putFloat(String key, float value)
	{
		return putValue(key, String.valueOf(value));
	}

	/**
	 * <code><pre>
	 * METHOD: 				putInt
	 * PARAMS:				key - the name that references the value
	 * 						value - the int to set
	 * DESCRIPTION:			Stores an int value in the settings.
	 * </pre></code>
	 */
	public int putInt(String key, int value)
	{
		return putValue(key, String.valueOf(value));
	}

	/**
	 * <code><pre>
	 * METHOD: 				putLong
	 * PARAMS:				key - the name that references the value
	 * 						value - the long to set
	 * DESCRIPTION:			Stores a long value in the settings.
	 * </pre></code>
	 */
	public int putLong(String key, long value)
	{
		return putValue(key, String.valueOf(value));
	}

	/**
	 * <code><pre>
	 * METHOD: 				putString
	 * PARAMS:				key - the name that references the value
	 * 						value - the string to set
	 * DESCRIPTION:			Stores a string value in the settings.
	 * </pre></code>
	 */
	public int putString(String key, String value)
	{
		// A null or blank value is stored, but the getters read it back as their default.
		return putValue(key, value);
	}
	
	/**
	 * Removes the setting identified by the key.
	 * @return the number of deleted rows
	 */
	public int remove(String key)
	{
		// Removes every row for the key, duplicates included.
		return new SettingsDatabaseOperation().deleteSetting(context, key);
	}
	
}
