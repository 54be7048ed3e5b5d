package com.syrelio.application_location_manager.fused_location_components.components;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.syrelio.application_location_manager.fused_location_components.listener.GPSLocationListener;
import com.syrelio.application_location_manager.fused_location_components.listener.LocationComponentListener;
import com.syrelio.application_location_manager.fused_location_components.listener.PlayServiceConnectionListener;
import com.syrelio.application_location_manager.utils.ApplicationConstants;
import com.syrelio.logging.AppLogging;

import java.util.Vector;

import org.apache.log4j.Level;

public class LocationComponent {

	/**
	 * Default location update frequency.
	 */
	private static long DEFAULT_LOCATION_UPDATE_FREQUENCY_THRESHOLD = 300000L,
	/**
	 * Default location timeOut
	 */
	DEFAULT_LOCATION_TIME_OUT = 60000L,
	/**
	 * The default max retry count.
	 */
	DEFAULT_MAX_RETRY = 3L;

	/**
	 * The location manager.
	 */
	LocationManager locationManager;
	private Context context;
	GPSLocationListener gpsLocationListner;
	/**
	 * The app logging.
	 */
	private AppLogging appLogging = AppLogging.getInstance();

	/**
	 * The play service connection listener.
	 */
	private PlayServiceConnectionListener playServiceConnectionListener;

	/**
	 * The google api client.
	 */
	private GoogleApiClient googleApiClient;

	/**
	 * Expected accuracy for location
	 */
	private float locationAccuracy = -1;

	/**
	 * Gets the time out.
	 * 
	 * @return the time out
	 */
	public long getTimeOut() {
		return timeOut;
	}

	/**
	 * Sets the time out.
	 * 
	 * @param timeOut
	 *            the new time out
	 */
	public void setTimeOut(long timeOut) {
		this.timeOut = timeOut;
	}

	/**
	 * Expected time out.
	 */
	private long timeOut = DEFAULT_LOCATION_TIME_OUT;

	/**
	 * Whether to continuously update location.
	 */
	private boolean continuousLocationUpdate;

	/**
	 * Whether to single location update.
	 */
	private boolean singleLocationFix;
	/**
	 * Gets the location component listner.
	 * 
	 * @return the location component listner
	 */
	public LocationComponentListener getLocationComponentListener() {
		return locationComponentListener;
	}

	/**
	 * Sets the location component listner.
	 * 
	 * @param locationComponentListner
	 *            the new location component listner
	 */
	public void setLocationComponentListener(
			LocationComponentListener locationComponentListner) {
		this.locationComponentListener = locationComponentListner;
	}

	/**
	 * Whether to use last known location.
	 */
	private boolean isLastKnownLocationAllowed;

	/**
	 * Whether to wait till it times out.
	 */
	private boolean waitTillTimeOut;

	/**
	 * Vector containing locations.
	 */
	private Vector<Location> locationVector;
	/**
	 * The location listner.
	 */
	private LocationComponentListener locationComponentListener;

	/**
	 * The location request.
	 */
	private LocationRequest locationRequest;

	/**
	 * @return the continuousLocationUpdate
	 */
	public boolean isContinuousLocationUpdate() {
		return continuousLocationUpdate;
	}

	/**
	 * @return the isLastKnownLocationAllowed
	 */
	public boolean isLastKnownLocationAllowed() {
		return isLastKnownLocationAllowed;
	}

	/**
	 * @param continuousLocationUpdate
	 *            the continuousLocationUpdate to set
	 */
	public void setContinuousLocationUpdate(boolean continuousLocationUpdate) {
		this.continuousLocationUpdate = continuousLocationUpdate;
	}

	/**
	 * @param isLastKnownLocationAllowed
	 *            the isLastKnownLocationAllowed to set
	 */
	public void setLastKnownLocationAllowed(boolean isLastKnownLocationAllowed) {
		this.isLastKnownLocationAllowed = isLastKnownLocationAllowed;
	}

	/**
	 * @return the locationFrequency
	 */
	public long getLocationFrequency() {
		return locationFrequency;
	}

	/**
	 * @param locationFrequency
	 *            the locationFrequency to set
	 */
	public void setLocationFrequency(long locationFrequency) {
		this.locationFrequency = locationFrequency;
	}

	/**
	 * @return the locationAccuracy
	 */
	public float getLocationAccuracy() {
		return locationAccuracy;
	}

