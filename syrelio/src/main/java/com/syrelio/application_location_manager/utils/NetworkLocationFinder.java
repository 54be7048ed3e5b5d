package com.syrelio.application_location_manager.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import com.syrelio.application_location_manager.utils.base.LocationAsServiceListener;
import com.syrelio.application_location_manager.utils.base.LocationProviders;
import com.syrelio.logging.AppLogging;

import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Level;

/**
 * This class gets the NETWORK_PROVIDER location
 */

public class NetworkLocationFinder extends LocationProviders {

    public static final String TAG = NetworkLocationFinder.class.getSimpleName();

    protected LocationManager locationManager;

    protected LocationListener locationListener;
    protected String provider;

    protected LocationAsServiceListener locationAsServiceListener;
    private Vector<Location> locationVector;

    protected Context context;

    public AppLogging appLogging = AppLogging.getInstance();

    protected Criteria criteria;

    /**
     *  A Default Timeout of <b>TIME_OUT</b> millis is set so that if no
     * location is received / Services are off it returns without any location
     */
    private long TIME_OUT = 10000;

    /**
     * Minimum time between updates for the single-update request: 60000 ms = 1 minute.
     */
    private long UPDATE_INTERVAL = 60000;

    /**
     * Bound to the Looper of the constructing thread, so both timeouts run on that thread.
     */
    Handler schedulerHandler = new Handler() {

    };

    /*
    * Constructor
    * @param context
    * */

    public NetworkLocationFinder(Context context) {

        this.context = context;

        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);

