/*
 * Collects one location fix from each of several location providers and hands a result to a single
 * listener. The constructor configures every non-null provider with its accepted accuracy and
 * last-known-location age, looked up by provider constant, and registers this object as the
 * callback for each. Each provider's first report in a round arrives at serviceLocationUpdate,
 * which detaches that provider. It then either forwards a usable fix at once (when analysis is
 * off) or stores the fix until every provider has answered. Once all have answered,
 * acquireLocationAnalysis picks one stored fix, forwards it and clears the map, and the round
 * counters are reset.
 */
package com.syrelio.cordova_plugin_geolocation.business_logic.location_fetching;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.syrelio.application_location_manager.fused_location_components.components.LocationComponent;
import com.syrelio.application_location_manager.utils.ApplicationConstants;
import com.syrelio.application_location_manager.utils.LocationProviderFactory;
import com.syrelio.application_location_manager.utils.base.LocationAsServiceListener;
import com.syrelio.application_location_manager.utils.base.LocationProviders;
import com.syrelio.logging.AppLogging;

import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Level;

public class OldLocationFinder implements LocationAsServiceListener {
	
	private HashMap<Integer, Float> accuracyAccepted;
	private HashMap<Integer, Long> lastKnownLocationAge;
	/**
	 * Fix reported by each provider in the current round, keyed by the provider name passed to
	 * serviceLocationUpdate; a provider that reported no fix maps to null.
	 */
	private HashMap<String, Location> locationMap;
	
	/**
	 * Number of responses counted in the current round; compared with actualLocationProvidersCount
	 * to decide when the round is complete.
	 */
	private int respondedProvider = 0;
	private LocationProviders[] currentLocationProviders;
	/**
	 * Count of non-null entries in the provider array, so null slots never hold a round open.
	 */
	private int actualLocationProvidersCount;
	private LocationAsServiceListener locationAsServiceListener;
	// Providers that already responded; only the first event from each
	// provider is processed
	private Vector<String> respondedProviderVector = null;
	private long locationTimeOut = -1;
	private boolean analyseLocations;
	private Context context;
	
	private AppLogging appLogging = AppLogging.getInstance();
	private long correctGpsTime = -1;
	private LocationComponent locationComponent;

	private long requestTime;
	public static final String INTENT_EXTRA_LOCATION = "INTENT_EXTRA_LOCATION";

	public OldLocationFinder(LocationProviders[] locationProviders,
	        LocationAsServiceListener locationAsServiceListener,
	        long locationTimeOut, Context context,
	        HashMap<Integer, Float> accuracyAccepted,
	        HashMap<Integer, Long> lastKnownLocationAge,
	        boolean analyseLocations) {
		// Sets a static flag in ApplicationConstants, so the value is seen by all code that reads
		// it, not just this instance.
		ApplicationConstants.CONSIDER_DEVICE_TIME = true;
		
		this.locationMap = new HashMap<String, Location>();
		this.currentLocationProviders = locationProviders;
		this.locationTimeOut = locationTimeOut;
		this.locationAsServiceListener = locationAsServiceListener;
		this.analyseLocations = analyseLocations;
		this.context = context;

		if (locationProviders != null && locationProviders.length > 0) {
			for (LocationProviders locationProvider : locationProviders) {
				if (locationProvider != null) {
					this.actualLocationProvidersCount++;
					locationProvider.defaultTimeoutRequired = false;
					// -1 is kept when there is no entry for this provider's constant, including
					// when the map itself is null.
					double accuracy = -1;
					long locationAge = -1;
					if (accuracyAccepted != null) {
						int providerConstant = LocationProviderFactory
						        .getLocationProviderConstant(locationProvider);

						if (accuracyAccepted.containsKey(providerConstant))
							accuracy = accuracyAccepted.get(providerConstant);
					}

					if (lastKnownLocationAge != null) {
						int providerConstant = LocationProviderFactory
						        .getLocationProviderConstant(locationProvider);

						if (lastKnownLocationAge.containsKey(providerConstant))
							locationAge = lastKnownLocationAge.get(providerConstant);
					}
					locationProvider.accuracyAccepted = accuracy;
					locationProvider.lastKnownLocationAge = locationAge;
					// Registers this finder as the provider's callback with the round's timeout;
					// responses then arrive through serviceLocationUpdate.
					locationProvider.setLocationServiceActions(this,
					        locationTimeOut);
				}
			}
		}
	}

