package com.syrelio.application_location_manager.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.syrelio.application_location_manager.utils.base.LocationAsServiceListener;
import com.syrelio.application_location_manager.utils.base.LocationProviders;
import com.syrelio.logging.AppLogging;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class gets the required location from the demoLocations saved in the SharedPreferences
 */
public class MockLocationFinder extends LocationProviders {

    public static final String TAG = MockLocationFinder.class.getSimpleName();

    /**
     * Fixed delay in ms before every delivery. setLocationTimeOut does not change it.
     */
    public static final long TIME_OUT = 10000;

    /**
     * Demo entries whose provider is gps are built with this provider, and getLocationProvider
     * reports it.
     */
    private static final String MOCK_PROVIDER = LocationManager.GPS_PROVIDER;

    private AppLogging appLogging = AppLogging.getInstance();

    private Context mContext;
    private SharedPreferences sharedPreferences;

    /**
     * Bound to the Looper of the constructing thread, so deliveries run on that thread.
     * Constructing on a thread without a Looper throws.
     */
    Handler schedulerHandler = new Handler();

    /*
    * Constructor
    * @param context
    * */

    public MockLocationFinder(Context context) {
        mContext = context;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

    }

    /*
    * Maps a provider name to its index: 0 gps, 1 network, 2 passive, 3 cellid, -1 otherwise
    * */

    private int getProvider(String mProvider) {

        int providerValue = -1;
        if (mProvider.equals(LocationManager.GPS_PROVIDER)) {
            providerValue = 0;
        } else if (mProvider.equals(LocationManager.NETWORK_PROVIDER)) {
            providerValue = 1;
        } else if (mProvider.equals(LocationManager.PASSIVE_PROVIDER)) {
            providerValue = 2;
        } else if (mProvider.equals("cellid")) {
            providerValue = 3;
        }
        return providerValue;
    }

    /*
    * Method extracts the required location / accuracy from demoLocations saved in the SharedPreferences
    * */

    private Location getRandomDemoLocation() {

        // Any failure returns null. This covers a missing or unparsable preference, an empty array
        // (nextInt(0) throws) and a missing key or non-numeric value. It also covers a provider
        // not among the four below, which leaves location null so setLatitude throws.
        Location location = null;
        try {
            JSONArray demoLocations = new JSONArray(sharedPreferences.getString("demo_locations", ""));

            Random rand = new Random();
            int randomNum = rand.nextInt(demoLocations.length());

            JSONObject demoLocation = demoLocations.getJSONObject(randomNum);

            // The provider match ignores case and surrounding spaces, so " GPS " still maps to
            // gps.
            if (demoLocation.getString("provider").trim().equalsIgnoreCase(LocationManager.GPS_PROVIDER)) {
                location = new Location(MOCK_PROVIDER);

            } else if (demoLocation.getString("provider").trim().equalsIgnoreCase(LocationManager.NETWORK_PROVIDER)) {
                location = new Location(LocationManager.NETWORK_PROVIDER);

            } else if (demoLocation.getString("provider").trim().equalsIgnoreCase(LocationManager.PASSIVE_PROVIDER)) {
                location = new Location(LocationManager.PASSIVE_PROVIDER);

            } else if (demoLocation.getString("provider").trim().equalsIgnoreCase("cellid")) {
                location = new Location("cellid");

            }
            // getString also returns JSON numbers as text, so lat, lon and accuracy may be stored
            // as numbers or numeric strings.
            location.setLatitude(Double.parseDouble(demoLocation.getString("lat")));
            location.setLongitude(Double.parseDouble(demoLocation.getString("lon")));

            // The stored entry carries no time. Every fix is stamped with the current clock, so it
            // always looks fresh.
            Calendar cal = Calendar.getInstance();
            Date date = cal.getTime();
            long time = date.getTime();
            location.setTime(time);

            location.setAccuracy(Float.parseFloat(demoLocation.getString("accuracy")));
        } catch (Exception e) {
            appLogging.log(MockLocationFinder.class, e);

        }
        return location;
    }

    /*
    * returns the Last Known Location
    * */

    @Override
    public Location getLastKnownLocation() {
        return getRandomDemoLocation();
    }

    /*
    * returns Mock Location Provider
    * */

    @Override
    public String getLocationProvider() {
        return MOCK_PROVIDER;
    }

    /**
     * Deliveries already posted are not cancelled; a scheduled one still runs.
     */
    @Override
    public void removeLocationAsServiceListener() {
        //Do Nothing
    }

    @Override
    public void removeLocationUpdateListener() {
        //Do Nothing
    }

    /*
    * Delivers a random demo location to the listener after <b>TIME_OUT</b> millis
    *
    * @param locationListener
    * */

    @Override
    public void setLocationListener(final LocationListener locationListener) {

        // Each call schedules one independent delivery, each with its own random pick. Two calls
        // give two callbacks, each 10 s after its own call.
        schedulerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                locationListener.onLocationChanged(getRandomDemoLocation());
            }
        }, TIME_OUT);
    }

    /*
    * Delivers a random demo location to the service listener after <b>TIME_OUT</b> millis.
    * The given timeout is not used.
    *
    * @param locationAsServiceListener
    * @param timeout
    * */

    @Override
    public void setLocationServiceActions(final LocationAsServiceListener locationAsServiceListener, long timeout) {

        schedulerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Location location = getRandomDemoLocation();
                // The index comes from the entry's own provider, not MOCK_PROVIDER; e.g. a network
                // entry gives 1. Without a demo location, null is reported under MOCK_PROVIDER.
                String provider = location != null ? location.getProvider() : MOCK_PROVIDER;
                locationAsServiceListener.serviceLocationUpdate(location, provider, getProvider(provider));
            }
        }, TIME_OUT);

    }

    /*
   * Timeout is fixed for mock locations
   * */
    @Override
    public void setLocationTimeOut(long timeout) {
        //Do Nothing
    }
}
