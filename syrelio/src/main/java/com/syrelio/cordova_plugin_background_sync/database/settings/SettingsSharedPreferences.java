/*
 * Offers typed get and put methods over settings that are stored as text in the settings table.
 * Reads go through getValue, which trims the stored text and turns missing or blank values into
 * null. Each typed getter then parses the text and falls back to the caller's default on null or
 * on a parse failure. Writes turn the value into text and go through putValue, which updates an
 * existing row or inserts a new one. Each call builds a fresh SettingsDatabaseOperation and uses
 * the Context given at construction.
 */
package com.syrelio.cordova_plugin_background_sync.database.settings;

import android.content.Context;
import android.net.Uri;

import com.syrelio.logging.AppLogging;

public class SettingsSharedPreferences {
    /**
     * The exact texts written by putBoolean and the only ones getBoolean recognizes.
     */
    private static final String SETTINGS_BOOLEAN_VALUE_FALSE = "false";
    private static final String SETTINGS_BOOLEAN_VALUE_TRUE = "true";
    private Context context;
    AppLogging appLogging = AppLogging.getInstance();

    public SettingsSharedPreferences(Context context) {
        this.context = context;
    }

    /**
     * Trims the stored text, so " 42 " becomes "42". Missing or blank text becomes null, which
     * every getter treats as "use the default".
     */
    private String getValue(String setting) {
        String value = new SettingsDatabaseOperation().getSetting(this.context, setting);
        if (value == null || value.trim().equals("")) {
            return null;
        }
        return value.trim();
    }

    /**
     * Updates when any row with this name exists and inserts otherwise. The result means different
     * things per branch: the count of updated rows, or the new row id parsed from the URI's last
     * segment. It is -1 when the insert gives no URI.
     */
    private int putValue(String setting, String value) {
        int returnValue = -1;
        Uri uri = null;
        SettingsDatabaseOperation settingsOperationManager = new SettingsDatabaseOperation();
        if (settingsOperationManager.isSettingAvailable(this.context, setting)) {
            returnValue = settingsOperationManager.updateSetting(this.context, setting, value);
        } else {
            uri = settingsOperationManager.insertSetting(this.context, setting, value);
            if (uri != null && uri.getLastPathSegment() != null) {
                returnValue = Integer.parseInt(uri.getLastPathSegment());
            }
        }
        return returnValue;
    }

    /**
     * True for any stored row, even when its value is blank and the getters would return their
     * default.
     */
    public boolean contains(String setting) {
        return new SettingsDatabaseOperation().isSettingAvailable(this.context, setting);
    }


    /**
     * Only the exact lowercase texts count. " true " reads as true after trimming, while "TRUE" or
     * "yes" fall through to defaultVal.
     */
    public boolean getBoolean(String setting, boolean defaultVal) {
        String value = this.getValue(setting);
        if (value != null) {
            if (value.equals(SETTINGS_BOOLEAN_VALUE_TRUE)) {
                return true;
            } else if (value.equals(SETTINGS_BOOLEAN_VALUE_FALSE)) {
                return false;
            }
        }
        return defaultVal;
    }

    /**
     * A value that does not parse, such as "abc", is logged and the default is returned.
     */
    public double getDouble(String setting, double defaultValue) {
        String value = this.getValue(setting);
        if (value != null) {
            try {
                return Double.parseDouble(value);
            } catch (Exception e) {
                appLogging.log(SettingsSharedPreferences.class, e);
            }
        }
        return defaultValue;
    }

    /**
     * Same parse-or-default rule as getDouble, using Float.parseFloat.
     */
    public float getFloat(String setting, float defaultValue) {
        String value = this.getValue(setting);
        if (value != null) {
            try {
                return Float.parseFloat(value);
            } catch (Exception e) {
                appLogging.log(SettingsSharedPreferences.class, e);
            }
        }
        return defaultValue;
    }

    /**
     * For example, " 42 " returns 42. "4.2" or a number beyond int range makes parseInt throw,
     * which is logged, and defaultValue is returned.
     */
    public int getInt(String setting, int defaultValue) {
        String value = this.getValue(setting);
        if (value != null) {
            try {
                return Integer.parseInt(value);
            } catch (Exception e) {
                appLogging.log(SettingsSharedPreferences.class, e);
            }
        }
        return defaultValue;
    }

    /**
     * Same parse-or-default rule, using Long.parseLong.
     */
    public long getLong(String setting, long defaultValue) {
        String value = this.getValue(setting);
        if (value != null) {
            try {
                return Long.parseLong(value);
            } catch (Exception e) {
                appLogging.log(SettingsSharedPreferences.class, e);
            }
        }
        return defaultValue;
    }

    /**
     * Returns the trimmed value, or defaultValue when it is missing or blank. Storing "" with
     * putString therefore reads back as the default.
     */
    public String getString(String setting, String defaultValue) {
        String value = this.getValue(setting);
        if (value == null) {
            return defaultValue;
        }
        return value;
    }

    /**
     * Stores exactly "true" or "false" so that getBoolean can read the value back.
     */
    public int putBoolean(String setting, boolean value) {
        int updateResultCount = -1;
        String settingValue;
        if (value) {
            settingValue = SettingsSharedPreferences.SETTINGS_BOOLEAN_VALUE_TRUE;
        } else {
            settingValue = SettingsSharedPreferences.SETTINGS_BOOLEAN_VALUE_FALSE;
        }
        updateResultCount = this.putValue(setting, settingValue);
        return updateResultCount;
    }

    /**
     * String.valueOf writes forms such as "1.5" or "NaN", and getDouble's parseDouble accepts
     * both.
     */
    public int putDouble(String setting, double value) {
        int updateResultCount = -1;
        String settingValue = String.valueOf(value);
        updateResultCount = this.putValue(setting, settingValue);
        return updateResultCount;
    }

    public int putFloat(String setting, float value) {
        int updateResultCount = -1;
        String settingValue = String.valueOf(value);
        updateResultCount = this.putValue(setting, settingValue);
        return updateResultCount;
    }

    public int putInt(String setting, int value) {
        int updateResultCount = -1;
        String settingValue = String.valueOf(value);
        updateResultCount = this.putValue(setting, settingValue);
        return updateResultCount;
    }

    public int putLong(String setting, long value) {
        int updateResultCount = -1;
        String settingValue = String.valueOf(value);
        updateResultCount = this.putValue(setting, settingValue);
        return updateResultCount;
    }

    /**
     * A null or blank value is stored, but every getter reads it back as the default.
     */
    public int putString(String setting, String value) {
        int updateResultCount = -1;
        updateResultCount = this.putValue(setting, value);
        return updateResultCount;
    }

    /**
     * Deletes every row with this name and returns the number removed.
     */
    public int remove(String setting) {
        return new SettingsDatabaseOperation().deleteSetting(this.context, setting);
    }
}
