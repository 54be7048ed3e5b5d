/*
 * Obtains a location for one request and reports it to a LocationAsServiceListener, trying
 * LocationComponent first and falling back step by step. A caller constructs it, may enable the
 * old-component fallback, and then calls performLocationRequest. The stored
 * discard_fused_location_provider setting can send the request straight to OldLocationFinder
 * instead. When LocationComponent yields no location, through a timeout, a connection failure or
 * suspension, or a stale last-known fix, sendFusedLocationResponse retries once at balanced
 * priority. After that it tries OldLocationFinder if allowed, and otherwise reports null.
 * removeCurrentCallBack releases whichever component is active and runs before each switch.
 */
package com.syrelio.cordova_plugin_geolocation.business_logic.location_fetching;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.syrelio.application_location_manager.fused_location_components.components.LocationComponent;
import com.syrelio.application_location_manager.fused_location_components.listener.LocationComponentListener;
import com.syrelio.application_location_manager.fused_location_components.listener.PlayServiceConnectionListener;
import com.syrelio.application_location_manager.utils.ApplicationConstants;
import com.syrelio.application_location_manager.utils.LocationProviderFactory;
import com.syrelio.application_location_manager.utils.base.LocationAsServiceListener;
import com.syrelio.application_location_manager.utils.base.LocationProviders;
import com.syrelio.cordova_plugin_geolocation.database.settings.SettingsSharedPreferences;
import com.syrelio.logging.AppLogging;

import java.util.HashMap;

import org.apache.log4j.Level;

public class LocationFetcher {

    private AppLogging appLogging = AppLogging.getInstance();

    private long locationTimeOut = -1;

    private LocationComponent locationComponent;

    private OldLocationFinder oldLocationFinder;

    /**
     * Stays false unless canRequestOldLocationComponent(true) is called before the fallback is
     * reached, so by default a second miss reports null.
     */
    private boolean canRequestOldLocationComponent = false;

    /**
     * Never set back to true, so each instance retries at balanced priority at most once.
     */
    private boolean retryWithBalancedPriority = true;

    private Context context;

    //High accuracy priority
    private int priority = 100;

    private long locationFrequency;

    private int locationProviderType;

    /**
     * Only key 0 is ever read from this map and from lastKnownLocationAge.
     */
    private HashMap<Integer, Float> accuracyAccepted;

    private HashMap<Integer, Long> lastKnownLocationAge;

    private LocationProviders[] currentLocationProviders;

    private boolean analyseLocations;

    private LocationAsServiceListener locationAsServiceListener;

    private boolean discardNewLocationComponent = false;

    private long requestTime;

    public LocationFetcher(LocationProviders[] locationProviders, LocationAsServiceListener locationAsServiceListener, long locationTimeOut, Context context, HashMap<Integer, Float> accuracyAccepted, HashMap<Integer, Long> lastKnownLocationAge, boolean analyseLocations) {
        // Sets a static flag shared across the location manager, so it stays true for every later
        // user once any fetcher has been built.
        ApplicationConstants.CONSIDER_DEVICE_TIME = true;
        // Taken once at construction; retries reuse it, so the last-known age limit is measured
        // from the first attempt.
        this.requestTime = System.currentTimeMillis();
        this.currentLocationProviders = locationProviders;
        this.locationTimeOut = locationTimeOut;
        this.locationAsServiceListener = locationAsServiceListener;
        this.analyseLocations = analyseLocations;
        this.context = context;
        this.accuracyAccepted = accuracyAccepted;
        this.lastKnownLocationAge = lastKnownLocationAge;
    }

    private void requestFromOldLocationComponent() {
        // Providers come from factory indexes 0 and 1. The finder is built with analysis on and
        // reports to oldLocationAsServiceListener rather than straight to the caller.
        LocationProviders[] locationProviders = new LocationProviders[]{new LocationProviderFactory(context).getLocationProvider(0), new LocationProviderFactory(context).getLocationProvider(1)};
        oldLocationFinder = new OldLocationFinder(locationProviders, oldLocationAsServiceListener, locationTimeOut, context, accuracyAccepted, lastKnownLocationAge, true);
    }

