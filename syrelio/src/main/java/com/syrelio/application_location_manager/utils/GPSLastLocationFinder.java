/*
 * Gets GPS fixes from the Android LocationManager in two modes that share one Handler.
 * setLocationListener starts a one-shot request: the first fix, or null after TIME_OUT, goes to
 * the caller's LocationListener, and all updates are then removed. setLocationServiceActions
 * starts a service cycle in which fixes stream into locationForService and an NMEA listener reads
 * satellite time to stamp them. A fix that is accurate enough is reported at once; otherwise
 * mUpdateTimeTask reports the best buffered fix, or a recent last known location, when timeOut
 * expires. removeLocationUpdateListener tears down both modes, so ending either one also ends the
 * other.
 */
package com.syrelio.application_location_manager.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import com.syrelio.application_location_manager.utils.base.LocationAsServiceListener;
import com.syrelio.application_location_manager.utils.base.LocationProviders;
import com.syrelio.logging.AppLogging;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.apache.log4j.Level;

public class GPSLastLocationFinder extends LocationProviders {

    public static final String TAG = "GPSLastLocationFinder"; //$NON-NLS-1$
    public AppLogging appLogging = AppLogging.getInstance();

    protected Context context;
    protected LocationManager locationManager;
    protected Criteria criteria;
    private String provider;
    /**
     * Wait in milliseconds before a one-shot request gives up; setLocationTimeOut changes it for
     * later calls of setLocationListener only.
     */
    private long TIME_OUT = 10 * 1000; // 10 seconds
    /**
     * Minimum time between fixes for the one-shot request, 60000 ms.
     */
    private long UPDATE_INTERVAL = 1000 * 60 * 1; // 1 Minutes
    /**
     * Satellite UTC time in epoch milliseconds from the last parsed RMC sentence; -1 means none
     * has been read in the current cycle.
     */
    private long nmeaTime = -1;

    protected LocationListener locationListener;
    protected LocationAsServiceListener locationAsServiceListener;
    /**
     * Fixes of the current cycle that were not accurate enough to report at once; null when
     * nothing is buffered.
     */
    private Vector<Location> locationVector;

    /**
     * Created without a Looper argument, so it posts to the Looper of the thread that builds this
     * object, and both timeouts run there.
     */
    Handler schedulerHandler = new Handler() {
    };

    // Ends a single update that got no location within the timeout
    Runnable stopLocationUpdateProcess = new Runnable() {

        @Override
        public void run() {
            if ( singleUpdateListener != null ) {
                // A null fix tells the caller that no location arrived in time, and
                // onLocationChanged then removes all updates.
                singleUpdateListener.onLocationChanged( (Location) null );
            }
        }
    };

    LocationListener singleUpdateListener = new LocationListener() {

        @Override
        public void onStatusChanged( String provider, int status, Bundle extras ) {
            appLogging.log( GPSLastLocationFinder.class, Level.INFO, "In SingleUpdateListener onStatusChanged Provider - " + provider + " Status - " + status ); //$NON-NLS-1$ //$NON-NLS-2$
            if ( locationListener != null ) {
                locationListener.onStatusChanged( provider, status, extras );
            }
        }

        @Override
        public void onProviderEnabled( String provider ) {
            appLogging.log( GPSLastLocationFinder.class, Level.INFO, "In SingleUpdateListener onProviderEnabled Provider - " + provider ); //$NON-NLS-1$
            if ( locationListener != null ) {
                locationListener.onProviderEnabled( provider );
            }
        }

        @Override
        public void onProviderDisabled( String provider ) {
            appLogging.log( GPSLastLocationFinder.class, Level.INFO, "In SingleUpdateListener onProviderDisabled Provider - " + provider ); //$NON-NLS-1$
            if ( locationListener != null ) {
                locationListener.onProviderDisabled( provider );
            }
        }

        @Override
        public void onLocationChanged( Location location ) {
            appLogging.log( GPSLastLocationFinder.class, Level.INFO, "In SingleUpdateListener onLocationChanged - " + location ); //$NON-NLS-1$
            // When device time is preferred, the fix carries the phone's clock instead of the
            // provider's timestamp.
            if (ApplicationConstants.CONSIDER_DEVICE_TIME && location != null) {
                location.setTime(System.currentTimeMillis());
                appLogging.log( GPSLastLocationFinder.class, Level.INFO, "In SingleUpdateListener onLocationChanged after time update - " + location ); //$NON-NLS-1$
            }
            if ( locationListener != null ) {
                locationListener.onLocationChanged( location );
            }
            // Clears the pending timeout too, so a fix that arrives first prevents the null
            // report.
            removeLocationUpdateListener();
        }
    };

    public GPSLastLocationFinder( Context context ) {
        this.context = context;
        this.locationManager = (LocationManager) this.context.getSystemService( Context.LOCATION_SERVICE );
        this.provider = LocationManager.GPS_PROVIDER;
        criteria = new Criteria();
        criteria.setAccuracy( Criteria.ACCURACY_FINE );
    }