	/**
	 * @param locationAccuracy
	 *            the locationAccuracy to set
	 */
	public void setLocationAccuracy(float locationAccuracy) {
		this.locationAccuracy = locationAccuracy;
	}

	/**
	 * @return the singleLocationFix
	 */
	public boolean isSingleLocationFix() {
		return singleLocationFix;
	}

	/**
	 * @param singleLocationFix
	 *            the singleLocationFix to set
	 */
	public void setSingleLocationFix(boolean singleLocationFix) {
		this.singleLocationFix = singleLocationFix;
	}

	/**
	 * The retry count.
	 */
	private int noOfRetries = 0;

	/**
	 * @return the waitTillTimeOut
	 */
	public boolean isWaitTillTimeOut() {
		return waitTillTimeOut;
	}

	/**
	 * @param waitTillTimeOut
	 *            the waitTillTimeOut to set
	 */
	public void setWaitTillTimeOut(boolean waitTillTimeOut) {
		this.waitTillTimeOut = waitTillTimeOut;
	}

	/**
	 * Location update frequency.
	 */
	private long locationFrequency = DEFAULT_LOCATION_UPDATE_FREQUENCY_THRESHOLD;

	/**
	 * Handler for handling task on time out.
	 */
	private Handler timeOutHandler = new Handler();

	/**
	 * Whether the google api client is initialized.
	 */
	private boolean isInitialized = false;

	/**
	 * @return the playServiceConnectionListener
	 */
	public PlayServiceConnectionListener getPlayServiceConnectionListener() {
		return playServiceConnectionListener;
	}

	/**
	 * @param playServiceConnectionListener
	 *            the playServiceConnectionListener to set
	 */
	public void setPlayServiceConnectionListener(
			PlayServiceConnectionListener playServiceConnectionListener) {
		this.playServiceConnectionListener = playServiceConnectionListener;
	}

	/**
	 * The priority for the request.
	 */
	private int priority = LocationRequest.PRIORITY_HIGH_ACCURACY;

	/**
	 * @param priority
	 *            the priority to set
	 */
	public void setPriority(int priority) {
		this.priority = priority;
	}

	/**
	 * Gets the priority.
	 * 
	 * @return the priority
	 */
	public int getPriority() {
		return priority;
	}

	/**
	 * The time out runnable.
	 */
	private Runnable timeOutRunnable = new Runnable() {

		@Override
		public void run() {
			appLogging.log(LocationComponent.class, Level.INFO,
					"Time out runnable called.");
			// Only used for single fixes. In accuracy or waitTillTimeOut mode it picks the best
			// stored fix, then tries the last known location, and otherwise reports onTimeOut. In
			// continuous mode it goes straight to onTimeOut and teardown, so continuous updates
			// stop after timeOut.
			if (locationComponentListener != null) {
				if (singleLocationFix) {
					if ((locationAccuracy != -1) || waitTillTimeOut) {
						if ((locationVector != null) && (locationVector.size() > 0)) {
							Location returnedLocation = null;
							if ((locationVector != null)
									&& (locationVector.size() > 0)) {
								// The first non-null fix is the baseline; a baseline without
								// accuracy gives way to any later fix. Otherwise a later fix
								// replaces it only if it has accuracy and a smaller value.
								for (Location loc : locationVector) {
									if (loc != null) {
										if (returnedLocation == null || !returnedLocation.hasAccuracy()) {
											returnedLocation = loc;
										} else if (loc.hasAccuracy()) {
											if (loc.getAccuracy() < returnedLocation
													.getAccuracy()) {
												returnedLocation = loc;
											}
										}
									}
								}
							}

							// A best fix looser than the threshold, or without accuracy, is
							// dropped; a fix exactly at the threshold is still accepted.
							if ((locationAccuracy != -1)
									&& (!returnedLocation.hasAccuracy() || returnedLocation.getAccuracy() > locationAccuracy)) {
								returnedLocation = null;
							}
							if (returnedLocation != null) {
								locationComponentListener
										.onLocationChanged(returnedLocation);
								removeCallbacks();
								return;
							}
						}

					}

					if (isLastKnownLocationAllowed) {
						// This returns null unless the client is already connected.
						Location lastKnownLocation = getLastLocation();
						appLogging.log(LocationComponent.class, Level.INFO,
								"Considering LastKnownLocation - "
										+ lastKnownLocation);
						if (lastKnownLocation != null) {
							// With no accuracy requirement any last known location is accepted.
							// Otherwise it needs an accuracy at or below the threshold.
							if (locationAccuracy == -1) {
								locationComponentListener
										.lastLocation(lastKnownLocation);
								removeCallbacks();
								return;
							} else if (lastKnownLocation.hasAccuracy()) {
								if (lastKnownLocation.getAccuracy() <= locationAccuracy) {
									locationComponentListener
											.lastLocation(lastKnownLocation);
									removeCallbacks();
									return;
								}
							}
						}
					}
				}
				locationComponentListener.onTimeOut();
			}
			removeCallbacks();
		}

	};

