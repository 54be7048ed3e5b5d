/*
 * Schedules LogsSyncService through an alarm and sits between the receivers that ask for a sync
 * and the service itself. When the service is not running, the alarm time is now. When it is
 * running, the alarm is pushed back by the saved retryTime, or by DEFAULT_RETRY_TIME if none was
 * saved.
 */
package com.syrelio.cordova_plugin_logging.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrelio.cordova_plugin_logging.database.settings.SettingsSharedPreferences;
import com.syrelio.cordova_plugin_logging.service.LogsSyncService;
import com.syrelio.cordova_plugin_logging.utils.ApplicationUtils;
import com.syrelio.cordova_plugin_logging.utils.ApplicationConstants;
import com.syrelio.logging.AppLogging;

import org.apache.log4j.Level;

public class LogsSyncReceiver extends BroadcastReceiver {

    private AppLogging appLogging = AppLogging.getInstance();

    @Override
    public void onReceive(Context context, Intent intent) {

        appLogging.log(LogsSyncReceiver.class, Level.INFO, "LogsSyncReceiver called");

        long timeToStartLogsSyncService = System.currentTimeMillis();
        // A running sync postpones the next one by the configured retry time
        if (ApplicationUtils.isServiceRunning(context, LogsSyncService.class)) {
            appLogging.log(LogsSyncReceiver.class, Level.INFO, "Logs sync service is running");
            long retryTime = new SettingsSharedPreferences(context).getLong("retryTime", ApplicationConstants.DEFAULT_RETRY_TIME);
            // The retry time is added to epoch milliseconds, so a stored 60000 places the alarm
            // one minute after now.
            timeToStartLogsSyncService = System.currentTimeMillis() + retryTime;
        }

        appLogging.log(LogsSyncReceiver.class, Level.INFO, "Scheduling logs sync service - " + timeToStartLogsSyncService);
        ApplicationUtils.scheduleServiceAlarm(context, LogsSyncService.class, timeToStartLogsSyncService);
    }
}
