/*
 * Holds the constants shared by the location code. They cover distance and time limits for
 * background updates, the preference file and keys behind the stored fallback position, and a
 * one-time registration flag. They also include the integer codes that CentralLocationFinder
 * passes to its provider factory to choose which providers to run.
 */
package com.syrelio.application_location_manager.utils;

public class ApplicationConstants {
    public static int DEFAULT_RADIUS = 150; // meters

    /**
     * Integer division of the radius, so 150 / 2 gives 75 meters; this is the minimum distance
     * between the background GPS and passive updates.
     */
    public static int MAX_DISTANCE = ApplicationConstants.DEFAULT_RADIUS / 2; // meters

    /**
     * 1000 * 60 * 15 = 900000 milliseconds, used as the minimum time between those background
     * updates.
     */
    public static long MAX_TIME = 1000 * 60 * 15; // 15 minutes in milliseconds

    public static String SHARED_PREFERENCE_FILE = "LOCATION_GURU_PREFERENCE_FILE";

    public static String LOCATION_PARAMETERS_LAT = "LOCATION_PARAMETERS_LAT";

    public static String LOCATION_PARAMETERS_LON = "LOCATION_PARAMETERS_LON";

    public static String LOCATION_PARAMETERS_PROVIDER = "LOCATION_PARAMETERS_PROVIDER";

    public static String LOCATION_PENDING_ADDED = "LOCATION_PENDING_ADDED";

    public static boolean CONSIDER_DEVICE_TIME = false;

    public static final int GPS_PROVIDER = 0;

    public static final int NETWORK_PROVIDER = 1;

    public static final int PASSIVE_PROVIDER = 2;

    public static final int CELL_ID_PROVIDER = 3;

    public static final int MOCK_LOCATION_PROVIDER = 4;

    public static final int MLP_PROVIDER = 5;

    public static final int TRAIL_LOCATION_PROVIDER = 6;


    public static final int FUSED = 2;

    public static final int GPS_ONLY = 1;

    public static final String SECO_KEY_NAME = "X-API-Key";

    public static final String SECO_KEY_VALUE = "YOUR_API_KEY";
}
