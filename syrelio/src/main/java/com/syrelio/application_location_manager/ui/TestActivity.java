/*
 * Activity that exercises LocationComponent under different settings. onCreate sets the layout and
 * calls testCases, which currently starts only continuous updates. Each getSingleFix variant
 * builds a new LocationComponent, sets some of timeout, accuracy, last-known and
 * wait-till-timeout, attaches the shared locationComponentListener, and calls getLocation last.
 * Results are logged through AppLogging. The other listeners write to a list adapter or a text
 * view.
 */
package com.syrelio.application_location_manager.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.syrelio.application_location_manager.R;
import com.syrelio.application_location_manager.fused_location_components.components.LocationComponent;
import com.syrelio.application_location_manager.fused_location_components.listener.LocationComponentListener;
import com.syrelio.application_location_manager.utils.CentralLocationFinder;
import com.syrelio.application_location_manager.utils.LocationFinder;
import com.syrelio.application_location_manager.utils.LoggingUtil;
import com.syrelio.logging.AppLogging;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

import org.apache.log4j.Level;

public class TestActivity extends Activity {

	/**
	 * Holds the five text views of one location row.
	 */
	static class ViewHolder {
		public TextView provider,latitude,longitude,time,fix_no;
	}
	public static final String TAG = "TestActivity";
	LocationFinder locationFinder;
	int[] providers;
	listLocationAdapter objListLocationAdapter;
	TextView txtView;
	EditText editText;
	Intent serviceIntent;
	
	CentralLocationFinder centralLocationFinder;

