/*
 * Builds one LocationProviders object per provider code through LocationProviderFactory and keeps
 * them for the object's lifetime. startService holds a partial wake lock and arms every provider
 * with locationAsServiceListener, which files the latest fix under its provider name in
 * locationMap. The repeating acquiredLocationAnalysis run reads that map once per window, reports
 * a result, clears the map and reposts itself, so each result only reflects that window's reports.
 * stopService needs an earlier startService, because only startService creates the wake lock it
 * releases.
 */
package com.syrelio.application_location_manager.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Handler;
import android.os.PowerManager;

import com.syrelio.application_location_manager.utils.base.LocationAsServiceListener;
import com.syrelio.application_location_manager.utils.base.LocationProviders;

import java.util.HashMap;

/**
 * This class is use when Location need to be determine based on
 * available providers.
 * Periodically picks, among the locations reported by the providers,
 * the one with the best accuracy and passes it to the listener.
 */
public class LocationFinder {


    private Context context;
    private int[] providers;
    private LocationProviders[] cachedLocationProviders;
    private LocationProviderFactory locationProviderFactory;
    private PowerManager powerManager;
    private long delayForAnalysis;
    private long actualDelay;
    private LocationListener locationListener;
    private HashMap<String, Location> locationMap;
    private PowerManager.WakeLock wakeLock;

    private static final String POWER_MANAGER_TAG = "POWER_MANAGER_TAG";

    /**
     * The field initializers for scheduleHandler and acquiredLocationAnalysis run before this
     * body, so both exist when the first analysis is posted; new Handler() binds to the calling
     * thread's Looper, so construct this on a thread that has one.
     */
    public LocationFinder(Context context, long acquisitionTimeOut, int[] providers, LocationListener locationListener) {
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        this.actualDelay = acquisitionTimeOut;
        // The analysis window is the timeout plus 100 ms, e.g. a 5000 ms timeout gives an analysis
        // every 5100 ms.
        this.delayForAnalysis = acquisitionTimeOut + 100;
        this.context = context;
        this.providers = providers;
        this.locationListener = locationListener;
        locationProviderFactory = new LocationProviderFactory(this.context);
        // The array is indexed like providers, so the order of the codes given is the order in
        // which the analysis reads providers.
        this.cachedLocationProviders = new LocationProviders[providers.length];
        this.locationMap = new HashMap<String, Location>();
        for (int index = 0; index < providers.length; index++) {
            LocationProviders locationProvider = locationProviderFactory.getLocationProvider(providers[index]);
            cachedLocationProviders[index] = locationProvider;
        }
        // The first analysis is scheduled here, and again by each startService.
        scheduleHandler.postDelayed(acquiredLocationAnalysis, this.delayForAnalysis);
    }

    Handler scheduleHandler = new Handler();


    public void startService() {
        // A new wake lock is made on each start; the analysis uses a non-null wakeLock as its sign
        // that providers should be re-armed.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, POWER_MANAGER_TAG);
        wakeLock.acquire();
        // The first analysis comes one window after the start, also after a stopService.
        scheduleHandler.removeCallbacks(acquiredLocationAnalysis);
        scheduleHandler.postDelayed(acquiredLocationAnalysis, delayForAnalysis);
        for (LocationProviders locationProvider : cachedLocationProviders) {
            // Each start resets the provider's accepted accuracy to -1.0 before it is armed.
            locationProvider.accuracyAccepted = -1.0;
            locationProvider.setLocationServiceActions(locationAsServiceListener, actualDelay);
        }
    }


    /**
     * Releases the lock taken in startService, detaches every provider and cancels the pending
     * analysis so no further results reach the listener.
     */
    public void stopService() {
        wakeLock.release();
        for (LocationProviders locationProvider : cachedLocationProviders)
            locationProvider.removeLocationUpdateListener();
        scheduleHandler.removeCallbacks(acquiredLocationAnalysis);
    }

    LocationAsServiceListener locationAsServiceListener = new LocationAsServiceListener() {
        @Override
        public void serviceLocationUpdate(Location location, String provider, int providerCode) {
            // A later fix from the same provider overwrites the earlier one, so at most one fix
            // per provider name is kept per window.
            locationMap.put(provider, location);
        }
    };

    Runnable acquiredLocationAnalysis = new Runnable() {

        @Override
        public void run() {
            Location bestLocation = null;
            float bestAccuracy = Float.MAX_VALUE;
            long bestTime = Long.MAX_VALUE;
            long mostRecentLocationAge = Long.MAX_VALUE;
            for (LocationProviders locationProvider : cachedLocationProviders) {
                // Lookup is by the provider's name, the same key serviceLocationUpdate stores
                // under; providers with no fix this window are skipped.
                Location presentLocation = locationMap.get(locationProvider.getLocationProvider());
                if (null != presentLocation) {
                    float presentAccuracy = presentLocation.getAccuracy();
                    long presentTime = presentLocation.getTime();
                    // mostRecentLocationAge stays Long.MAX_VALUE, so in practice this picks the
                    // lowest accuracy value (in meters); e.g. fixes of 30 and 12 give the 12 fix,
                    // and on a tie the earlier provider in the array wins because the test is
                    // strict.
                    if (presentTime < mostRecentLocationAge && presentAccuracy < bestAccuracy) {
                        bestAccuracy = presentAccuracy;
                        bestLocation = presentLocation;
                        bestTime = presentTime;
                    } else if (presentTime > mostRecentLocationAge && bestAccuracy == Float.MAX_VALUE && presentTime < bestTime) {
                        //never happens
                        bestLocation = presentLocation;
                        bestTime = presentTime;
                    }
                }

            }
            // A fix carrying time 0 is stamped with the current time before it is handed out.
            if (null != bestLocation && bestLocation.getTime() == 0) {
                bestLocation.setTime(System.currentTimeMillis());
            }
            // The listener is called on every run, with null when no provider reported in this
            // window.
            locationListener.onLocationChanged(bestLocation);
            scheduleHandler.postDelayed(this, delayForAnalysis);
            // Clearing after the callback keeps a stale fix from winning the next window.
            locationMap.clear();//clear location store
            // Each provider's service cycle reports once, so the providers that startService armed
            // are armed again for the next window.
            if (null != wakeLock) {
                for (LocationProviders locationProvider : cachedLocationProviders)
                    locationProvider.setLocationServiceActions(locationAsServiceListener, actualDelay);
            }
        }
    };


}
