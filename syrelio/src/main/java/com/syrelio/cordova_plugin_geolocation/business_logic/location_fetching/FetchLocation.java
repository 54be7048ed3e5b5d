/*
 * Keeps one shared fetcher for the plugin, which hands each location result to every registered
 * LocationListener. Callers register listeners, may set the provider type and frequency, and then
 * call getLocation. getLocation builds a fresh LocationFetcher with a 30000 ms timeout and a
 * 120000 ms limit on last-known location age. When that fetcher reports, the inner listener
 * releases it and passes the location, which may be null, to each listener in the order they were
 * added.
 */
package com.syrelio.cordova_plugin_geolocation.business_logic.location_fetching;

import android.content.Context;
import android.location.Location;

import com.syrelio.application_location_manager.utils.base.LocationAsServiceListener;
import com.syrelio.logging.AppLogging;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Level;

public class FetchLocation {
    public static final long DEFAULT_TIME_OUT = 30000; //Default Time Out

    public static final float DEFAULT_ACCURACY_ACCEPTED = 500; //Meters

    public static final long DEFAULT_LAST_LOCATION_AGE = 120000; //2 mins


    private AppLogging appLogging = AppLogging.getInstance();

    //Instance Variables
    private Context context;

    private long locationFrequencyInterval;

    private int locationProviderType;

    private LocationFetcher locationFetcher;

    /**
     * Listeners are never removed and duplicates are kept, so each result reaches a listener as
     * many times as it was added.
     */
    private ArrayList<LocationListener> locationListenerArrayList;

    private static FetchLocation fetchLocation;

    private FetchLocation(Context context) {
        this.context = context;
    }

    /**
     * The first call's context is kept for the life of the process; contexts passed on later calls
     * are ignored.
     */
    public static FetchLocation getInstance(Context context) {
        if(fetchLocation == null){
            fetchLocation = new FetchLocation(context);
        }
        return fetchLocation;
    }

    private class LocationServiceListener implements LocationAsServiceListener{
        /**
         * Releases the finished fetcher first, then sends the same location, null on failure, to
         * each listener; the provider name and delay stop here and are not passed on.
         */
        @Override
        public void serviceLocationUpdate(Location location, String currentProvider, int delayInFetchingLocation) {
            appLogging.log(FetchLocation.class, Level.INFO, "Fetched location - " + location);

            if (locationFetcher != null)
                locationFetcher.removeCurrentCallBack();

            if(locationListenerArrayList != null){
                for (LocationListener locationListener : locationListenerArrayList) {
                    locationListener.locationUpdate(location);
                }
            }
        }
    }

    /**
     * Does nothing until at least one listener is registered, so a request is only started when
     * its result has somewhere to go.
     */
    public void getLocation(){
        if (locationListenerArrayList != null && !locationListenerArrayList.isEmpty()) {
            // A request still running from an earlier call stops first; its listeners get this one's result.
            if (locationFetcher != null)
                locationFetcher.removeCurrentCallBack();
            HashMap<Integer, Float> locationAccuracyForProvider = new HashMap<Integer, Float>();
            locationAccuracyForProvider.put(0, DEFAULT_ACCURACY_ACCEPTED);
            HashMap<Integer, Long> lastKnownLocationAgeForProvider = new HashMap<Integer, Long>();
            lastKnownLocationAgeForProvider.put(0, DEFAULT_LAST_LOCATION_AGE);
            // The provider array and the accuracy map are passed as null and analysis is off; the
            // age map holds key 0, so the fetcher allows last-known locations.
            locationFetcher = new LocationFetcher(null, new LocationServiceListener(), DEFAULT_TIME_OUT, context, null, lastKnownLocationAgeForProvider, false);
            appLogging.log(FetchLocation.class, Level.INFO, "locationProviderType - " + locationProviderType);
            appLogging.log(FetchLocation.class, Level.INFO, "locationFrequencyInterval - " + locationFrequencyInterval);
            locationFetcher.setLocationProviderType(locationProviderType);
            locationFetcher.setLocationFrequency(locationFrequencyInterval);
            locationFetcher.performLocationRequest();
        }
    }

    public int getLocationProviderType() {
        return locationProviderType;
    }

    public void setLocationFrequencyInterval(long locationFrequencyInterval) {
        this.locationFrequencyInterval = locationFrequencyInterval;
    }

    /**
     * Creates the list on first use; ArrayList.add always returns true.
     */
    public boolean setLocationListener(LocationListener watchGeoLocationCallback) {
        if(locationListenerArrayList == null){
            locationListenerArrayList = new ArrayList<LocationListener>();
        }
        return locationListenerArrayList.add(watchGeoLocationCallback);
    }

    public void setLocationProviderType(int locationProviderType) {
        this.locationProviderType = locationProviderType;
    }
}
