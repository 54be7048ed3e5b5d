/*
 * Records battery changes and stops location tracking when the battery no longer allows it.
 * onReceive turns the level extra into a percentage and stores it, with the charging status, under
 * "battery_level" and "battery_charging_status". It then asks TrackingRules whether the battery is
 * valid and stops TrackingService if it is not. If TrackingRules throws a NullPointerException, it
 * compares the level with the stored stop threshold instead.
 */
package com.syrelio.cordova_plugin_geolocation.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.syrelio.cordova_plugin_geolocation.business_logic.TrackingRules;
import com.syrelio.cordova_plugin_geolocation.database.settings.SettingsSharedPreferences;
import com.syrelio.cordova_plugin_geolocation.service.TrackingService;
import com.syrelio.cordova_plugin_geolocation.utils.ApplicationConstants;
import com.syrelio.logging.AppLogging;

import org.apache.log4j.Level;

public class BatteryStatusReceiver extends BroadcastReceiver {

    private AppLogging appLogging = AppLogging.getInstance();

    private void stopTrackingService(Context context) {
        //stop tracking service
        context.stopService(new Intent(context, TrackingService.class));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // -1 marks an unknown level. It is kept when either extra is missing or the scale is zero,
        // which also avoids a division by zero.
        int batteryLevel = -1;
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

        if (level >= 0 && scale > 0) {
            // For example, level 45 on scale 200 gives 4500 / 200 = 22; integer division drops any
            // fraction.
            batteryLevel = (level * 100) / scale;
        }

        int batteryChargingStatus = -1;
        if (intent.hasExtra(BatteryManager.EXTRA_STATUS)) {
            batteryChargingStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        }

        appLogging.log(BatteryStatusReceiver.class, Level.INFO,
                "BATTERY LEVEL IS :: " + batteryLevel + " : Charging Status :: " + batteryChargingStatus);

        SettingsSharedPreferences settingsSharedPreferences = new SettingsSharedPreferences(context);
        settingsSharedPreferences.putInt("battery_level", batteryLevel);
        settingsSharedPreferences.putInt("battery_charging_status", batteryChargingStatus);

        try {
            //tracking rules instance
            TrackingRules trackingRules = new TrackingRules(context);

            boolean isBatteryOKToTrack = trackingRules.isBatteryStatusValid();
            if (!isBatteryOKToTrack) {
                stopTrackingService(context);
            }
        } catch (NullPointerException e) {
            appLogging.log(BatteryStatusReceiver.class, Level.INFO,
                    "NullPointerException while creating tracking rules instance.");
            appLogging.log(BatteryStatusReceiver.class, e);

            // In this fallback an unknown level (-1) never stops tracking; otherwise a level at or
            // below "batteryLevelToStopLocationTracking" does.
            if (batteryLevel != -1 && batteryLevel <= settingsSharedPreferences.getInt("batteryLevelToStopLocationTracking", ApplicationConstants.DEFAULT_BATTERY_LEVEL_TO_STOP_TRACKING)) {
                stopTrackingService(context);
            }
        }
    }
}
