/*
 * Holds shared key names and a helper for comparing times; GPSLastLocationFinder measures a fix's
 * age with getTimeDifference.
 */
package com.syrelio.application_location_manager.utils;

public final class General {
	public static final String BATTERY_STATE = "BATTERY_STATE";
	public static final String PREFERENCES_FILE = "PREFERENCES_FILE";

	public static final String LOGIN_USER_NAME = "LOGIN_USER_NAME";
	public static final String LOGIN_USER_PASSWORD = "LOGIN_USER_PASSWORD";
	public static final String LOGIN_EMP_ID = "LOGIN_EMP_ID";
	public static final String APPLICATION_BASE_URL = "APPLICATION_BASE_URL";

	public static final String APPLICATION_TODAYS_END_TIME = "APPLICATION_TODAYS_END_TIME";
	public static final String APPLICATION_TOMORROWS_START_TIME = "APPLICATION_TOMORROWS_START_TIME";

	/**
	 * The order of the arguments does not matter: 2000 and 5000 give 3000, as do 5000 and 2000.
	 */
	public static long getTimeDifference( long time1, long time2 ) {
		return Math.abs( time1 - time2 );
	}
}
