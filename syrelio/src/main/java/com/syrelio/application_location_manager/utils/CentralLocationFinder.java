/*
 * Runs several location providers at once from a sequence of integer codes, and supplies a
 * best-effort last-known position. While the flag in SharedPreferences still reads "NO", the
 * constructor registers broadcast updates for the GPS and passive providers, then sets the flag so
 * later instances skip this. getLocation builds each provider through LocationProviderFactory,
 * caches it at its position in the sequence, and starts it with the shared timeout and the single
 * listener, so that listener may get several results or nulls. The remove methods work on that
 * cache, so they depend on getLocation having run.
 */
package com.syrelio.application_location_manager.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.syrelio.application_location_manager.receivers.LocationChangedReceiver;
import com.syrelio.application_location_manager.utils.base.LocationProviders;

import java.util.List;

public class CentralLocationFinder {

    private Context context;

    /**
     * Provider codes in request order, such as ApplicationConstants.GPS_PROVIDER; index i here
     * matches index i in cachedLocationProviders.
     */
    private int[] providersSequence;

    /**
     * Filled by getLocation; its entries stay null until then.
     */
    private LocationProviders[] cachedLocationProviders;

    /**
     * Handed to each provider in getLocation; it is 0 until setLocationTimeOut is called.
     */
    private long locationTimeOut;

    private LocationProviderFactory locationProviderFactory;

    /**
     * One listener shared by every provider, so it hears from each of them.
     */
    private LocationListener locationListener;

    protected LocationManager locationManager;

    protected PendingIntent gpsLocationListener;

    protected PendingIntent passiveLocationListener;

