/*
 * Acts as a watchdog for the tracking service. Each run checks whether the service is running and
 * schedules the next check: 2 minutes ahead when it was down, 30 minutes ahead when it was up.
 * When the service is down, it also sets the tracking start alarm 100 ms ahead so tracking can
 * resume almost at once.
 */
package com.syrelio.cordova_plugin_geolocation.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrelio.cordova_plugin_geolocation.utils.TrackingUtils;
import com.syrelio.logging.AppLogging;

import org.apache.log4j.Level;

public class TrackingStartCheckReceiver extends BroadcastReceiver {

    private AppLogging appLogging = AppLogging.getInstance();

    /**
     * Both branches go through here, so every run schedules a next check and the cycle keeps
     * going.
     */
    private void registerServiceRestartAlarm(Context context, long time) {
        appLogging.log(TrackingStartCheckReceiver.class, Level.INFO, "Registering service restart alarm - " + time);
        TrackingUtils.scheduleTrackingServiceRunningCheckReceiverAlarm(context, time);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        appLogging.log(TrackingStartCheckReceiver.class, Level.INFO, "TrackingStartCheckReceiver called");

        boolean isTrackingServiceRunning = TrackingUtils.isTrackingServiceRunning(context);
        if (!isTrackingServiceRunning) {
            //schedule alarm to start tracking service
            TrackingUtils.scheduleTrackingStartReceiverAlarm(context, System.currentTimeMillis() + 100);

            //register next alarm to restart service
            long time = System.currentTimeMillis() + (2 * 60 * 1000);
            registerServiceRestartAlarm(context, time);
        } else {
            //register next alarm to restart service
            long time = System.currentTimeMillis() + (30 * 60 * 1000);
            registerServiceRestartAlarm(context, time);
        }
    }
}
