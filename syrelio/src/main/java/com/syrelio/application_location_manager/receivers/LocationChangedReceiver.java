/*
 * Copies the Location from a broadcast's "location" extra into shared preferences as three
 * strings: latitude, longitude and provider. Each write replaces all earlier contents of that
 * preference file.
 */
package com.syrelio.application_location_manager.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;

import com.syrelio.application_location_manager.utils.ApplicationConstants;

public class LocationChangedReceiver extends BroadcastReceiver {
	public void onReceive(Context context, Intent intent) {		
		// Broadcasts without this extra are ignored and leave the stored values as they were.
		if (intent.hasExtra("location")) {
				Location location = (Location) intent.getExtras().get("location");
				SharedPreferences prefs = context.getSharedPreferences(ApplicationConstants.SHARED_PREFERENCE_FILE, Context.MODE_APPEND);
				SharedPreferences.Editor editor = prefs.edit();
				// clear plus commit removes every key in the file, not only these three. The
				// second commit then stores the new values.
				editor.clear();
				editor.commit();
				editor.putString(ApplicationConstants.LOCATION_PARAMETERS_LAT,String.valueOf(location.getLatitude()));
				editor.putString(ApplicationConstants.LOCATION_PARAMETERS_LON,String.valueOf(location.getLongitude()));
				editor.putString(ApplicationConstants.LOCATION_PARAMETERS_PROVIDER,String.valueOf(location.getProvider()));
				editor.commit();
		}
	}
}
