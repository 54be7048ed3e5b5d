/*
 * Decides from stored locations either whether a restart is called for or whether the device
 * counts as offline, and reports the answer to a LocationAnalysisListener. The constructor fixes
 * which of the two checks runs. startAnalysis then runs that check once against
 * LocationDatabaseOperation and calls the matching listener method. The restart check holds when
 * every consecutive pair in the two-hour set lies within the distance threshold, and the offline
 * check holds when the thirty-minute query returns nothing. The analysis methods are synchronized
 * on the instance, so one object runs one check at a time.
 */
package com.syrelio.cordova_plugin_geolocation.business_logic.location_analysis;

import android.content.Context;

import com.syrelio.cordova_plugin_geolocation.database.location.LocationDatabaseOperation;
import com.syrelio.cordova_plugin_geolocation.model.GeoLocation;
import com.syrelio.cordova_plugin_geolocation.utils.GeoUtils;
import com.syrelio.logging.AppLogging;

import java.util.Vector;

import org.apache.log4j.Level;

public class AnalyseLocations {

    private static final long OFFLINE_LOCATIONS_TIME_CONSTRAINT = 30 * 60 * 1000; //30 mins

    private static final double DISTANCE_THRESHOLD = 50; //Meters

    private static final long OLD_LOCATIONS_TIME = 2 * 60 * 60 * 1000; //2 hours

    public static final int ANALYSE_LOCATIONS_FOR_RESTART = 1;

    public static final int ANALYSE_LOCATIONS_FOR_OFFLINE_STATE = 2;

    private AppLogging appLogging = AppLogging.getInstance();

    private LocationAnalysisListener locationAnalysisListener;

    private Context context;

    private LocationDatabaseOperation locationDatabaseOperation;

    /**
     * Must be ANALYSE_LOCATIONS_FOR_RESTART or ANALYSE_LOCATIONS_FOR_OFFLINE_STATE; the default 0
     * or any other value makes startAnalysis do nothing.
     */
    private int analyseWhat = 0;

    public AnalyseLocations(Context context, int analyseWhat, LocationAnalysisListener locationAnalysisListener) {
        appLogging.log(AnalyseLocations.class, Level.INFO, "GeoLocation analysis initialized.");
        this.context = context;
        this.analyseWhat = analyseWhat;
        this.locationAnalysisListener = locationAnalysisListener;
        locationDatabaseOperation = LocationDatabaseOperation.getInstance();
    }

    /**
     * True only when the query returns at least two locations and each neighbouring pair is closer
     * than DISTANCE_THRESHOLD. Example: three points 10 and 20 apart give a count of 2, which
     * equals size minus 1, so the result is true; one pair at 60 makes it false. An empty result
     * also gives false, since the loop never runs and 0 differs from -1.
     */
    private synchronized boolean checkForDeviceRestart() {
        Vector<GeoLocation> geoLocationVector = locationDatabaseOperation.getOldLocations(context, OLD_LOCATIONS_TIME, false);
        if (geoLocationVector != null) {
            // A single location has no pair to compare, so it never signals a restart.
            if (geoLocationVector.size() == 1) {
                return false;
            } else {
                appLogging.log(AnalyseLocations.class, Level.INFO, "No. of geoLocations available for analysis - " + geoLocationVector.size());
                int deviceRestartConstraintsSatisfiedCount = 0;
                for (int i = 0; i < geoLocationVector.size() - 1; i++) {
                    GeoLocation firstGeoLocation = geoLocationVector.get(i);
                    GeoLocation secondGeoLocation = geoLocationVector.get(i + 1);
                    double distance = GeoUtils.getDistanceBetweenLatLonPair(firstGeoLocation.getLatitude(), firstGeoLocation.getLongitude(), secondGeoLocation.getLatitude(), secondGeoLocation.getLongitude());
                    if (distance < DISTANCE_THRESHOLD)
                        deviceRestartConstraintsSatisfiedCount++;
                }
                if (deviceRestartConstraintsSatisfiedCount == geoLocationVector.size() - 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Any location returned for the thirty-minute window means online; a null or empty result
     * means offline.
     */
    private synchronized boolean isOffline() {
        Vector<GeoLocation> geoLocationVector = locationDatabaseOperation.getOldLocations(context, OFFLINE_LOCATIONS_TIME_CONSTRAINT, true);
        if (geoLocationVector == null || geoLocationVector.size() == 0) {
            return true;
        }
        return false;
    }

    /**
     * The result is computed even when there is no listener, and is then dropped.
     */
    public synchronized void startAnalysis() {
        if (analyseWhat == ANALYSE_LOCATIONS_FOR_RESTART) {
            boolean isRestartRequired = checkForDeviceRestart();
            if (locationAnalysisListener != null)
                locationAnalysisListener.requireRestart(isRestartRequired);
        } else if (analyseWhat == ANALYSE_LOCATIONS_FOR_OFFLINE_STATE) {
            boolean isOffline = isOffline();
            appLogging.log(AnalyseLocations.class, Level.INFO, "isOffline - " + isOffline);
            if (locationAnalysisListener != null)
                locationAnalysisListener.offline(isOffline);
        }

    }

}
