/*
 * Listens to the platform location manager and forwards each GPS fix to a fused-location listener
 * passed in by the caller. GPS status events are logged. Satellite status events also recount how
 * many satellites were used in the latest fix, reading the status through the LocationComponent's
 * GPS location manager. Provider enable, disable and status changes are only logged. Exceptions
 * raised while handling a fix are caught and logged so they do not reach the caller of
 * onLocationChanged.
 */
package com.syrelio.application_location_manager.fused_location_components.listener;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;

import com.syrelio.application_location_manager.fused_location_components.components.LocationComponent;
import com.syrelio.logging.AppLogging;

import java.util.Iterator;

import org.apache.log4j.Level;

public class GPSLocationListener implements LocationListener, GpsStatus.Listener, GpsStatus.NmeaListener {

    /**
     * Static, so every new instance overwrites the one value shared by all instances of this
     * listener.
     */
    private static String listenerName;
    LocationComponent locationComponent;
    protected String ageOfDgpsData;
    protected String dgpsId;
    protected String geoIdHeight;
    protected String latestHdop;
    protected String latestPdop;
    protected String latestVdop;
    //number of satellites used in the fix at the latest satellite status event
    protected int satellitesUsedInFix;
    private Context context;
    private AppLogging appLogging = AppLogging.getInstance();
    /**
     * The fix is passed on to this listener. Constructing with null makes each fix end in the
     * catch block in onLocationChanged, where it is logged and dropped.
     */
    com.google.android.gms.location.LocationListener mainListener;

    public GPSLocationListener(Context context, LocationComponent locationComponent, String listenerName, com.google.android.gms.location.LocationListener mainListener) {
        this.context = context;
        this.locationComponent = locationComponent;
        GPSLocationListener.listenerName = listenerName;
        //Receiving passed copy of main listener of location component
        this.mainListener=mainListener;
    }

    @Override
    public void onGpsStatusChanged(int event) {

        switch (event) {

            case GpsStatus.GPS_EVENT_FIRST_FIX:
                appLogging.log(GPSLocationListener.class, Level.DEBUG, "GPS Event First Fix");

                break;

            case GpsStatus.GPS_EVENT_STARTED:
                appLogging.log(GPSLocationListener.class, Level.INFO, "GPS Event Started");

                break;

            case GpsStatus.GPS_EVENT_STOPPED:
                appLogging.log(GPSLocationListener.class, Level.INFO, "GPS Event Stopped");

                break;

            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:


                // Passing null asks the manager for a fresh GpsStatus object instead of refilling
                // an existing one.
                GpsStatus gpsStatus = locationComponent.getGpsLocationManager().getGpsStatus(null);
                int maxSatellites = gpsStatus.getMaxSatellites();

                Iterator<GpsSatellite> iters = gpsStatus.getSatellites().iterator();
                int count = 0;
                // Reset on each satellite event so the tally reflects only the current snapshot,
                // not a running total.
                satellitesUsedInFix = 0;
                // The loop ends when the iterator runs out or once count has passed maxSatellites.
                // For example, with 5 satellites reported and a maximum of 32, all 5 are visited.
                while (iters.hasNext() && count <= maxSatellites) {
                    GpsSatellite gpsSatellite = iters.next();

                    satellitesUsedInFix += gpsSatellite.usedInFix() ? 1 : 0;
                    count++;


                }

                // The logged figure is the number of satellites visited, not the number used in
                // the fix.
                appLogging.log(GPSLocationListener.class, Level.DEBUG,String.valueOf(count)+" satellites");
                break;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Catches failures from reading the location for the log line as well as from the
        // forwarded call, so one bad fix cannot stop later deliveries.
        try {
            appLogging.log(GPSLocationListener.class, Level.INFO, "Location Received in GPSLocationListener" + location.getLatitude() + " " + location.getLongitude()+" "+location.getAccuracy());
            mainListener.onLocationChanged(location);

        } catch (Exception e) {
            appLogging.log(GPSLocationListener.class, Level.ERROR, "Exception in GeneralLocationListener.onLocationChanged " + e.getMessage());
        }
    }

    @Override
    public void onNmeaReceived(long timestamp, String s) {
    }

    @Override
    public void onProviderDisabled(String s) {
        appLogging.log(GPSLocationListener.class, Level.INFO, "Provider disabled: " + s);
    }

    @Override
    public void onProviderEnabled(String s) {
        appLogging.log(GPSLocationListener.class, Level.INFO, "Provider enabled: " + s);
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

        // Provider is no longer available when TEMPORARILY_UNAVAILABLE,
        // or not allowed when OUT_OF_SERVICE
        if (i == LocationProvider.OUT_OF_SERVICE) {
            appLogging.log(GPSLocationListener.class, Level.INFO, s + " is out of service");
        }

        // Provider is now available
        if (i == LocationProvider.AVAILABLE) {
            appLogging.log(GPSLocationListener.class, Level.INFO, s + " is available");
        }

        // Provider is no longer available when TEMPORARILY_UNAVAILABLE,
        // but still allowed because user can turn it back on
        if (i == LocationProvider.TEMPORARILY_UNAVAILABLE) {
            appLogging.log(GPSLocationListener.class, Level.INFO, s + " is temporarily unavailable");
        }
    }

}
