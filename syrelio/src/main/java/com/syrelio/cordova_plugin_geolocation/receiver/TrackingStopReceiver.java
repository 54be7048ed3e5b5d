/*
 * Ends tracking when its broadcast arrives and TrackingRules says tracking should no longer
 * continue. It first has TrackingRules schedule its alarms. If tracking is over, it cancels the
 * watchdog and start alarms, resets the stored restart time and battery values to -1, stops
 * TrackingService and clears location data. An exception part way through is logged; the steps
 * already done stay done and the later ones are skipped.
 */
package com.syrelio.cordova_plugin_geolocation.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrelio.cordova_plugin_geolocation.business_logic.TrackingRules;
import com.syrelio.cordova_plugin_geolocation.database.location.LocationDatabaseOperation;
import com.syrelio.cordova_plugin_geolocation.database.settings.SettingsSharedPreferences;
import com.syrelio.cordova_plugin_geolocation.service.TrackingService;
import com.syrelio.cordova_plugin_geolocation.utils.TrackingUtils;
import com.syrelio.logging.AppLogging;

import org.apache.log4j.Level;

public class TrackingStopReceiver extends BroadcastReceiver {

    private AppLogging appLogging = AppLogging.getInstance();

    @Override
    public void onReceive(Context context, Intent intent) {
        appLogging.log(TrackingStopReceiver.class, Level.INFO, "TrackingStopReceiver called");

        try {
            //tracking rules instance
            TrackingRules trackingRules = new TrackingRules(context);
            // scheduleAlarms runs on both outcomes, before the continueTracking check.
            trackingRules.scheduleAlarms();

            //check if tracking is allowed
            boolean continueTracking = trackingRules.continueTracking();
            if (!continueTracking) {
                // The alarms are cancelled before the service is stopped, so the watchdog and
                // start receivers cannot start TrackingService again right after.
                TrackingUtils.cancelTrackingServiceRunningCheckReceiverAlarm(context);
                TrackingUtils.cancelTrackingStartReceiverAlarm(context);

                //setting shared preferences instance
                SettingsSharedPreferences settingsSharedPreferences = new SettingsSharedPreferences(context);
                // -1 matches the unknown marker BatteryStatusReceiver writes, so readings from the
                // finished session are not kept.
                settingsSharedPreferences.putLong("service_restart_time", -1);
                //reset battery status
                settingsSharedPreferences.putInt("battery_level", -1);
                settingsSharedPreferences.putInt("battery_charging_status", -1);

                //stop tracking service
                context.stopService(new Intent(context, TrackingService.class));

                //deleting all the locations that are fetched
                LocationDatabaseOperation locationDatabaseOperation = LocationDatabaseOperation.getInstance();
                // The current time is passed as the cutoff for the validated locations removed,
                // and the reference point and last location columns are then cleared.
                int noOfRowsDeleted = locationDatabaseOperation.deleteValidatedLocations(context, System.currentTimeMillis());
                int noOfRowsCleared = locationDatabaseOperation.clearReferencePointColumns(context);
                int noOfRowsCleared1 = locationDatabaseOperation.clearLastLocationColumns(context);

                // The three counts are only logged; nothing else uses them.
                appLogging.log(TrackingStopReceiver.class, Level.INFO,
                        "No. of rows deleted - " + noOfRowsDeleted);
                appLogging.log(TrackingStopReceiver.class, Level.INFO,
                        "No. of reference point cleared - " + noOfRowsCleared);
                appLogging.log(TrackingStopReceiver.class, Level.INFO,
                        "No. of last location cleared - " + noOfRowsCleared1);
            }
        } catch (Exception e) {
            // Failures from TrackingRules, the alarms or the database are handled alike here; the
            // receiver ends without rethrowing.
            appLogging.log(TrackingStopReceiver.class, e);
        }
    }
}
