/*
 * Judges whether a GeoLocation is plausible by comparing it with recent history from
 * LocationDatabaseOperation, and reports one of three outcomes to a LocationValidationListener.
 * startValidation is the entry point. When there is no last known location, or it is more than 30
 * minutes away in time, the result is indeterminate. Otherwise validateLocation first rejects
 * fixes near repeated invalid records of the day, then tests reachability against recent
 * locations. When the result is not valid and GPS requests are allowed, a GPS fix is requested;
 * GPSLocationListener validates that fix and reports it with the original through updateLocation,
 * or falls back to the earlier result on failure.
 */
package com.syrelio.cordova_plugin_geolocation.business_logic.location_validator;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.syrelio.application_location_manager.utils.ApplicationConstants;
import com.syrelio.application_location_manager.utils.LocationProviderFactory;
import com.syrelio.application_location_manager.utils.base.LocationProviders;
import com.syrelio.cordova_plugin_geolocation.database.location.LocationDatabaseOperation;
import com.syrelio.cordova_plugin_geolocation.model.GeoLocation;
import com.syrelio.cordova_plugin_geolocation.utils.DateTimeUtility;
import com.syrelio.cordova_plugin_geolocation.utils.GeoUtils;
import com.syrelio.logging.AppLogging;

import java.util.Date;
import java.util.Vector;

import org.apache.log4j.Level;

/**
 * Service responsible to validate the location based on the criteria :
 * a) Compares the difference of two time location stamps and check if it is less
 * than 30 minutes b) Checks if the GeoLocation fetched falls within
 * the last n(5) locations
 * 
 * 
 */
public class LocationValidatorService {

	public static final int LOCATION_VALID = 1;
	public static final int LOCATION_INVALID = 2;
	/**
	 * The three outcomes passed to the listener; validateLocation returns only these values.
	 */
	public static final int LOCATION_VALIDATION_INDETERMINED = 3;
	public static final long LOCATION_TIME_DIFFERENCE_THRESHOLD = 1800000; // 30
	// Minutes
	public static final long INVALID_LOCATION_TIME_THRESHOLD = 1800000; // 30Mins
	/**
	 * Radius around the checked location within which today's invalid records count against it.
	 */
	public static final long INVALID_LOCATION_DISTANCE_THRESHOLD = 5000; // 5000Meters

	public static int LOCATION_COUNT_TO_COMPARE = 5;
	/**
	 * Rewritten by every validateLocation call that reaches the vote, so this public static holds
	 * the value from the last history checked, shared by all instances.
	 */
	public static int VALID_LOCATION_THRESHOLD = LOCATION_COUNT_TO_COMPARE / 2;
	private Context context;
	private LocationValidationListener locationValidationListener;
	private GeoLocation geoLocation;

	private LocationDatabaseOperation locationDatabaseOperation;

	private AppLogging appLogging = AppLogging.getInstance();
	private boolean canRequestGPSLocation = false;
	private LocationProviders locationProvider;
	private LocationProviderFactory locationProviderFactory;

	/**
	 * Timeout in milliseconds given to the GPS provider in requestGPSLocation.
	 */
	private long LOCATION_TIME_OUT = 60000;

	/**
	 * Allowed travel of 2000 metres per minute between two fixes, used by isValidLocation.
	 */
	public static final double DISTANCE_THRESHOLD_PER_MINUTE = 2000.0;

	/**
	 * A stored fix with accuracy below this value is trusted enough that disagreeing with it makes
	 * the location invalid at once.
	 */
	public static final double ACCURACY_THRESHOLD = 500.00;

	public LocationValidatorService(Context context,
	        GeoLocation geoLocation,
	        LocationValidationListener locationValidationListener,
	        boolean canRequestGPSLocation) {
		// Sets a static flag in ApplicationConstants, so the value is seen by all code that reads
		// it, not just this instance.
		ApplicationConstants.CONSIDER_DEVICE_TIME = true;
		this.context = context;
		this.geoLocation = geoLocation;
		this.locationValidationListener = locationValidationListener;
		this.canRequestGPSLocation = canRequestGPSLocation;
		locationDatabaseOperation = LocationDatabaseOperation.getInstance();
	}

	/**
	 * Checks if the location has been fetched erroneously. Counts the latest
	 * invalid locations of the current day that fall within the distance
	 * threshold of the given location. If this count turns out to be more
	 * than 1 we assume the location fetched is invalid.
	 */