        provider = LocationManager.NETWORK_PROVIDER;

    }

    /*
    * returns the NETWORK_PROVIDER Location
    * */

    @Override
    public Location getLastKnownLocation() {
        return locationManager.getLastKnownLocation(provider);
    }

    /*
     * returns the NETWORK_PROVIDER
     * */

    @Override
    public String getLocationProvider() {

        return provider;
    }

    /*
    * Removes LocationServiceListener
    * */

    @Override
    public void removeLocationAsServiceListener() {

        // Removes the service listener and its timeout, so nothing is reported after this.
        locationManager.removeUpdates(locationForService);
        schedulerHandler.removeCallbacks(mUpdateTimeTask);
    }

    /*
    * Removes onLocationUpdate Listener
    * */

    @Override
    public void removeLocationUpdateListener() {

        // Tears down both flows: the single-update listener with its timeout, and the service
        // listener with its timeout. Both listeners call this, so finishing one flow also stops
        // the other.
        locationManager.removeUpdates(singleUpdateListener);
        schedulerHandler.removeCallbacks(stopLocationUpdateProcess);

        locationManager.removeUpdates(locationForService);
        schedulerHandler.removeCallbacks(mUpdateTimeTask);
    }

    /*
    * On timeout, reports no location to the single update listener
    * */

    Runnable stopLocationUpdateProcess = new Runnable() {

        @Override
        public void run() {

            if (null != singleUpdateListener) {

                // Routing null through singleUpdateListener forwards it and then removes updates.
                // The caller therefore gets exactly one onLocationChanged: a fix or null.
                singleUpdateListener.onLocationChanged((Location) null);
            }
        }
    };

    /*
    * Sets environment for any Location Listener
    * A Default Timeout of <b>TIME_OUT</b> millis is set so that if no
    * location is received / Services are off it returns without any location
    *
    * @param locationListener
    * */

    @Override
    public void setLocationListener(LocationListener listener) {

        this.locationListener = listener;

        if (null != provider) {

            // minTime is 1 minute and minDistance is 1 m. Whichever comes first, the first fix or
            // the timeout, cancels the other.
            locationManager.requestLocationUpdates(provider, UPDATE_INTERVAL, 1, singleUpdateListener);
            schedulerHandler.postDelayed(stopLocationUpdateProcess, TIME_OUT);
        }
    }

    /*
    * Sets environments for Service handling.
    * A Default Timeout of <b>timeout</b> millis is set so that if no
    * location is received / Services are off it returns without any location
    *
    * @param locationListener
    * @param timeout   in milliseconds
    * */

    @Override
    public void setLocationServiceActions(LocationAsServiceListener locationAsServiceListener, long timeOut) {

        this.locationAsServiceListener = locationAsServiceListener;

        if (null != provider) {

            // With 0 ms and 0 m every fix is delivered, so several can be collected before timeOut
            // ms pass.
            locationManager.requestLocationUpdates(provider, 0, 0, locationForService);
            schedulerHandler.postDelayed(mUpdateTimeTask, timeOut);
        }
    }

    /*
    * Setter for setting timeout
    * */

    @Override
    public void setLocationTimeOut(long timeOut) {

        TIME_OUT = timeOut;
    }

    /*
    * Listener for a single location update; forwards events to locationListener
    * */

    LocationListener singleUpdateListener = new LocationListener() {

        public void onLocationChanged(Location location) {
            appLogging.log(NetworkLocationFinder.class, Level.INFO, "In SingleUpdateListener onLocationChanged - " + location);
            // With CONSIDER_DEVICE_TIME the fix time is replaced by the device clock before
            // forwarding.
            if (ApplicationConstants.CONSIDER_DEVICE_TIME && null != location) {
                location.setTime(System.currentTimeMillis());
                appLogging.log(NetworkLocationFinder.class, Level.INFO, "In SingleUpdateListener onLocationChanged after time update - " + location);
            }

            if (null != locationListener) {

                locationListener.onLocationChanged(location);
            }

            // Removing after forwarding keeps this a one-shot listener.
            removeLocationUpdateListener();
        }

        public void onStatusChanged(String providerName, int status, Bundle extras) {
            appLogging.log(NetworkLocationFinder.class, Level.INFO, "In SingleUpdateListener onStatusChanged Provider - " + providerName + " Status - " + status);
            if (null != locationListener) {

                locationListener.onStatusChanged(providerName, status, extras);
            }
        }

        public void onProviderEnabled(String providerName) {
            appLogging.log(NetworkLocationFinder.class, Level.INFO, "In SingleUpdateListener onProviderEnabled Provider - " + providerName);
            if (null != locationListener) {

                locationListener.onProviderEnabled(providerName);
            }
        }

        public void onProviderDisabled(String providerName) {
            appLogging.log(NetworkLocationFinder.class, Level.INFO, "In SingleUpdateListener onProviderDisabled Provider - " + providerName);
            if (null != locationListener) {

                locationListener.onProviderDisabled(providerName);
            }
        }
    };

    /*
    * Runs on service timeout: reports the most accurate collected location,
    * or a recent enough last known location
    * */

    public Runnable mUpdateTimeTask = new Runnable() {

        public void run() {

            // Updates are removed first so no fix is added to locationVector while it is scanned.
            removeLocationUpdateListener();

            Location bestLocation = null;
            if (null != locationVector && locationVector.size() > 0) {

                Iterator<Location> locationIterator = locationVector.iterator();
                while (locationIterator.hasNext()) {

                    Location location = locationIterator.next();
                    if (location != null) {

                        // A smaller accuracy value is a tighter radius, and on a tie the earlier
                        // fix stays. E.g. stored 80, 65, 65 picks the first 65.
                        if (bestLocation == null) {

                            bestLocation = location;
                        }
                        else if (location.getAccuracy() < bestLocation.getAccuracy()) {

                            bestLocation = location;
                        }
                    }
                }
                // Reported once: the next request collects its own fixes.
                locationVector = null;
            }

            // The last known fix is a fallback only when nothing was collected and
            // lastKnownLocationAge is not -1. It is used only if its time difference is at most
            // lastKnownLocationAge, so the report may still be null.
            if ((bestLocation == null) && (lastKnownLocationAge != -1)) {

                Location lastKnownLocation = getLastKnownLocation();
                appLogging.log(NetworkLocationFinder.class, Level.INFO, "Considering LastKnownLocation - " + lastKnownLocation);
                if (null != lastKnownLocation) {

                    long timeDifference = General.getTimeDifference(lastKnownLocation.getTime(), System.currentTimeMillis());

                    if (timeDifference <= lastKnownLocationAge) {

                        bestLocation = lastKnownLocation;
                    }
                }
            }

            locationAsServiceListener.serviceLocationUpdate(bestLocation, provider, 1);//1 for network
        }
    };

    /*
    * Location Listener for fetching the location.
    * The fetched location is compared with Default accuracy,if matched then it is returned.
    * On failure to meet the accuracy standard,it is collected until a better location is obtained or till timeout is reached.
    * On timeout the most accurate collected location is returned
    * */

    LocationListener locationForService = new LocationListener() {

        public void onLocationChanged(Location location) {
            appLogging.log(NetworkLocationFinder.class, Level.INFO, "In locationForService onLocationChanged - " + location);
            if (ApplicationConstants.CONSIDER_DEVICE_TIME && null != location) {
                location.setTime(System.currentTimeMillis());
                appLogging.log(NetworkLocationFinder.class, Level.INFO, "In locationForService onLocationChanged after time update - " + location);
            }

            // accuracyAccepted of -1 turns the filter off: every fix, including null, is reported
            // at once.
            if (accuracyAccepted.doubleValue() == -1) {

                if (defaultTimeoutRequired) {
                    removeLocationUpdateListener();
                }
                locationAsServiceListener.serviceLocationUpdate(location, provider, 1);
                //0 for gps,1 for n/w ,2 for passive
            } else {

                // E.g. with accuracyAccepted 50, a fix with accuracy 30 is reported now and one
                // with 80 is stored for the timeout pick.
                if (null != location && location.getAccuracy() <= accuracyAccepted) {

                    // Only with defaultTimeoutRequired are updates and the pending timeout
                    // cancelled. Otherwise updates continue and the posted timeout still runs.
                    if (defaultTimeoutRequired) {
                        removeLocationUpdateListener();
                    }

                    if (null != locationVector) {

                        // Clearing stored fixes keeps a later timeout from picking them.
                        locationVector.removeAllElements();
                        locationVector = null;
                    }

                    locationAsServiceListener.serviceLocationUpdate(location, provider, 1);
                } else {

                    // Fixes with latitude or longitude exactly 0 are never stored.
                    if (null != location && location.getLatitude() != 0 && location.getLongitude() != 0) {

                        if (null == locationVector) {

                            locationVector = new Vector<Location>();
                        }

                        locationVector.add(location);
                    }
                }
            }
        }

        public void onStatusChanged(String providerName, int status, Bundle extras) {

            appLogging.log(NetworkLocationFinder.class, Level.INFO, "In locationForService onStatusChanged Provider - " + providerName + " Status - " + status);

        }

        public void onProviderEnabled(String providerName) {
            appLogging.log(NetworkLocationFinder.class, Level.INFO, "In locationForService onProviderEnabled Provider - " + providerName);

        }

        public void onProviderDisabled(String providerName) {
            appLogging.log(NetworkLocationFinder.class, Level.INFO, "In locationForService onProviderDisabled Provider - " + providerName);
            // Without defaultTimeoutRequired a disabled provider is only logged, and any posted
            // timeout still reports.
            if (defaultTimeoutRequired) {
                removeLocationUpdateListener();
                locationAsServiceListener.serviceLocationUpdate(null, providerName, 1);//1 for n/w ,2 for passive
            }
        }
    };
}