	/**
	 * Walks the providers in array order and picks from the stored fixes: a fix whose provider
	 * string is gps wins outright, otherwise the one with the smallest accuracy value. Example:
	 * fixes with accuracy 50 and 30 from two non-gps providers yield the 30 one, but a gps fix
	 * from a later provider replaces that choice. With no stored fix the listener receives a null
	 * location and a null provider.
	 */
	private void acquireLocationAnalysis() {
		Log.v(TEST_LOCATION_TAG, "acquiredLocationAnalysis ");
		Location location = null;
		float accuracy = Float.MAX_VALUE;
		long minTimeDifference = Long.MAX_VALUE;
		String trueProvider = null;
		for (LocationProviders locationProvider : currentLocationProviders) {
			if (locationProvider != null) {

				// Looked up by getLocationProvider(), so a fix is found only when that name
				// matches the key used in serviceLocationUpdate.
				Location loc = locationMap.get(locationProvider
				        .getLocationProvider());
				if (loc != null) {

					String provider = loc.getProvider();
					if (provider != null && provider.trim().equals("gps")) {
						location = loc;
						trueProvider = provider;
						break;

					}

					float acc = loc.getAccuracy();
					long locTime = loc.getTime();
					if (locTime < Long.MAX_VALUE && acc < accuracy) {
						trueProvider = loc.getProvider();
						location = loc;
						accuracy = acc;
						minTimeDifference = locTime;
					} else if (locTime > Long.MAX_VALUE
					        && accuracy == Float.MAX_VALUE
					        && locTime < minTimeDifference) {
						trueProvider = loc.getProvider();
						location = loc;
						minTimeDifference = locTime;
					}

				}
			}
		}

		if (locationAsServiceListener != null) {
			// Forwards with provider constant -1, as the direct path in serviceLocationUpdate
			// does.
			locationAsServiceListener.serviceLocationUpdate(location,
			        trueProvider, -1);
		}

		// Empties the map for the next round; the response counters are reset by the caller.
		locationMap.clear();

	}

	/**
	 * Removes the listener of the provider with the given provider constant
	 * 
	 */
	public void removeCallback(int providerConstant) {
		appLogging.log(OldLocationFinder.class, Level.INFO,
		        "Removing Callback for provider - " + providerConstant);

		if (currentLocationProviders != null
		        && currentLocationProviders.length > 0) {
			for (LocationProviders locationProvider : currentLocationProviders) {
				if (locationProvider != null) {
					// Every provider whose constant matches is detached, not just the first.
					if (providerConstant == LocationProviderFactory
					        .getLocationProviderConstant(locationProvider)) {
						locationProvider.removeLocationAsServiceListener();
						appLogging.log(OldLocationFinder.class, Level.INFO,
						        "Callback removed for provider - "
						                + providerConstant);
					}
				}
			}
		}

	}

	public void removeCurrentCallBack() {
		appLogging.log(OldLocationFinder.class, Level.INFO,
		        "Removing current callback");
		// Dropping the listener first means results still arriving are counted and stored but not
		// forwarded anywhere.
		this.locationAsServiceListener = null;
		if (currentLocationProviders != null
		        && currentLocationProviders.length > 0) {
			for (LocationProviders locationProvider : currentLocationProviders) {
				if (locationProvider != null) {
					locationProvider.removeLocationAsServiceListener();
				}
			}
		}

	}

	/**
	 * Synchronized so the shared round state (vector, counter, map) is changed by one report at a
	 * time. Example with three providers and analysis off: two null responses raise the count to
	 * 2, then a valid third fix is forwarded directly and the round resets. Had the third also
	 * been null, the count would reach 3 and the analysis would forward null.
	 */
	@Override
	public synchronized void serviceLocationUpdate(Location location,
	        final String provider, final int providerConstant) {

		if (respondedProviderVector == null)
			respondedProviderVector = new Vector<String>();

		// A second report from a provider already counted this round is ignored.
		for (String respondedProvider : respondedProviderVector) {

			if (respondedProvider.equals(provider)) {
				return;
			}
		}

		respondedProviderVector.add(provider);

		// Stop listening to this provider
		removeCallback(providerConstant);

		String loc = null;
		if (location != null)
			loc = location.toString();

		// A fix with latitude and longitude both exactly 0 is treated as no fix.
		if (location != null && location.getLatitude() == 0
		        && location.getLongitude() == 0)
			location = null;

		AppLogging.getInstance().log(
		        OldLocationFinder.class,
		        Level.INFO,
		        "location found by provider - " + provider + " - " + loc);

		AppLogging.getInstance().log(OldLocationFinder.class, Level.INFO,
		        "Is location analysis required - " + analyseLocations);

		AppLogging.getInstance().log(OldLocationFinder.class, Level.INFO,
		        "GeoLocation Listener - " + locationAsServiceListener);

		if (analyseLocations == false) {
			if (location != null) {

				if (this.locationAsServiceListener != null) {
					this.locationAsServiceListener.serviceLocationUpdate(
					        location, provider, -1);
				}
				// Resetting the vector lets providers that are still attached report again and
				// begin a fresh count.
				respondedProvider = 0;
				respondedProviderVector = null;
				locationMap.clear();
				// Forwarded: this fix does not start the next round.
				return;
			}
		}
		respondedProvider++;
		Log.v(TEST_LOCATION_TAG, "responded provider count -  "
		        + respondedProvider);
		Log.v(TEST_LOCATION_TAG, "location found by provider - " + provider
		        + " - " + loc);

		// A null fix is stored too, so the provider still counts toward completion even though the
		// analysis skips it.
		locationMap.put(provider, location);

		Log.v(TEST_LOCATION_TAG, "locationAsServiceListener");

		// Exact equality: the round completes only once the count of responses reaches the number
		// of non-null providers.
		if (respondedProvider == actualLocationProvidersCount) {

			acquireLocationAnalysis();

			respondedProvider = 0;
			respondedProviderVector = null;

		}
	}

	private static final String TEST_LOCATION_TAG = "TEST_LOCATION_TAG";

}