	/**
	 * Instantiates a new location component.
	 * 
	 * @param context
	 *            the context
	 * @param playServiceConnectionListener
	 *            the play service connection listener
	 * @param locationComponentListner
	 *            the listner
	 */
	public LocationComponent(Context context,
			PlayServiceConnectionListener playServiceConnectionListener,
			LocationComponentListener locationComponentListner) {
		this.context = context;
		setPlayServiceConnectionListener(playServiceConnectionListener);
		setLocationComponentListener(locationComponentListner);
		initializeGoogleApiClient();
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		gpsLocationListner = new GPSLocationListener(context,this, "GPS Listener", locationListener);
	}

	/**
	 * This constructor does not build the client; it is built on the first request. The listeners
	 * must be set through the setters before getLocation.
	 */
	public LocationComponent(Context context){
		this.context = context;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		gpsLocationListner = new GPSLocationListener(context,this, "GPS Listener", locationListener);
	}

	   private  synchronized void checkForLocationRequest() {
		// Continuous mode picks a provider. Type 2 uses the fused api: a connected client
		// requests now, otherwise it connects and onConnected issues the request. Type 0 (the
		// default) or any unknown type uses GPS.
		if(continuousLocationUpdate) {
			appLogging.log(LocationComponent.class,Level.INFO,"Calling GPS Location Request for Colntinuous Tracking");
				// Provider type 1 uses GPS, 2 uses the fused location api, anything else falls back to GPS.
				if(locationProviderType == ApplicationConstants.GPS_ONLY) {
					performGPSLocationRequest();
					appLogging.log(LocationComponent.class,Level.INFO,"Location Provider type : - "+locationProviderType);
				} else if(locationProviderType == ApplicationConstants.FUSED) {
					if (googleApiClient.isConnected()) {
						performLocationRequest();
					} else {
						googleApiClient.connect();
					}
					appLogging.log(LocationComponent.class,Level.INFO,"Location Provider type : - "+locationProviderType);
				} else {
					appLogging.log(LocationComponent.class,Level.INFO,"Location Provider type : - "+locationProviderType);
					performGPSLocationRequest();
				}
		} else {
			// Single-fix path. A connected client requests now, and an idle client connects and
			// lets onConnected issue the request.
			if (googleApiClient.isConnected()) {
				appLogging.log(LocationComponent.class, Level.INFO, "Google Api client is connected.");
				performLocationRequest();
			} else if (!googleApiClient.isConnecting()) {
				appLogging.log(LocationComponent.class, Level.INFO,
						"Google Api client is not in connecting state, so starting connection.");
				googleApiClient.connect();
			} else {
				appLogging
						.log(LocationComponent.class,
								Level.INFO,
								"Google Api client is not connected and not in connecting state.");
				// This branch is reached while the client is still connecting: onConnected issues
				// the request.
			}
		}
	}

	private void getContinuousLocationUpdates() {
		// Interval and fastest interval are equal, so updates arrive at one fixed rate. With the
		// default 300000 ms that is every 5 minutes.
		locationRequest = new LocationRequest();
		locationRequest.setExpirationDuration(timeOut);
		locationRequest.setInterval(locationFrequency);
		locationRequest.setFastestInterval(locationFrequency);
		locationRequest.setPriority(priority);
		appLogging.log(LocationComponent.class, Level.INFO,
				"Continuous Location Request - " + locationRequest);
		if (!isInitialized) {
			initializeGoogleApiClient();
		}
		checkForLocationRequest();
	}

	/*
	 * Initiates single location fix.
	 */
	private void getSingleLocationFix() {
		locationRequest = new LocationRequest();
		locationRequest.setNumUpdates(1);
		locationRequest.setPriority(priority);
		locationRequest.setExpirationDuration(timeOut);
		if (!isInitialized) {
			initializeGoogleApiClient();
		}
		checkForLocationRequest();
		appLogging.log(LocationComponent.class, Level.INFO,
				"Single Location Request - " + locationRequest);
	}

