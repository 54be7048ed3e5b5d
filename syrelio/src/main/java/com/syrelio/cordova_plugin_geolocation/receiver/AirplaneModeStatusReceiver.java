/*
 * Receives airplane mode broadcasts and only logs them: the intent itself, plus the boolean
 * "state" extra when present. It stores nothing and changes no tracking behaviour.
 */
package com.syrelio.cordova_plugin_geolocation.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrelio.logging.AppLogging;

import org.apache.log4j.Level;

public class AirplaneModeStatusReceiver extends BroadcastReceiver {

    private AppLogging appLogging = AppLogging.getInstance();

    @Override
    public void onReceive(Context context, Intent intent) {
        appLogging.log(AirplaneModeStatusReceiver.class, Level.INFO,
                "In AirplaneModeStatusReceiver - " + intent);
        if (intent != null) {
            if (intent.hasExtra("state")) {
                // The false default is only a fallback; the extra was checked just before, so the
                // logged value is the one sent.
                boolean state = intent.getBooleanExtra("state", false);
                appLogging.log(AirplaneModeStatusReceiver.class, Level.INFO,
                        "Airplane mode state - " + state);
            }
        }
    }
}
