/*
 * Gives a SharedPreferences-like typed API over the settings table, storing every value as a
 * string. Reads go through getValue, which trims the value and turns blanks into null. Each typed
 * getter then parses the string, falling back to the caller's default when the value is missing or
 * unparsable and logging any parse failure. Writes go through putValue, which updates an existing
 * key or inserts a new one. The only state is the Context, and each call uses a new
 * SettingsDatabaseOperation.
 */
package com.syrelio.cordova_plugin_logging.database.settings;

import android.content.Context;
import android.net.Uri;

import com.syrelio.logging.AppLogging;

public class SettingsSharedPreferences {

    private static final String SETTINGS_BOOLEAN_VALUE_FALSE = "false";

    private static final String SETTINGS_BOOLEAN_VALUE_TRUE = "true";

    private AppLogging appLogging = AppLogging.getInstance();

    private Context context;

    public SettingsSharedPreferences(Context context) {
        this.context = context;
    }

    /**
     * Trims so that parsing succeeds on padded values: " 42 " becomes "42", which Integer.parseInt
     * accepts.
     */
    private String getValue(String key) {
        String value = null;

        SettingsDatabaseOperation settingsDatabaseOperation = new SettingsDatabaseOperation();
        value = settingsDatabaseOperation.getSetting(context, key);

        if (value != null && value.trim().equals("")) {
            value = null;
        } else if (value != null) {
            value = value.trim();
        }

        return value;
    }

    /**
     * The return value means different things per branch: an update gives the number of rows
     * changed, while an insert gives the new row id or -1.
     */
    private int putValue(String key, String value) {
        int settingStatus = 0;

        SettingsDatabaseOperation settingsDatabaseOperation = new SettingsDatabaseOperation();

        if (settingsDatabaseOperation.isSettingAvailable(context, key)) {
            settingStatus = settingsDatabaseOperation.updateSetting(context, key, value);
        } else {
            Uri uri = settingsDatabaseOperation.insertSetting(context, key, value);

            // The id comes from the last path segment of the returned Uri, so a Uri ending in "/7"
            // yields 7. Parsing requires that segment to be numeric.
            settingStatus = (uri != null && uri.getLastPathSegment() != null) ? Integer.parseInt(uri.getLastPathSegment()) : -1;
        }

        return settingStatus;
    }

    public boolean contains(String key) {
        SettingsDatabaseOperation settingsDatabaseOperation = new SettingsDatabaseOperation();

        return settingsDatabaseOperation.isSettingAvailable(context, key);
    }

    /**
     * Matching is exact and case-sensitive: only "true" and "false" are recognised, so "TRUE" or
     * "1" return defaultValue.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        String value = getValue(key);
        boolean booleanValue = defaultValue;

        if (value != null) {
            if (value.equals(SETTINGS_BOOLEAN_VALUE_TRUE)) {
                booleanValue = true;
            } else if (value.equals(SETTINGS_BOOLEAN_VALUE_FALSE)) {
                booleanValue = false;
            }
        }

        return booleanValue;
    }

    /**
     * A stored "abc" makes parseDouble throw; the exception is logged and defaultValue is
     * returned.
     */
    public double getDouble(String key, double defaultValue) {
        String value = getValue(key);
        double doubleValue = defaultValue;

        if (value != null) {
            try {
                doubleValue = Double.parseDouble(value);
            } catch (Exception exception) {
                appLogging.log(SettingsSharedPreferences.class, exception);
            }
        }

        return doubleValue;
    }

    public float getFloat(String key, float defaultValue) {
        String value = getValue(key);
        float floatValue = defaultValue;

        if (value != null) {
            try {
                floatValue = Float.parseFloat(value);
            } catch (Exception exception) {
                appLogging.log(SettingsSharedPreferences.class, exception);
            }
        }

        return floatValue;
    }

    /**
     * "3.5" and out-of-range text such as "2147483648" both fail parseInt and give defaultValue,
     * not a truncated number.
     */
    public int getInt(String key, int defaultValue) {
        String value = getValue(key);
        int integerValue = defaultValue;

        if (value != null) {
            try {
                integerValue = Integer.parseInt(value);
            } catch (Exception exception) {
                appLogging.log(SettingsSharedPreferences.class, exception);
            }
        }

        return integerValue;
    }

    /**
     * Behaves like getInt but with long range, so "2147483648" parses here.
     */
    public long getLong(String key, long defaultValue) {
        String value = getValue(key);
        long longValue = defaultValue;
        if (value != null) {
            try {
                longValue = Long.parseLong(value);
            } catch (Exception exception) {
                appLogging.log(SettingsSharedPreferences.class, exception);
            }
        }

        return longValue;
    }

    /**
     * Returns the trimmed value, so a stored "  a " reads back as "a", and a blank value yields
     * defaultValue.
     */
    public String getString(String key, String defaultValue) {
        String value = getValue(key);
        String stringValue = defaultValue;
        if (value != null) {
            stringValue = value;
        }

        return stringValue;
    }

    /**
     * Writes the same two literals that getBoolean compares against, so the value round-trips.
     */
    public int putBoolean(String key, boolean value) {
        return putValue(key, (value) ? SETTINGS_BOOLEAN_VALUE_TRUE : SETTINGS_BOOLEAN_VALUE_FALSE);
    }

    /**
     * String.valueOf(1.0) stores "1.0", which getInt and getLong cannot parse back.
     */
    public int putDouble(String key, double value) {
        return putValue(key, String.valueOf(value));
    }

    public int putFloat(String key, float value) {
        return putValue(key, String.valueOf(value));
    }

    public int putInt(String key, int value) {
        return putValue(key, String.valueOf(value));
    }

    public int putLong(String key, long value) {
        return putValue(key, String.valueOf(value));
    }

    /**
     * A null or blank string can be stored, but getString then returns its default for this key.
     */
    public int putString(String key, String value) {
        return putValue(key, value);
    }

    /**
     * Deletes every row for the key and returns how many were removed.
     */
    public int remove(String key) {
        SettingsDatabaseOperation settingsDatabaseOperation = new SettingsDatabaseOperation();

        return settingsDatabaseOperation.deleteSetting(context, key);
    }
}