    @Override
    public Location getLastKnownLocation() {
        // May be null when the GPS provider has no cached fix.
        return locationManager.getLastKnownLocation( provider );
    }

    @Override
    public String getLocationProvider() {
        return provider;
    }

    @Override
    public void removeLocationAsServiceListener() {
    	// Leaves the one-shot request running, unlike removeLocationUpdateListener.
    	locationManager.removeUpdates( locationForService );
        // The cycle's timeout and its nmea listener end with it.
        schedulerHandler.removeCallbacks(mUpdateTimeTask);
        locationManager.removeNmeaListener(nmeaListener);
    }    

    @Override
    public void removeLocationUpdateListener() {
        locationManager.removeUpdates( singleUpdateListener );
        schedulerHandler.removeCallbacks( stopLocationUpdateProcess );
        // Also stops the service cycle: the runnable mUpdateTimeTask and the updates of locationForService
        schedulerHandler.removeCallbacks(mUpdateTimeTask);
        locationManager.removeUpdates(locationForService);
        // Removes the nmea listener of the service cycle
        locationManager.removeNmeaListener(nmeaListener);

    }

    @Override
    public void setLocationListener( LocationListener locationListener ) {
        this.locationListener = locationListener;
        if ( provider != null ) {
            // The one-shot request asks for fixes at least 60 s and 1 m apart and arms the
            // timeout; the first fix ends it.
            locationManager.requestLocationUpdates( provider, UPDATE_INTERVAL, 1f, singleUpdateListener );
            schedulerHandler.postDelayed( stopLocationUpdateProcess, TIME_OUT );
        }
    }
   
