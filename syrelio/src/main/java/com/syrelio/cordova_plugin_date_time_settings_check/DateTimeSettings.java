/*
 * Reads whether Android's automatic date/time and automatic time zone settings are on, and opens
 * the system date settings screen. Each public check reads the raw global setting through a
 * private getter, logs it and compares it with AUTO, so a missing setting surfaces as
 * SettingNotFoundException to the caller.
 */
package com.syrelio.cordova_plugin_date_time_settings_check;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

public class DateTimeSettings {

    public static String TAG = "DateTimeSettings";

    /**
     * Raw values of the global auto-time settings; only the exact value 1 counts as automatic.
     */
    public static int NOT_AUTO = 0;
    public static int AUTO = 1;

    public static void displayDateTimeSettings(Context context) throws ActivityNotFoundException {

        Intent intent = new Intent(android.provider.Settings.ACTION_DATE_SETTINGS);
        // NEW_TASK lets a non-Activity context start the screen; SINGLE_TOP reuses the settings
        // screen if it is already on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    private static int getDateTimeSettings(Context context) throws Settings.SettingNotFoundException {

        // getInt without a default value throws SettingNotFoundException when the setting is
        // absent.
        int autoTimeEnabled = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME);

        Log.v(TAG, "getDateTimeSettings - " + autoTimeEnabled);

        return autoTimeEnabled;
    }

    private static int getTimeZoneSettings(Context context) throws Settings.SettingNotFoundException {

        int autoTimeZoneEnabled = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME_ZONE);

        Log.v(TAG, "getTimeZoneSettings - " + autoTimeZoneEnabled);

        return autoTimeZoneEnabled;
    }

    public static boolean isDateTimeSettingsAuto(Context context) throws Settings.SettingNotFoundException {

        int autoTimeEnabled = getDateTimeSettings(context);

        Log.v(TAG, "isDateTimeSettingsAuto - " + autoTimeEnabled);

        return autoTimeEnabled == AUTO;
    }

    public static boolean isTimeZoneSettingsAuto(Context context) throws Settings.SettingNotFoundException {

        int autoTimeZoneEnabled = getTimeZoneSettings(context);

        Log.v(TAG, "isTimeZoneSettingsAuto - " + autoTimeZoneEnabled);

        return autoTimeZoneEnabled == AUTO;
    }
}
