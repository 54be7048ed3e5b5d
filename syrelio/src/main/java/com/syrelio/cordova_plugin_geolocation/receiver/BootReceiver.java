/*
 * Restores tracking and request syncing after the device starts. It clears the
 * "is_offline_hit_required" flag and lets TrackingRules apply its after-restart action and
 * schedule its alarms. It then replaces any pending RequestSyncReceiver alarm with one due now, so
 * queued requests are sent soon after boot. If TrackingRules fails, the tracking start alarm is
 * set 100 ms ahead instead.
 */
package com.syrelio.cordova_plugin_geolocation.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrelio.cordova_plugin_geolocation.business_logic.TrackingRules;
import com.syrelio.cordova_plugin_geolocation.database.settings.SettingsSharedPreferences;
import com.syrelio.cordova_plugin_geolocation.utils.ApplicationUtils;
import com.syrelio.cordova_plugin_geolocation.utils.TrackingUtils;
import com.syrelio.logging.AppLogging;

import org.apache.log4j.Level;

public class BootReceiver extends BroadcastReceiver {

    private AppLogging appLogging = AppLogging.getInstance();

    @Override
    public void onReceive(Context context, Intent intent) {
        appLogging.log(BootReceiver.class, Level.INFO, "BootReceiver called");

        //settings shared preferences instance
        SettingsSharedPreferences settingsSharedPreferences = new SettingsSharedPreferences(context);

        //check system shutdown status
        boolean isDeviceShutDown = settingsSharedPreferences.getBoolean("is_device_shutdown", false);
        // The flag that ShutdownReceiver sets is only read and logged here. It is not reset, and
        // requestSyncMode affects nothing but the log line.
        if (isDeviceShutDown) {
            String requestSyncMode = "P";
            appLogging.log(BootReceiver.class, Level.INFO, "Offline mode - " + requestSyncMode);
        }

        boolean isLastRequest = settingsSharedPreferences.getBoolean("is_offline_hit_required", false);
        if (isLastRequest) {
            settingsSharedPreferences.putBoolean("is_offline_hit_required", false);
        }

        //tracking rules instance
        try {
            TrackingRules trackingRules = new TrackingRules(context);
            trackingRules.trackingActionAfterDeviceRestart();
            //schedule tracking alarms
            trackingRules.scheduleAlarms();
        } catch (Exception e) {
            appLogging.log(BootReceiver.class, Level.INFO,
                    "Exception while restarting tracking service after device reboot.");
            appLogging.log(BootReceiver.class, e);
            // Used as a fallback so a tracking start is still attempted almost at once when the
            // rules above throw.
            TrackingUtils.scheduleTrackingStartReceiverAlarm(context, System.currentTimeMillis() + 100);
        }

        appLogging.log(BootReceiver.class, Level.INFO, "BootReceiver called");

        long requestSyncTime = System.currentTimeMillis();
        appLogging.log(BootReceiver.class, Level.INFO, "Scheduling request sync receiver - " + requestSyncTime);
        // Cancelling first keeps an older pending sync alarm from remaining alongside the new one.
        ApplicationUtils.cancelReceiverAlarm(context, RequestSyncReceiver.class);
        ApplicationUtils.scheduleReceiverAlarm(context, RequestSyncReceiver.class, requestSyncTime);
    }
}
