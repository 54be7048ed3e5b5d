/*
 * Receives an alarm broadcast and sets a one-shot alarm that starts RequestSyncService. If that
 * service is already running, the start is pushed back by the stored retry interval; otherwise the
 * alarm is set for the current time, so the service starts almost at once.
 */
package com.syrelio.cordova_plugin_background_sync.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrelio.cordova_plugin_background_sync.database.settings.SettingsSharedPreferences;
import com.syrelio.cordova_plugin_background_sync.service.RequestSyncService;
import com.syrelio.cordova_plugin_background_sync.utils.ApplicationConstants;
import com.syrelio.cordova_plugin_background_sync.utils.ApplicationUtils;
import com.syrelio.logging.AppLogging;

import org.apache.log4j.Level;

public class RequestSyncReceiver extends BroadcastReceiver {
    private AppLogging appLogging = AppLogging.getInstance();

    @Override
    public void onReceive(Context context, Intent intent) {
        appLogging.log(RequestSyncReceiver.class, Level.INFO, "RequestSyncReceiver called");

        // Defaults to now, so the service is started straight away unless the check below finds
        // one already running.
        long nextAlarmTimeInMillis = System.currentTimeMillis();

        // A running instance would get onStartCommand again and begin a second sync pass, so the
        // start is deferred instead.
        if (ApplicationUtils.isServiceRunning(context, RequestSyncService.class)) {
            appLogging.log(RequestSyncReceiver.class, Level.INFO, "Request sync service is running");

            SettingsSharedPreferences settingsSharedPreferences = new SettingsSharedPreferences(context);
            long retryTimeInMillis = settingsSharedPreferences.getLong(ApplicationConstants.KEY_RETRY_TIME,
                    ApplicationConstants.DEFAULT_RETRY_TIME);
            // Example: with the default three-hour retry, the alarm lands 10,800,000 ms after now.
            nextAlarmTimeInMillis = System.currentTimeMillis() + retryTimeInMillis;
        }

        appLogging.log(RequestSyncReceiver.class, Level.INFO, "Scheduling request sync service - " + nextAlarmTimeInMillis);
        ApplicationUtils.scheduleServiceAlarm(context, RequestSyncService.class, nextAlarmTimeInMillis);
    }
}
