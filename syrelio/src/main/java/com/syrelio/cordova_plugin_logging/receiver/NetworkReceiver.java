/*
 * On each broadcast, schedules LogsSyncReceiver for the current time if ApplicationUtils reports
 * internet available, and otherwise does nothing. The intent is not read, so the connectivity
 * check alone decides, and no alarm is set on a broadcast that arrives while offline.
 */
package com.syrelio.cordova_plugin_logging.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrelio.cordova_plugin_logging.utils.ApplicationUtils;
import com.syrelio.logging.AppLogging;

import org.apache.log4j.Level;

public class NetworkReceiver extends BroadcastReceiver {

    private AppLogging appLogging = AppLogging.getInstance();

    @Override
    public void onReceive(Context context, Intent intent) {

        appLogging.log(NetworkReceiver.class, Level.INFO, "Network Receiver called");

        if (ApplicationUtils.isInternetAvailable(context)) {

            long timeToStartLogsSyncReceiver = System.currentTimeMillis();
            appLogging.log(NetworkReceiver.class, Level.INFO, "Internet available, scheduling request sync receiver - " + timeToStartLogsSyncReceiver);
            ApplicationUtils.scheduleReceiverAlarm(context, LogsSyncReceiver.class, timeToStartLogsSyncReceiver);
        }
    }
}
