/*
 * Checks the device location settings when a broadcast arrives, but only while
 * TrackingRules.continueTracking returns true. Below API 19 it requires both the GPS and network
 * providers to be enabled; from API 19 on it requires the high accuracy location mode. A failed
 * check calls displayDialog, whose body here does nothing, so the visible outcome is the log
 * lines.
 */
package com.syrelio.cordova_plugin_geolocation.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.syrelio.cordova_plugin_geolocation.business_logic.TrackingRules;
import com.syrelio.cordova_plugin_geolocation.utils.ApplicationUtils;
import com.syrelio.logging.AppLogging;

import org.apache.log4j.Level;

public class LocationProviderStatusReceivers extends BroadcastReceiver {

    private AppLogging appLogging = AppLogging.getInstance();

    @Override
    public void onReceive(Context context, Intent intent) {
        appLogging.log(LocationProviderStatusReceivers.class, Level.INFO,
                "In LocationProviderStatusReceivers - " + intent);
        //check if location provider status is needed
        TrackingRules trackingRules = new TrackingRules(context);
        boolean result = trackingRules.continueTracking();
        if (result) {
            // From API 19 Android reports one location mode setting; earlier versions are checked
            // provider by provider.
            if (Build.VERSION.SDK_INT < 19) {
                //getting status of gps provider
                boolean isGpsProviderEnabled = ApplicationUtils.isGpsProviderEnabled(context);

                //getting status of network provider
                boolean isNetworkProviderEnabled = ApplicationUtils.isNetworkProviderEnabled(context);

                appLogging.log(LocationProviderStatusReceivers.class, Level.INFO,
                        "In LocationProviderStatusReceivers is gps provider enabled - " + isGpsProviderEnabled +
                                " :: is network enabled - " + isNetworkProviderEnabled);

                // Either provider being off is enough: GPS on with network off still calls
                // displayDialog.
                if (!isGpsProviderEnabled || !isNetworkProviderEnabled) {
                    displayDialog(context);
                }
            } else {
                // A missing setting or a NullPointerException is logged and swallowed, and the
                // broadcast then ends without calling displayDialog.
                try {
                    //checking settings for location mode
                    boolean isLocationModeHighAccuracy = ApplicationUtils.isLocationModeHighAccuracy(context);
                    appLogging.log(LocationProviderStatusReceivers.class, Level.INFO,
                            "isLocationModeHighAccuracy - " + isLocationModeHighAccuracy);
                    if (!isLocationModeHighAccuracy) {
                        displayDialog(context);
                    }
                } catch (Settings.SettingNotFoundException e) {
                    appLogging.log(LocationProviderStatusReceivers.class, Level.INFO, "Setting not found exception.");
                    appLogging.log(LocationProviderStatusReceivers.class, e);
                } catch (NullPointerException npe) {
                    appLogging.log(LocationProviderStatusReceivers.class, Level.INFO,
                            "Null point exception while checking for location mode");
                    appLogging.log(LocationProviderStatusReceivers.class, npe);
                }
            }
        }
    }

    /**
     * Called with the broadcast's context whenever the settings check fails. With this empty body,
     * such a failure shows only in the logs.
     */
    public void displayDialog(Context context) {
    }
}
