/*
 * On connectivity broadcasts, clears the "is_offline_hit_required" flag. When ApplicationUtils
 * reports internet access, it also replaces the pending RequestSyncReceiver alarm with one due
 * now, so queued requests go out as soon as the network returns.
 */
package com.syrelio.cordova_plugin_geolocation.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrelio.cordova_plugin_geolocation.database.settings.SettingsSharedPreferences;
import com.syrelio.cordova_plugin_geolocation.utils.ApplicationUtils;
import com.syrelio.logging.AppLogging;

import org.apache.log4j.Level;

public class NetworkReceiver extends BroadcastReceiver {

    private AppLogging appLogging = AppLogging.getInstance();

    @Override
    public void onReceive(Context context, Intent intent) {
        appLogging.log(NetworkReceiver.class, Level.INFO, "Network Receiver called");

        //settings shared preferences instance
        SettingsSharedPreferences settingsSharedPreferences = new SettingsSharedPreferences(context);

        // The flag is cleared whether or not the network is up, in the same way BootReceiver does
        // it.
        boolean isLastRequest = settingsSharedPreferences.getBoolean("is_offline_hit_required", false);
        if (isLastRequest) {
            settingsSharedPreferences.putBoolean("is_offline_hit_required", false);
        }

        //check for internet connectivity
        boolean isInternetAvailable = ApplicationUtils.isInternetAvailable(context);
        if (isInternetAvailable) {
            //cancel existing request sync alarm and schedule a new one
            long requestSyncTime = System.currentTimeMillis();
            appLogging.log(NetworkReceiver.class, Level.INFO,
                    "Internet available, scheduling request sync receiver - " + requestSyncTime);
            // Cancelling first keeps a connectivity change from leaving an older sync alarm
            // pending beside the new one.
            ApplicationUtils.cancelReceiverAlarm(context, RequestSyncReceiver.class);
            ApplicationUtils.scheduleReceiverAlarm(context, RequestSyncReceiver.class, requestSyncTime);
        }
    }
}