	/**
	 * Each click reruns testCases, which creates another LocationComponent with its own continuous
	 * updates on top of earlier ones.
	 */
	View.OnClickListener buttonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			testCases();
		}
	};

	/**
	 * Logs each fix to the "fileName" log through LoggingUtil and appends it to the list adapter.
	 * A null fix still produces an entry, so each callback adds exactly one row.
	 */
	LocationListener locationAsServiceListener = new LocationListener() {

		public void onLocationChanged(Location location) {
			// Pattern gives weekday name, month name, day, year and 12-hour hh:mm with no AM/PM
			// marker, so morning and evening times read the same.
			SimpleDateFormat format = new SimpleDateFormat("EEEE, MMMM d, yyyy hh:mm");
			if (location != null) {
				LoggingUtil.appendLocationLog("TIME : " + format.format(location.getTime())
						+ " Provider = " + location.getProvider() + " Latitude ::  " + location.getLatitude()
						+ " : Longitude :: " + location.getLongitude(), "fileName");
				objListLocationAdapter.add(location);
				objListLocationAdapter.notifyDataSetChanged();
			} else {
				// Add a placeholder entry when no fix is available
				Location noLocation = new Location(" NO LOCATION AT THIS TIME");
				// Unlike the formatted line above, this logs the raw epoch milliseconds.
				LoggingUtil.appendLocationLog("TIME : " + System.currentTimeMillis() + " NO LOCATION AT THIS TIME",
						"fileName");
				noLocation.setLatitude(0.0);
				noLocation.setLongitude(0.0);
				noLocation.setTime(System.currentTimeMillis());
				objListLocationAdapter.add(noLocation);
				objListLocationAdapter.notifyDataSetChanged();
			}
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	/**
	 * Shows a fix in txtView and logs provider events. Fields are joined without spaces: provider
	 * "gps", lat 1.5 and lon 2.5 display as "Provider = gpsLat = 1.5Lon = 2.5".
	 */
	protected android.location.LocationListener oneShotLastLocationUpdateListener = new android.location.LocationListener() {

		public void onLocationChanged(final Location location) {
			if (location != null) {
				Log.v(TAG, "LocationListener onLocationChanged :: LAT :: "+ location.getLatitude() + " :: LON :: " + location.getLongitude());
				txtView.setText("Provider = "+ location.getProvider() + "Lat = "
						+ location.getLatitude() + "Lon = "
						+ location.getLongitude());
			}
		}

		public void onProviderDisabled(String provider) {
			Log.v(TAG, "onProviderDisabled");
		}

		public void onProviderEnabled(String provider) {
			Log.v(TAG, "onProviderEnabled");
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
			Log.v(TAG, "onStatusChanged");
		}
	};
	
	/**
	 * Shared by every getSingleFix variant and only logs. String concatenation prints a null
	 * location as "null", so null callbacks do not throw here.
	 */
	LocationComponentListener locationComponentListener = new LocationComponentListener()
	{

		public void lastLocation(Location location) {
			AppLogging.getInstance().log(TestActivity.class, Level.INFO, " Last Location - "+location);
			
		}

		public void onLocationChanged(Location location) {
			AppLogging.getInstance().log(TestActivity.class, Level.INFO, "Location - "+location);
			
		}

		public void onTimeOut() {
			AppLogging.getInstance().log(TestActivity.class, Level.INFO, " timeout reached");
			
		}
		
	};

	/**
	 * Accuracy is 500f. Frequency is 3*60*1000 = 180000 ms (three minutes) and timeout is
	 * 60*60*1000 = 3600000 ms (one hour), matching the millisecond reading in the "1 min. time
	 * out" messages below.
	 */
	private void getContinuousLocationUpdates() {
		LocationComponent locationComponent = new LocationComponent(
				TestActivity.this);
		locationComponent.setContinuousLocationUpdate(true);
		locationComponent.setLocationAccuracy(500f);
		locationComponent.setLocationFrequency(3*60*1000);
		locationComponent.setTimeOut(60*60*1000);
		// Read and logged before any listener is attached or getLocation is called.
		Location lastLocation = locationComponent.getLastLocation();
		AppLogging.getInstance().log(TestActivity.class, Level.INFO, "Last Location - "+lastLocation);
		// This inline listener is used instead of the shared one, and its "found" wording
		// separates these log lines from single-fix runs.
		locationComponent.setLocationComponentListener(new LocationComponentListener() {

			public void lastLocation(Location location) {
				AppLogging.getInstance().log(TestActivity.class, Level.INFO, "Last Location found - "+location);
				
			}

			public void onLocationChanged(Location location) {
				AppLogging.getInstance().log(TestActivity.class, Level.INFO, "Location found - "+location);
				
			}

			public void onTimeOut() {
				AppLogging.getInstance().log(TestActivity.class, Level.INFO, "In OnTimeOut");
			}
		});
		// Starts the request after all settings above, the same order every method here follows.
		locationComponent.getLocation();
	}
	
	/**
	 * Minimal case: only the single-fix flag is set, so all other settings keep the component's
	 * defaults.
	 */
	private void getSingleFix()
	{
		//Test for single fix
		LocationComponent locationComponent = new LocationComponent(
				TestActivity.this);
		locationComponent.setLocationComponentListener(locationComponentListener);
		locationComponent.setSingleLocationFix(true);//only queries once
		locationComponent.getLocation();
	}
	
	/**
	 * Timeout 1*60*1000 = 60000 ms with accuracy 28f, as the log text states.
	 */
	private void getSingleFix0() {

		// Test for single fix,time out,accuracy,
		AppLogging.getInstance().log(TestActivity.class, Level.INFO,
				"Test for single fix with 1 min. time out, accuracy accepted - 28");
		LocationComponent locationComponent = new LocationComponent(
				TestActivity.this);
		locationComponent.setTimeOut(1 * 60 * 1000);
		locationComponent.setLocationAccuracy(28f);
		locationComponent.setSingleLocationFix(true);//only queries once
		locationComponent.setLocationComponentListener(locationComponentListener);
		locationComponent.getLocation();
	}

	/**
	 * Timeout 2*60*1000 = 120000 ms, with waiting until that timeout expires.
	 */
	private void getSingleFix1() {
		// Test for single fix,time out,wait till time out
		AppLogging.getInstance().log(TestActivity.class, Level.INFO,
				"Test for single fix with 2 min. time out, need to wait till time out");
		LocationComponent locationComponent = new LocationComponent(
				TestActivity.this);
		locationComponent.setTimeOut(2 * 60 * 1000);
		locationComponent.setWaitTillTimeOut(true);
		locationComponent.setSingleLocationFix(true);//only queries once
		locationComponent.setLocationComponentListener(locationComponentListener);
		locationComponent.getLocation();
	}

	/**
	 * Timeout 60000 ms, with the last known location allowed as a result.
	 */
	private void getSingleFix2() {
		AppLogging.getInstance().log(TestActivity.class, Level.INFO,
				"Test for single fix with 1 min. time out, last location allowed");
		LocationComponent locationComponent = new LocationComponent(
				TestActivity.this);
		locationComponent.setTimeOut(1 * 60 * 1000);
		locationComponent.setLastKnownLocationAllowed(true);
		locationComponent.setSingleLocationFix(true);//only queries once
		locationComponent.setLocationComponentListener(locationComponentListener);
		locationComponent.getLocation();
	}
	
	/**
	 * Combines the last known location with waiting the full 60000 ms timeout.
	 */
	private void getSingleFix3() {

		// Test for single fix,time out,last location,wait till time out
		AppLogging.getInstance().log(TestActivity.class, Level.INFO,
				"Test for single fix with 1 min. time out, last location allowed, need to wait till time out");
		LocationComponent locationComponent = new LocationComponent(
				TestActivity.this);
		locationComponent.setTimeOut(1 * 60 * 1000);
		locationComponent.setLastKnownLocationAllowed(true);
		locationComponent.setWaitTillTimeOut(true);
		locationComponent.setSingleLocationFix(true);//only queries once
		locationComponent.setLocationComponentListener(locationComponentListener);
		locationComponent.getLocation();
	}

	/**
	 * Combines the last known location with accuracy 28f and a 60000 ms timeout.
	 */
	private void getSingleFix4() {

		// Test for single fix,time out,last location,accuracy
		AppLogging
				.getInstance()
				.log(TestActivity.class, Level.INFO,
						"Test for single fix with 1 min. time out, last location allowed, accuracy accepted - 28");
		LocationComponent locationComponent = new LocationComponent(
				TestActivity.this);
		locationComponent.setTimeOut(1 * 60 * 1000);
		locationComponent.setLastKnownLocationAllowed(true);
		locationComponent.setLocationAccuracy(28f);
		locationComponent.setSingleLocationFix(true);//only queries once
		locationComponent.setLocationComponentListener(locationComponentListener);
		locationComponent.getLocation();
	}

	/**
	 * Combines accuracy 28f with waiting the full 60000 ms timeout.
	 */
	private void getSingleFix5() {

		AppLogging
				.getInstance()
				.log(TestActivity.class, Level.INFO,
						"Test for single fix with 1 min. time out, accuracy accepted - 28, need to wait till time out");
		LocationComponent locationComponent = new LocationComponent(
				TestActivity.this);
		locationComponent.setTimeOut(1 * 60 * 1000);
		locationComponent.setLocationAccuracy(28f);
		locationComponent.setWaitTillTimeOut(true);
		locationComponent.setSingleLocationFix(true);//only queries once
		locationComponent.setLocationComponentListener(locationComponentListener);
		locationComponent.getLocation();
	}

	/**
	 * Sets all four options at once: last known location, accuracy 28f, a 60000 ms timeout and
	 * waiting until it expires.
	 */
	private void getSingleFix6() {

		// Test for single fix,last location,time out, accuracy, wait till time out
		AppLogging
				.getInstance()
				.log(TestActivity.class, Level.INFO,
						"Test for single fix with 1 min. time out, last location allowed, accuracy accepted - 28, need to wait till time out");
		LocationComponent locationComponent = new LocationComponent(
				TestActivity.this);
		locationComponent.setTimeOut(1 * 60 * 1000);
		locationComponent.setLastKnownLocationAllowed(true);
		locationComponent.setLocationAccuracy(28f);
		locationComponent.setWaitTillTimeOut(true);
		locationComponent.setSingleLocationFix(true);//only queries once
		locationComponent.setLocationComponentListener(locationComponentListener);
		locationComponent.getLocation();
	}

	/**
	 * Test cases.
	 */
	private void testCases() {
		// Changing this call selects which scenario both onCreate and the button run.
		getContinuousLocationUpdates();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Location requests begin as soon as the activity is created, with no user action.
		testCases();
	}

	/**
	 * Only calls super, so starting and stopping the activity neither pauses nor stops running
	 * location requests.
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	class listLocationAdapter extends ArrayAdapter<Location> {
		/**
		 * Keeps at most four decimals, so 12.345678 formats as "12.3457".
		 */
		DecimalFormat formater = new DecimalFormat("###.####");
		private LayoutInflater mInflater;

		listLocationAdapter(Context context, int resource) {
			super(context, resource);
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return convertView;
		}
	}
}
