/*
 * Schedules the RequestSyncService alarm: due now when the service is not running, or one retry
 * interval later when it is. This way a sync in progress does not get a second start on top of it.
 */
package com.syrelio.cordova_plugin_geolocation.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrelio.cordova_plugin_geolocation.database.settings.SettingsSharedPreferences;
import com.syrelio.cordova_plugin_geolocation.service.RequestSyncService;
import com.syrelio.cordova_plugin_geolocation.utils.ApplicationUtils;
import com.syrelio.logging.AppLogging;

import org.apache.log4j.Level;

public class RequestSyncReceiver extends BroadcastReceiver {

    private AppLogging appLogging = AppLogging.getInstance();

    @Override
    public void onReceive(Context context, Intent intent) {
        appLogging.log(RequestSyncReceiver.class, Level.INFO,
                "RequestSyncReceiver called");
        long calculatedTime = System.currentTimeMillis();
        boolean isRequestSyncServiceRunning = ApplicationUtils.isServiceRunning(context, RequestSyncService.class);
        if (isRequestSyncServiceRunning) {
            appLogging.log(RequestSyncReceiver.class, Level.INFO,
                    "Request sync service is running");
            SettingsSharedPreferences settingsSharedPreferences = new SettingsSharedPreferences(context);
            // syncRetryTime is in milliseconds and defaults to one hour (60 * 60 * 1000 =
            // 3,600,000 ms). A stored 300000, for example, moves the alarm five minutes ahead.
            long retryTime = settingsSharedPreferences.getLong("syncRetryTime", 60 * 60 * 1000);
            calculatedTime = System.currentTimeMillis() + retryTime;
        }

        appLogging.log(RequestSyncReceiver.class, Level.INFO,
                "Scheduling request sync service - " + calculatedTime);
        // The existing service alarm is cancelled first, so the time computed here replaces it.
        ApplicationUtils.cancelServiceAlarm(context, RequestSyncService.class);
        ApplicationUtils.scheduleServiceAlarm(context, RequestSyncService.class, calculatedTime);
    }
}
