/*
 * On shutdown broadcasts, stores "is_device_shutdown" as true in SettingsSharedPreferences for
 * BootReceiver to read on the next start. This class never clears the flag.
 */
package com.syrelio.cordova_plugin_geolocation.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrelio.cordova_plugin_geolocation.database.settings.SettingsSharedPreferences;
import com.syrelio.logging.AppLogging;

import org.apache.log4j.Level;

public class ShutdownReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLogging.getInstance().log(ShutdownReceiver.class, Level.INFO,
                "ShutdownReceiver called");
        SettingsSharedPreferences settingsSharedPreferences = new SettingsSharedPreferences(context);
        settingsSharedPreferences.putBoolean("is_device_shutdown", true);
    }
}
