/*
 * Schedules LogsSyncReceiver for the current time whenever this receiver gets a broadcast. The
 * intent is not inspected, so any action it is registered for leads to the same scheduling. The
 * receiver itself starts no sync; LogsSyncReceiver decides when the service runs.
 */
package com.syrelio.cordova_plugin_logging.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrelio.cordova_plugin_logging.utils.ApplicationUtils;
import com.syrelio.logging.AppLogging;

import org.apache.log4j.Level;

public class BootReceiver extends BroadcastReceiver {

    private AppLogging appLogging = AppLogging.getInstance();

    @Override
    public void onReceive(Context context, Intent intent) {

        appLogging.log(BootReceiver.class, Level.INFO, "BootReceiver called");

        long timeToStartLogsSyncReceiver = System.currentTimeMillis();
        appLogging.log(BootReceiver.class, Level.INFO, "Scheduling request sync receiver - " + timeToStartLogsSyncReceiver);
        ApplicationUtils.scheduleReceiverAlarm(context, LogsSyncReceiver.class, timeToStartLogsSyncReceiver);
    }
}