	/*
	 * Initializes the google api client.
	 */
	private void initializeGoogleApiClient() {
		// The client is built only when it is null, so repeated calls reuse it until
		// removeCallbacks clears it.
		isInitialized = true;
		if (googleApiClient == null) {
			appLogging.log(LocationComponent.class, Level.INFO,
					"Initializing google api client.");
			googleApiClient = new GoogleApiClient.Builder(context,
					connectionCallbacks, connectionFailedListener).addApi(
					LocationServices.API).build();
		}
	}

	/**
	 * The connection callbacks
	 */
	private GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {

		@Override
		public void onConnected(Bundle bundle) {
			appLogging.log(LocationComponent.class, Level.INFO,
					"Play service connected.");
			if (playServiceConnectionListener != null) {
				playServiceConnectionListener.onConnected(bundle);
			}

			// This relies on locationRequest already being built by the caller that triggered
			// connect.
			performLocationRequest();

		}

		@Override
		public void onConnectionSuspended(int cause) {
			appLogging.log(LocationComponent.class, Level.INFO,
					"Play service connection suspended.");
			if (playServiceConnectionListener != null) {
				playServiceConnectionListener.onConnectionSuspended(cause);
			}

		}
	};

	/**
	 * The connection failed listener.
	 */
	private com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener() {

		@Override
		public void onConnectionFailed(ConnectionResult result) {

			appLogging.log(LocationComponent.class, Level.INFO,
					"Connection Failed - " + result);
			if (playServiceConnectionListener != null) {
				playServiceConnectionListener.onConnectionFailed(result);
			}
		}
	};