    /**
     * Central decision point for every LocationComponent outcome. Example from a fresh instance: a
     * first null switches priority from 100 to 102 and restarts the request. A second null goes to
     * OldLocationFinder if that is allowed; otherwise the caller gets (null, null, -1). A non-null
     * location is always delivered with the provider it names.
     */
    private void sendFusedLocationResponse(Location location) {
        if (location != null) {
            locationAsServiceListener.serviceLocationUpdate(location, location.getProvider(), -1);
        } else if (retryWithBalancedPriority) {
            //Balanced power accuracy priority
            priority = 102;
            retryWithBalancedPriority = false;
            // Releases the failed component and clears the field before performLocationRequest
            // builds a replacement.
            removeCurrentCallBack();
            performLocationRequest();
        } else if (canRequestOldLocationComponent) {
            removeCurrentCallBack();
            requestFromOldLocationComponent();
        } else {
            locationAsServiceListener.serviceLocationUpdate(null, null, -1);
        }
    }

    public void canRequestOldLocationComponent(boolean canRequestOldLocationComponent) {
        this.canRequestOldLocationComponent = canRequestOldLocationComponent;
    }

    /**
     * Read from settings on each request, with a default of 600000; performLocationRequest passes
     * this value to the component, not the locationFrequency field.
     */
    public long getLocationFrequencyInterval() {
        long locationFrequencyInterval = new SettingsSharedPreferences(context).getLong("frequencyInterval", 600000L);
        appLogging.log(LocationFetcher.class, Level.INFO, "locationFrequencyInterval - " + locationFrequencyInterval);
        return locationFrequencyInterval;
    }

    /**
     * Read from settings with a default of 0; performLocationRequest passes this stored setting to
     * the component.
     */
    public int getLocationProviderType() {
        int locationProviderType = new SettingsSharedPreferences(context).getInt("locationProvider", 0);
        appLogging.log(LocationFetcher.class, Level.INFO, "locationProviderType - " + locationProviderType);
        return locationProviderType;
    }

    public void performLocationRequest() {
        // The setting is read on every call, including the balanced-priority retry, so a change
        // takes effect on the next attempt.
        discardNewLocationComponent = requiredToDiscardNewLocationComponent();
        appLogging.log(LocationFetcher.class, Level.INFO, "Discard New GeoLocation Component = " + discardNewLocationComponent);
        if (discardNewLocationComponent) {
            appLogging.log(LocationFetcher.class, Level.INFO, "Using old GeoLocation Component");
            requestFromOldLocationComponent();
        } else {
            appLogging.log(LocationFetcher.class, Level.INFO, "Using new GeoLocation Component");
            locationComponent = new LocationComponent(context);
            locationComponent.setTimeOut(locationTimeOut);
            if (analyseLocations) {
                appLogging.log(LocationFetcher.class, Level.INFO, "Need to wait till timeout.");
                locationComponent.setWaitTillTimeOut(true);
            }
            if (accuracyAccepted != null && accuracyAccepted.size() > 0) {
                // Reads key 0 only; a non-empty map without that key would fail when the missing
                // value is unboxed.
                float currentAccuracyAccepted = accuracyAccepted.get(0);
                appLogging.log(LocationFetcher.class, Level.INFO, "Accuracy set for GPS is considered - " + currentAccuracyAccepted);
                locationComponent.setLocationAccuracy(currentAccuracyAccepted);
            }
            // A non-empty age map only switches last-known use on; the age limit itself is checked
            // in lastLocation.
            if (lastKnownLocationAge != null && lastKnownLocationAge.size() > 0) {
                appLogging.log(LocationFetcher.class, Level.INFO, "Considering lastknown location");
                locationComponent.setLastKnownLocationAllowed(true);
            }
            locationComponent.setPriority(priority);
            locationComponent.setLocationFrequency(getLocationFrequencyInterval());
            locationComponent.setLocationProviderType(getLocationProviderType());
            locationComponent.setPlayServiceConnectionListener(playServiceConnectionListener);
            locationComponent.setLocationComponentListener(locationComponentListener);
            locationComponent.setContinuousLocationUpdate(true);
            locationComponent.getLocation();
        }
    }

    /**
     * Matches each stored provider by its factory constant and detaches every match. A null or
     * empty provider array, which is what FetchLocation passes, makes this a no-op.
     */
    public void removeCallback(int provider) {
        appLogging.log(LocationFetcher.class, Level.INFO, "Removing Callback for provider - " + provider);
        if (currentLocationProviders != null && currentLocationProviders.length > 0) {
            for (LocationProviders locationProvider : currentLocationProviders) {
                if (locationProvider != null) {
                    int currentProviderType = LocationProviderFactory.getLocationProviderConstant(locationProvider);
                    if (provider == currentProviderType) {
                        //Remove location provider as a service.
                        locationProvider.removeLocationAsServiceListener();
                        appLogging.log(LocationFetcher.class, Level.INFO, "Callback removed for provider - " + provider);
                    }
                }
            }
        }
    }