	private boolean isLocationInvalid(GeoLocation location) {
		Vector<GeoLocation> geoLocationFetec = locationDatabaseOperation
		        .getLatestInvalidLocations(context,
		                LOCATION_COUNT_TO_COMPARE,
		                INVALID_LOCATION_TIME_THRESHOLD);

		if (geoLocationFetec != null) {
			appLogging.log(LocationValidatorService.class, Level.INFO,
			        "Localized GeoLocation size for invalid check - "
			                + geoLocationFetec.size());

			int validCount = 0;
			for (GeoLocation geoLoc : geoLocationFetec) {

				long time = geoLoc.getTime();
				Date geoLocationDate = new Date(time);
				Date currentTime = new Date(System.currentTimeMillis());

				// Only records on the same calendar date as the device clock are compared; others
				// are skipped even if returned.
				if (DateTimeUtility.isDateSame(geoLocationDate, currentTime)) {
					double distance = GeoUtils
					        .getDistanceBetweenLatLonPair(location.getLatitude(),
					                location.getLongitude(),
					                geoLoc.getLatitude(),
					                geoLoc.getLongitude());
					if (distance < INVALID_LOCATION_DISTANCE_THRESHOLD) {
						validCount++;
					}

				}

			}

			appLogging.log(LocationValidatorService.class, Level.INFO,
			        "No. of valid locations for invalidity check - "
			                + validCount);
			// Example: two of today's invalid records within 5000 m make the location invalid,
			// while one does not.
			if (validCount > 1) {
				return true;
			}
		}
		return false;

	}

	/**
	 * Treats loc2 as reachable from loc1 when the straight-line distance does not exceed 2000 m
	 * per minute of time gap. Example: fixes 3 minutes apart pass up to 6000 m, and fixes with
	 * equal times pass only at distance 0. Either argument null counts as not valid.
	 */
	private synchronized boolean isValidLocation(GeoLocation loc1,
	        GeoLocation loc2) {

		if (loc1 != null && loc2 != null) {

			double distance = GeoUtils
			        .getDistanceBetweenLatLonPair(loc1.getLatitude(),
			                loc1.getLongitude(),
			                loc2.getLatitude(),
			                loc2.getLongitude());

			double calculatedDistance = DISTANCE_THRESHOLD_PER_MINUTE * (Math
			        .abs(loc1.getTime() - loc2.getTime()) / 60000.0);

			if (distance <= calculatedDistance) {
				return true;
			} else {
				return false;
			}

		}

		return false;
	}

	private void removeGPSLocationCallback() {
		if (locationProvider != null)
			locationProvider.removeLocationUpdateListener();
	}

	/**
	 * Replaces any previously held provider with a fresh one from a new factory and attaches a
	 * listener that remembers the result reached so far, for use if the GPS request fails.
	 */
	private void requestGPSLocation(int validation) {
		locationProviderFactory = new LocationProviderFactory(context);

		locationProvider = locationProviderFactory
		        .getLocationProvider(0);

		locationProvider.setLocationTimeOut(LOCATION_TIME_OUT);
		locationProvider.setLocationListener(new GPSLocationListener(validation));

	}

	/**
	 * Returns INVALID early when the location sits near repeated invalid records, and INDETERMINED
	 * for a null location or a null or too-short history. Otherwise it returns a majority vote of
	 * isValidLocation over the trimmed history.
	 */
	private synchronized int validateLocation(GeoLocation location) {
		if (location != null) {
			if (isLocationInvalid(location))
				return LOCATION_INVALID;

			Vector<GeoLocation> geoLocationVector = locationDatabaseOperation
			        .getLatestLocations(context,
			                LOCATION_COUNT_TO_COMPARE,
			                true);

			if (geoLocationVector != null) {
				appLogging.log(LocationValidatorService.class, Level.INFO,
				        "Localized GeoLocation size - "
				                + geoLocationVector.size());
				int loop = 0;
				// Scans adjacent pairs, and at the first pair more than 30 minutes apart removes
				// everything after the earlier entry of that pair. Example: times 10:00, 9:50,
				// 9:00, 8:55 give a 50-minute gap between 9:50 and 9:00, so the vector is cut to
				// its first two entries.
				for (loop = 0; loop < geoLocationVector.size() - 1; loop++) {
					GeoLocation geoLocation1 = geoLocationVector
					        .get(loop);
					GeoLocation geoLocation2 = geoLocationVector
					        .get(loop + 1);

					long difference = Math.abs(geoLocation1.getTime()
					        - geoLocation2.getTime());

					if (difference > LOCATION_TIME_DIFFERENCE_THRESHOLD) {
						loop++;
						while (loop < geoLocationVector.size()) {
							geoLocationVector.remove(loop);
							loop--;
							loop++;
						}
						break;
					}
				}

				appLogging.log(LocationValidatorService.class, Level.INFO,
				        "Localized GeoLocation size after time check - "
				                + geoLocationVector.size());

				// Fewer than two remaining entries give too little history to vote.
				if (geoLocationVector.size() < 2) {
					return LOCATION_VALIDATION_INDETERMINED;
				}

				// Integer division happens before rounding: 5 entries give 2, and 3 or 2 entries
				// give 1, so at least 3 of 5, 2 of 3 or both of 2 must agree.
				VALID_LOCATION_THRESHOLD = Math.round(geoLocationVector.size() / 2);

				int validCount = 0;

				for (int loop1 = 0; loop1 < geoLocationVector
				        .size(); loop1++) {

					GeoLocation geoLocation = geoLocationVector
					        .get(loop1);

					boolean validLocation = isValidLocation(location,
					        geoLocation);

					// Only the first entry of the trimmed history can veto: if it disagrees and
					// its accuracy is below 500, the location is invalid regardless of the others.
					if (loop1 == 0 && validLocation == false
					        && geoLocation.getAccuracy() < ACCURACY_THRESHOLD) {
						return LOCATION_INVALID;
					}

					if (validLocation) {
						validCount++;
					}
				}
				appLogging
				        .log(LocationValidatorService.class,
				                Level.INFO, "No. of valid locations - "
				                        + validCount);

				if (validCount > VALID_LOCATION_THRESHOLD)
					return LOCATION_VALID;
				else
					return LOCATION_INVALID;
			}
		}
		return LOCATION_VALIDATION_INDETERMINED;
	}