    // Runs when the service cycle times out and reports the best location collected so far
    public Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {

            // Stops every listener before choosing, so no fix is added to locationVector while it
            // is being read.
            removeLocationUpdateListener();

            // Picks the most accurate of the collected locations
            Location accurateLocation = null;
            if ( locationVector != null && locationVector.size() > 0 ) {
                for ( Location currentLocation : locationVector ) {
                    if ( currentLocation != null ) {
                        if ( accurateLocation == null ) {
                            accurateLocation = currentLocation;
                        } else if ( currentLocation.getAccuracy() < accurateLocation.getAccuracy() ) {
                            accurateLocation = currentLocation;
                        }
                    }
                }
                // Reported once: the next cycle collects its own fixes.
                locationVector = null;
            }
            if ( accurateLocation == null ) {
                // When there is no valid location, falls back to the last known location if it is not older than lastKnownLocationAge
            	if(lastKnownLocationAge != -1){
	                Location previousLocation = getLastKnownLocation();
	                appLogging.log( GPSLastLocationFinder.class, Level.INFO, "Considering LastKnownLocation - " + previousLocation );
	                if ( previousLocation != null ) {
	                    long currentTimeInMillis = System.currentTimeMillis();
	                    long locationTime = previousLocation.getTime();
	                    long diff = General.getTimeDifference( locationTime, currentTimeInMillis );
	                    // Age is the absolute gap from now. With lastKnownLocationAge 120000, a
	                    // fix 90 s old is used, while one 3 minutes old leaves null. A value of -1
	                    // turns this fallback off.
	                    if ( diff <= lastKnownLocationAge ) {
	                        accurateLocation = previousLocation;
	                    }
	                }
            	}
            }
            // Called even with null, so a cycle ended by this timeout is always reported.
            locationAsServiceListener.serviceLocationUpdate( accurateLocation, provider, 0 );
        }
    };

    @Override
    public void setLocationServiceActions( LocationAsServiceListener locationAsServiceListener, long timeOut ) {
        this.locationAsServiceListener = locationAsServiceListener;
        if ( provider != null ) {
            // Each cycle reads its own satellite time.
            nmeaTime = -1;
            // Asks for every fix with no minimum time or distance; filtering happens in
            // locationForService.
            locationManager.requestLocationUpdates( provider, 0, 0, locationForService );
            // nmeaListener gets the time from the satellite
            locationManager.addNmeaListener(nmeaListener);
            // timeOut is in milliseconds. The cycle lasts at most this long unless a fix ends it
            // earlier with defaultTimeoutRequired set.
            schedulerHandler.postDelayed( mUpdateTimeTask, timeOut );
        }
    }

    /**
     * Receives fixes of the service cycle and decides whether to report one now or buffer it for
     * mUpdateTimeTask.
     */
    LocationListener locationForService = new LocationListener() {

        @Override
        public void onStatusChanged( String provider, int status, Bundle extras ) {
            appLogging.log( GPSLastLocationFinder.class, Level.INFO, "In locationForService onStatusChanged Provider - " + provider + " Status - " + status ); //$NON-NLS-1$ //$NON-NLS-2$
        }

        @Override
        public void onProviderEnabled( String provider ) {
            appLogging.log( GPSLastLocationFinder.class, Level.INFO, "In locationForService onProviderEnabled Provider - " + provider ); //$NON-NLS-1$
        }

        @Override
        public void onProviderDisabled( String provider ) {
            appLogging.log( GPSLastLocationFinder.class, Level.INFO, "In locationForService onProviderDisabled Provider - " + provider ); //$NON-NLS-1$
            // With defaultTimeoutRequired, turning GPS off ends the cycle at once with a null fix
            // instead of waiting for the timeout.
            if(defaultTimeoutRequired){
                removeLocationUpdateListener();
                locationAsServiceListener.serviceLocationUpdate(null, provider, 0);
            }
        }

        @Override
        public void onLocationChanged( Location location ) {
        	appLogging.log(GPSLastLocationFinder.class, Level.INFO, "In locationForService onLocationChanged - " +location); //$NON-NLS-1$
            // An accuracyAccepted of -1 means any fix is reported as soon as it arrives, including
            // a null one.
            if ( accuracyAccepted == -1 ) {
                //  Set location time from nmeaListener
                if(location != null && nmeaTime != -1){
                    // Device time wins over satellite time when CONSIDER_DEVICE_TIME is set, and
                    // nmeaTime is then left as read.
                    if(ApplicationConstants.CONSIDER_DEVICE_TIME){
                        location.setTime(System.currentTimeMillis());
                        appLogging.log(GPSLastLocationFinder.class, Level.INFO, "In locationForService onLocationChanged after time udpdate - " +location); //$NON-NLS-1$
                    }
                    else{
                        location.setTime(nmeaTime);
                        // Read once, so it stamps one fix; later fixes keep their own time.
                        nmeaTime = -1;
                    }
                }
                // With defaultTimeoutRequired, the cycle ends on this fix. Otherwise updates and
                // the pending timeout keep running, and the listener can be called again.
                if(defaultTimeoutRequired){
                    removeLocationUpdateListener();	
                }
                locationAsServiceListener.serviceLocationUpdate( location, provider, 0 );
            }
            else if ( location != null && location.getAccuracy() <= accuracyAccepted ) {
                // Set location time from nmeaListener
                if(nmeaTime != -1){
                    if(ApplicationConstants.CONSIDER_DEVICE_TIME){
                        location.setTime(System.currentTimeMillis());
                        appLogging.log(GPSLastLocationFinder.class, Level.INFO, "In locationForService onLocationChanged after time udpdate - " +location); //$NON-NLS-1$
                    }
                    else{
                        location.setTime(nmeaTime);
                        nmeaTime = -1;
                    }
                }
                if(defaultTimeoutRequired){
                    removeLocationUpdateListener();	
                }
                // A fix that meets accuracyAccepted makes the buffered weaker fixes irrelevant, so
                // they are discarded. For example, with accuracyAccepted 20, a 15 m fix is
                // reported here, while a 40 m fix is buffered below.
                if(locationVector != null){
                    locationVector.removeAllElements();
                    locationVector = null;
                }
                locationAsServiceListener.serviceLocationUpdate( location, provider, 0 );
            }
            else if (location != null && location.getLatitude() != 0.0 && location.getLongitude() != 0) {
                // Weaker fixes are kept for mUpdateTimeTask, but only when both latitude and
                // longitude are non-zero.
                if (locationVector == null) {
                    locationVector = new Vector<Location>();
                }
                locationVector.add(location);
            }
        }
    };

    @Override
    public void setLocationTimeOut(long timeOut){
        this.TIME_OUT = timeOut;
    }

    // Reads the satellite time from the RMC sentence
    private GpsStatus.NmeaListener nmeaListener = new GpsStatus.NmeaListener() {
        final String NMEA_RMC = "$GPRMC";

        @Override
        public void onNmeaReceived(long timestamp, String s) {
            // Only RMC sentences carry both UTC time and date; every other sentence is ignored.
            if (s == null || !s.startsWith(NMEA_RMC)) {
                return;
            }
            String[] nmeaParts = s.split(",");
            // Field 1 is the UTC time and field 9 the UTC date of the RMC sentence; either may be
            // empty before the receiver has a fix.
            String utcTimeString = nmeaParts[1];
            String utcDateString = nmeaParts[9];
            if ((utcTimeString.length() > 0) && (utcDateString.length() > 0)) {
                SimpleDateFormat utcDateTimeFormat = new SimpleDateFormat("HHmmss.S ddMMyy Z");
                String utcDateTimeString = utcTimeString + " " + utcDateString + " +0000"; // "+0000" to ensure format parsed as UTC
                // On a ParseException, nmeaTime stays -1 and the listener stays registered, so the
                // next RMC sentence is tried.
                try {
                    Date satelliteDateTime = utcDateTimeFormat.parse(utcDateTimeString);
                    nmeaTime = satelliteDateTime.getTime();
                    //remove nmeaListener once get the time from satellite once
                    locationManager.removeNmeaListener(this);
                } catch (ParseException p) {
                }
            }
        }
    };
}