    //Play Service callbacks
    private PlayServiceConnectionListener playServiceConnectionListener = new PlayServiceConnectionListener() {
        // Only logs; the request goes on inside LocationComponent.
        @Override
        public void onConnected(Bundle bundle) {
            appLogging.log(LocationFetcher.class, Level.INFO, "In onConnected");
        }

        // A failed or suspended Play Services connection is treated like an absent location and so
        // enters the fallback chain.
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            appLogging.log(LocationFetcher.class, Level.INFO, "In onConnectionFailed - " + connectionResult);
            sendFusedLocationResponse(null);
        }

        @Override
        public void onConnectionSuspended(int i) {
            appLogging.log(LocationFetcher.class, Level.INFO, "In onConnectionSuspended");
            sendFusedLocationResponse(null);
        }
    };

    //Location Component callbacks
    private LocationComponentListener locationComponentListener = new LocationComponentListener() {
        // A last-known fix is accepted only when the age map is non-empty and the fix lies within
        // the key 0 limit of requestTime. Example: a requestTime of 1,000,000 and a fix time of
        // 900,000 give 100,000 ms, which is within 120,000, so the fix is delivered; a fix 200,000
        // ms away counts as a miss. Because of Math.abs, a fix stamped after requestTime is judged
        // the same way.
        @Override
        public void lastLocation(Location lastLocation) {
            appLogging.log(LocationFetcher.class, Level.INFO, "LastLocation - " + lastLocation);
            if (lastKnownLocationAge != null && lastKnownLocationAge.size() > 0) {
                if (lastLocation != null) {
                    // Reads the field; the local variable declared on the next line hides it from
                    // there on.
                    long currentProviderLastKnowLocationAgePermitted = lastKnownLocationAge.get(0);
                    long lastKnownLocationAge = Math.abs(requestTime - lastLocation.getTime());
                    if (lastKnownLocationAge <= currentProviderLastKnowLocationAgePermitted) {
                        sendFusedLocationResponse(lastLocation);
                    } else {
                        sendFusedLocationResponse(null);
                    }
                } else {
                    sendFusedLocationResponse(null);
                }
            } else {
                sendFusedLocationResponse(null);
            }
        }

        @Override
        public void onLocationChanged(Location location) {
            appLogging.log(LocationFetcher.class, Level.INFO, "Current GeoLocation - " + location);
            sendFusedLocationResponse(location);
        }

        // A timeout feeds the same fallback as any other miss.
        @Override
        public void onTimeOut() {
            appLogging.log(LocationFetcher.class, Level.INFO, "Time out");
            sendFusedLocationResponse(null);
        }
    };

    //------Old Location Component callbacks--------
    LocationAsServiceListener oldLocationAsServiceListener = new LocationAsServiceListener() {
        // Releases the finder before forwarding, then reports the location with its own provider;
        // the incoming provider string and failure code are dropped, and -1 is always sent.
        @Override
        public void serviceLocationUpdate(Location location, String provider, int locationUpdateFailure) {
            appLogging.log(LocationFetcher.class, Level.INFO, "Current GeoLocation from old location component - " + location);
            if (oldLocationFinder != null) {
                oldLocationFinder.removeCurrentCallBack();
                oldLocationFinder = null;
            }
            if (location == null) {
                locationAsServiceListener.serviceLocationUpdate(null, null, -1);
            } else {
                locationAsServiceListener.serviceLocationUpdate(location, location.getProvider(), -1);
            }
        }
    };

    /**
     * Releases both components if present and clears them, so a second call, or a call with
     * nothing active, does nothing.
     */
    public void removeCurrentCallBack() {
        if (locationComponent != null) {
            locationComponent.removeTimeOutCallback();
            locationComponent.removeCallbacks();
            locationComponent = null;
        }

        if (oldLocationFinder != null) {
            oldLocationFinder.removeCurrentCallBack();
            oldLocationFinder = null;
        }
    }

    /**
     * Defaults to false, so LocationComponent is used unless the setting is stored as true.
     */
    public boolean requiredToDiscardNewLocationComponent() {
        return new SettingsSharedPreferences(context).getBoolean("discard_fused_location_provider", false);
    }

    /**
     * Stores the value only; requests take frequency and provider type from settings instead.
     */
    public void setLocationFrequency(long locationFrequency) {
        this.locationFrequency = locationFrequency;
    }

    public void setLocationProviderType(int locationProviderType) {
        this.locationProviderType = locationProviderType;
    }

}