	/**
	 * Does nothing when constructed with a null location. The time gap to the database's last
	 * location decides the path: a missing last location (the gap stays -1) or a gap over 30
	 * minutes skips validation entirely.
	 */
	public synchronized void startValidation() {

		// calculate the time difference between the obtained location
		// time and the last known location time

		if (geoLocation != null) {
			long locTimeDifference = -1;
			long locationTime = geoLocation.getTime();

			GeoLocation lastKnownLocation = locationDatabaseOperation
			        .getLastLocation(context);

			if (lastKnownLocation != null) {
				locTimeDifference = Math.abs(locationTime
				        - lastKnownLocation.getTime());

			}

			// Example: a last location 45 minutes before the new one gives 2700000 ms, above
			// 1800000, so the result is indeterminate or a GPS check begins.
			if (locTimeDifference == -1
			        || locTimeDifference > LOCATION_TIME_DIFFERENCE_THRESHOLD) {
				if (canRequestGPSLocation) {
					requestGPSLocation(LOCATION_VALIDATION_INDETERMINED);
				} else {
					if (locationValidationListener != null) {
						locationValidationListener
						        .locationValidity(LOCATION_VALIDATION_INDETERMINED,
						                geoLocation);
					}
				}
			} else {
				int locationInValidation = validateLocation(geoLocation);
				if (locationInValidation == LOCATION_VALID) {

					if (locationValidationListener != null) {
						locationValidationListener
						        .locationValidity(locationInValidation,
						                geoLocation);
					}
				} else {
					// Both INVALID and INDETERMINED get a second check from GPS when allowed, with
					// the current result kept for fallback.
					if (canRequestGPSLocation) {
						requestGPSLocation(locationInValidation);
					} else {
						if (locationValidationListener != null) {
							locationValidationListener
							        .locationValidity(locationInValidation,
							                geoLocation);
						}
					}
				}

			}
		}

	}

	/**
	 * Handles the GPS request; the fix is validated through the outer instance, so it uses the
	 * synchronized validateLocation and the original geoLocation.
	 */
	private class GPSLocationListener implements LocationListener {

		private int locationValidation = -1;

		public GPSLocationListener(int locationValidation) {
			this.locationValidation = locationValidation;
		}

		private void returnPreviousValidationState() {
			// A stored value of -1 is mapped to INDETERMINED before the original location is
			// reported.
			if (locationValidation == -1) {
				locationValidation = LOCATION_VALIDATION_INDETERMINED;
			}

			if (locationValidationListener != null) {
				locationValidationListener.locationValidity(locationValidation,
				        geoLocation);
			}
		}

		@Override
		public void onLocationChanged(Location location) {

			appLogging.log(LocationValidatorService.class, Level.INFO,
			        "GPS GeoLocation Listener : GeoLocation - " + location);
			if (location != null) {

				GeoLocation gpsGeoLocation = new GeoLocation(location.getProvider());
				gpsGeoLocation.set(location);

				// The GPS fix is validated against the same database history as the original.
				int locationValidity = validateLocation(gpsGeoLocation);

				if (locationValidationListener != null) {
					// Reports through updateLocation rather than locationValidity, passing the GPS
					// fix first and the original second.
					locationValidationListener.updateLocation(locationValidity,
					        gpsGeoLocation,
					        geoLocation);
				}

			} else {

				// Request failed: return the previous validation state and
				// remove the GPS listener
				returnPreviousValidationState();
				removeGPSLocationCallback();
			}

		}

		@Override
		public void onProviderDisabled(String providerName) {
			appLogging.log(LocationValidatorService.class, Level.INFO,
			        "GPS GeoLocation Listener onProviderDisabled : Provider - "
			                + providerName);
			// A disabled provider is handled like a failed request.
			returnPreviousValidationState();
			removeGPSLocationCallback();
		}

		@Override
		public void onProviderEnabled(String providerName) {
			appLogging.log(LocationValidatorService.class, Level.INFO,
			        "GPS GeoLocation Listener onProviderEnabled : Provider - "
			                + providerName);
		}

		@Override
		public void onStatusChanged(String providerName, int status, Bundle b) {
			appLogging.log(LocationValidatorService.class, Level.INFO,
			        "GPS GeoLocation Listener onStatusChanged : Provider - "
			                + providerName
			                + " :: status - " + status);
		}

	}
}
