/*
 * Starts TrackingService when a broadcast arrives and TrackingUtils reports that it is not
 * running; otherwise it only logs.
 */
package com.syrelio.cordova_plugin_geolocation.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrelio.cordova_plugin_geolocation.service.TrackingService;
import com.syrelio.cordova_plugin_geolocation.utils.TrackingUtils;
import com.syrelio.logging.AppLogging;

import org.apache.log4j.Level;

public class TrackingStartReceiver extends BroadcastReceiver {

    private AppLogging appLogging = AppLogging.getInstance();

    @Override
    public void onReceive(Context context, Intent intent) {
        appLogging.log(TrackingStartReceiver.class, Level.INFO, "TrackingStartReceiver called");

        boolean isTrackingServiceRunning = TrackingUtils.isTrackingServiceRunning(context);
        // The check keeps a service that is already running from receiving another start command.
        if (!isTrackingServiceRunning) {
            //start tracking service
            appLogging.log(TrackingStartReceiver.class, Level.INFO, "Starting TrackingService");
            context.startService(new Intent(context, TrackingService.class));
        }
    }
}