    /**
     * Keeps the application context for creating the individual providers
     * and registers the cached-location broadcasts once.
     *
     * @param context
     * @param locationListener
     * @param providersSequence
     */
    public CentralLocationFinder(Context context, LocationListener locationListener,
                                 int[] providersSequence) {
        this.context = context;
        this.locationManager = (LocationManager) this.context
                .getSystemService(Context.LOCATION_SERVICE);
        this.locationListener = locationListener;
        this.providersSequence = providersSequence;
        this.locationProviderFactory = new LocationProviderFactory(context);
        this.cachedLocationProviders = new LocationProviders[providersSequence.length];
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                ApplicationConstants.SHARED_PREFERENCE_FILE, 0x8000);
        // A missing key reads as "NO", so only the first construction against this preference file
        // registers the background updates. The "YES" flag is committed before registering.
        String pendingAdded=sharedPreferences.getString(ApplicationConstants.LOCATION_PENDING_ADDED,"NO");
        if (pendingAdded.compareTo("NO")==0){
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(ApplicationConstants.LOCATION_PENDING_ADDED, "YES");
            editor.commit();
            // Both registrations deliver to LocationChangedReceiver by broadcast, no more often
            // than MAX_TIME (15 minutes) and MAX_DISTANCE (75 meters).
            gpsLocationListener = PendingIntent.getBroadcast(this.context,
                    0, new Intent(this.context, LocationChangedReceiver.class),
                    PendingIntent.FLAG_UPDATE_CURRENT);

            passiveLocationListener = PendingIntent.getBroadcast(this.context,
                    0, new Intent(this.context, LocationChangedReceiver.class),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // Adding Listeners so that cached location are picked up
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    ApplicationConstants.MAX_TIME, ApplicationConstants.MAX_DISTANCE,
                    gpsLocationListener);
            locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER,
                    ApplicationConstants.MAX_TIME, ApplicationConstants.MAX_DISTANCE,
                    passiveLocationListener);
        }
    }

    /**
     * Calls this method to get last known bestKnownLocation.
     *
     * @return
     */
    public Location getLastKnownLocation() {
        // Checks every provider the system knows, enabled or not, and keeps the fix with the
        // smallest accuracy radius. For example, GPS at 20 m beats network at 500 m, and on a tie
        // the provider listed first is kept because the comparison is strict.
        List<String> providers = locationManager.getAllProviders();
        Location bestKnownLocation = null;
        // Starting from Float.MAX_VALUE lets the first non-null fix win.
        float bestLocationAccuracy = Float.MAX_VALUE;
        long bestLocationTime = Long.MAX_VALUE;
        Location currentBestKnownLocation;
        for (String provider : providers) {
            currentBestKnownLocation = locationManager.getLastKnownLocation(provider);
            if (currentBestKnownLocation != null) {
                float currentLocationAccuracy = currentBestKnownLocation.getAccuracy();
                long currentLocationTime = currentBestKnownLocation.getTime();
                // check if current bestKnownLocation is older/newer
                if ((currentLocationTime < Long.MAX_VALUE)
                        && currentLocationAccuracy < bestLocationAccuracy) {
                    bestKnownLocation = currentBestKnownLocation;
                    bestLocationAccuracy = currentLocationAccuracy;
                    bestLocationTime = currentLocationTime;
                } else if ((currentLocationTime > Long.MAX_VALUE)
                        && bestLocationAccuracy == Float.MAX_VALUE
                        && currentLocationTime < bestLocationTime) {
                    bestKnownLocation = currentBestKnownLocation;
                    bestLocationTime = currentLocationTime;
                }
            }
        }
        // Fallback when no provider has a fix: a position saved in SharedPreferences under the
        // lat, lon and provider keys.
        if (bestKnownLocation == null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(
                    ApplicationConstants.SHARED_PREFERENCE_FILE, 0x8000);
            String defaultLatitude = sharedPreferences.getString(
                    ApplicationConstants.LOCATION_PARAMETERS_LAT, "0");
            String defaultLongitude = sharedPreferences.getString(
                    ApplicationConstants.LOCATION_PARAMETERS_LON, "0");
            String defaultProvider = sharedPreferences.getString(
                    ApplicationConstants.LOCATION_PARAMETERS_PROVIDER, "");
            // The values are stored as strings, and Double.valueOf throws NumberFormatException
            // for text that is not a number.
            double doubleLatitude = Double.valueOf(defaultLatitude);
            double doubleLongitude = Double.valueOf(defaultLongitude);
            // The defaults "0", "0" and "" all fail this test, so with nothing saved the method
            // returns null; a saved coordinate of exactly 0 also counts as missing.
            if (doubleLatitude != 0 && doubleLongitude != 0 && !defaultProvider.equals("")) {
                bestKnownLocation = new Location(defaultProvider);
                bestKnownLocation.setLatitude(doubleLatitude);
                bestKnownLocation.setLongitude(doubleLongitude);
            }
        }
        return bestKnownLocation;
    }

    /**
     * Stops all location update listeners.
     */
    public void removeAllLocationUpdateListeners() {
        // Walks the cache built by getLocation; calling this before getLocation reaches null
        // entries and throws NullPointerException.
        for (int counter = 0; counter < providersSequence.length; counter++) {
            LocationProviders provider = cachedLocationProviders[counter];
            provider.removeLocationUpdateListener();
        }
    }

    /**
     * Stops a particular location update listener.
     *
     * @param index
     */
    public void removeLocationUpdateListener(int index) {
        // index follows the order of providersSequence.
        cachedLocationProviders[index].removeLocationUpdateListener();
    }

    /**
     * Requests a location from each provider in the sequence.
     */
    public void getLocation() {
        for (int counter = 0; counter < providersSequence.length; counter++) {
            // A new provider object is made on every call and replaces the cached one, so the
            // remove methods reach only the providers from the latest getLocation.
            LocationProviders provider = locationProviderFactory
                    .getLocationProvider(providersSequence[counter]);
            cachedLocationProviders[counter] = provider;
            // The timeout is set before the listener because setting the listener starts the
            // request, and CellIDLocationFinder reads its timeout at that moment.
            provider.setLocationTimeOut(locationTimeOut);
            provider.setLocationListener(locationListener);
        }
    }

    /**
     * Sets the time out for the location.
     *
     * @param locationTimeOut
     */
    public void setLocationTimeOut(long locationTimeOut) {
        // Takes effect only at the next getLocation, which is where the value is handed to the
        // providers.
        this.locationTimeOut = locationTimeOut;
    }
}