	/**
	 * Performs location request through the GPS provider.
	 */
	private void performGPSLocationRequest() {
		appLogging.log(LocationComponent.class, Level.INFO,
				"Performing GSP location request.");
		// The guard tests the fused listener, although the GPS listener is the one registered.
		if (locationListener != null) {
			appLogging.log(LocationComponent.class,Level.INFO,"Performing GSP location with Location Frequency :- "+locationFrequency);
			// The minimum distance between GPS updates is 500 metres.
			locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, locationFrequency, 500,
					gpsLocationListner);
		} else {
			appLogging.log(LocationComponent.class,
					Level.WARN,
					"GPS Locatino Manager not initialized");
		}

	}

	private void performLocationRequest() {
		appLogging.log(LocationComponent.class, Level.INFO,
				"Performing location request.");
		if (locationListener != null) {
			LocationServices.FusedLocationApi.requestLocationUpdates(
					googleApiClient, locationRequest, locationListener);
		}
	}

	/**
	 * The location listener.
	 */
	private LocationListener locationListener = new
			LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			appLogging.log(LocationComponent.class, Level.INFO,
					"Location found - " + location);
			// The fix time is replaced with the device clock before any filtering, so stored and
			// delivered fixes carry the time they were received.
			if(ApplicationConstants.CONSIDER_DEVICE_TIME){
				if(location!=null){
					location.setTime(System.currentTimeMillis());
					appLogging.log(LocationComponent.class, Level.INFO,
							"Location after updating time - " + location);
				}
			}
			if (locationComponentListener != null) {
				if (singleLocationFix) {
					// -1 is the sentinel for no accuracy requirement and is compared exactly.
					if ((locationAccuracy == -1.0F) && (!waitTillTimeOut)) {
						locationComponentListener.onLocationChanged(location);
						appLogging
								.log(LocationComponent.class, Level.INFO,
										"Removing all callbacks after receiving location.");
						removeTimeOutCallback();
						removeCallbacks();
					} else {
						// In waitTillTimeOut mode every fix is stored, even an accurate one, and
						// the result comes only from the timeout runnable.
						noOfRetries += 1;
						if ((!(location.hasAccuracy()))
								|| (location.getAccuracy() > locationAccuracy)
								|| waitTillTimeOut) {
							if (locationVector == null) {
								locationVector = new Vector<Location>();
							}
							locationVector.add(location);
							// With DEFAULT_MAX_RETRY at 3, the first and second rejected fixes
							// each start a new request and the third does not. The counter is
							// never reset, so it counts across the component's whole life.
							if (noOfRetries < DEFAULT_MAX_RETRY) {

								getSingleLocationFix();
							}
						} else {
							locationComponentListener
									.onLocationChanged(location);
							appLogging
									.log(LocationComponent.class, Level.INFO,
											"Removing all callbacks after receiving location.");
							removeTimeOutCallback();
							removeCallbacks();
						}
					}

				} else if (continuousLocationUpdate) {
					// When a threshold is set, fixes without accuracy are dropped.
					if (locationAccuracy != -1) {
						if (location.hasAccuracy()) {
							if (location.getAccuracy() <= locationAccuracy) {
								locationComponentListener
										.onLocationChanged(location);
							}
						}
					} else {
						locationComponentListener.onLocationChanged(location);
					}
				}
			} else {
				appLogging
						.log(LocationComponent.class,
								Level.INFO,
								"Removing all callbacks as listener is null.");
				removeTimeOutCallback();
				removeCallbacks();
			}
		}
	};


	/**
	 * Gets the last location.
	 * 
	 * @return the last location
	 */
	public Location getLastLocation() {
		appLogging.log(LocationComponent.class, Level.INFO,
				"Getting last location");
		if (!isInitialized) {
			initializeGoogleApiClient();
		}
		if (googleApiClient.isConnected()) {

			return LocationServices.FusedLocationApi
					.getLastLocation(googleApiClient);
		}

		return null;
	}

	private int locationProviderType;

	/**
	 * Get location.
	 */
	public void getLocation() {
		appLogging.log(LocationComponent.class, Level.INFO, "Getting location");
		// removeTimeOutCallback drops the handler after a result; a new request gets a new one.
		if (timeOutHandler == null) {
			timeOutHandler = new Handler();
		}
		if (singleLocationFix) {
			// The timeout is posted before the request starts, so it fires timeOut ms after this
			// call. With the default 60000 ms that is 60 s.
			timeOutHandler.postDelayed(timeOutRunnable, timeOut);
			getSingleLocationFix();
		} else if (continuousLocationUpdate) {
			timeOutHandler.postDelayed(timeOutRunnable, timeOut);
			getContinuousLocationUpdates();
		} else {
			// When neither mode is set, this falls back to a single fix, and the flag stays set
			// for later calls.
			singleLocationFix = true;
			timeOutHandler.postDelayed(timeOutRunnable, timeOut);
			getSingleLocationFix();
		}
	}


	/**
	 * Removes all the callbacks.
	 */
	public synchronized void removeCallbacks() {
		appLogging.log(LocationComponent.class, Level.INFO,
				"Removing all callbacks.");
		// The client and the fused listener are cleared here. Both request paths test
		// locationListener, so after this call no further request is made by this component.
		isInitialized = false;
		locationManager.removeUpdates(gpsLocationListner);
		if (googleApiClient != null) {
			// Callbacks are unregistered before disconnect, so the disconnect does not report back
			// into this component.
			if (googleApiClient
					.isConnectionCallbacksRegistered(connectionCallbacks)) {
				googleApiClient.unregisterConnectionCallbacks(connectionCallbacks);
			}
			if (googleApiClient
					.isConnectionFailedListenerRegistered(connectionFailedListener)) {
				googleApiClient
						.unregisterConnectionFailedListener(connectionFailedListener);
			}

			if (googleApiClient.isConnected()||googleApiClient.isConnecting()) {

					if(locationListener!=null){
						// Removing fused updates needs a connected client, so a client that is
						// still connecting is only disconnected.
						if (googleApiClient.isConnected()) {
							LocationServices.FusedLocationApi
									.removeLocationUpdates(googleApiClient, locationListener);
						}
					}
				googleApiClient.disconnect();
			}
			googleApiClient = null;
			locationListener = null;
		}
	}

	/**
	 * Removes the time out callback.
	 */
	public synchronized void removeTimeOutCallback() {
		appLogging.log(LocationComponent.class, Level.INFO,
				"Removing Time Out Callback.");
		if (timeOutHandler != null) {
			timeOutHandler.removeCallbacks(timeOutRunnable);
			// The handler is dropped along with its pending runnable; getLocation makes a new one.
			timeOutHandler = null;
		}
	}

	public void setLocationProviderType(int locationProviderType) {
		this.locationProviderType = locationProviderType;
	}

	public LocationManager getGpsLocationManager() {
		return locationManager;
	}
}
