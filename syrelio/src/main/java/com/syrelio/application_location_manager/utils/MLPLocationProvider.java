/*
 * Gets the device's position from a remote HTTP location service rather than on-device sensors, in
 * a one-shot mode and a repeating service mode. setLocationListener or setLocationServiceActions
 * chooses activeLocationListener, builds the query from a telephony identifier and sends a GET
 * through NetworkCommunicator. onPostExecute parses the JSON reply and hands a Location, or null
 * on any failure, to that active listener. In one-shot mode a handler-posted timeout delivers null
 * if no reply comes, and the wrapper listener tears everything down after the first result. In
 * service mode a self-reposting runnable sends a new request only while networkCommunicator is
 * null, which the service listener sets after each reply.
 */
package com.syrelio.application_location_manager.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.syrelio.application_location_manager.R;
import com.syrelio.application_location_manager.network.NetworkCommunicator;
import com.syrelio.application_location_manager.network.base_network_communicators.BaseCommunicationModel;
import com.syrelio.application_location_manager.network.base_network_communicators.BaseNetworkProcessListener;
import com.syrelio.application_location_manager.utils.base.LocationAsServiceListener;
import com.syrelio.application_location_manager.utils.base.LocationProviders;
import com.syrelio.logging.AppLogging;

import java.util.HashMap;

import org.apache.log4j.Level;
import org.json.JSONException;
import org.json.JSONObject;

public class MLPLocationProvider extends LocationProviders implements
		BaseNetworkProcessListener {

	public static final String TAG = "MLPLocationProvider";
	public static final String MLP = "mlp";

	// Constant of Destination number type.
	public static final int DEST_NUMBER_TYPE_MSISDN = 1;
	public static final int DEST_NUMBER_TYPE_IMEI = 2;
	public static final int DEST_NUMBER_TYPE_IMSI = 3;

	// Constant of priority for data retrieval.
	public static final int PRIORITY_EMERGENCY = 1;
	public static final int PRIORITY_HIGH = 2;
	public static final int PRIORITY_MEDIUM = 3;
	public static final int PRIORITY_LOW = 4;

	// Constant of different response format.
	public static final String RESPONSE_FORMAT_XML = "xml";
	public static final String RESPONSE_FORMAT_JSON = "json";

	// Request parameter tag of Source number
	private static final String REQ_PARAM_SOURCE_NUMBER = "srcNumber";
	private static final String REQ_PARAM_DESTINATION_NUMBER = "destNumber";

	private static final String REQ_PARAM_TAG_PRIORITY = "priority";
	private static final String REQ_PARAM_TAG_AGE_OF_LOCATION = "ageOfLocation";
	private static final String REQ_PARAM_NUMBER_TYPE = "type";
	private static final String REQ_PARAM_TAG_FORMAT = "format";

	// Response tag names

	private static final String RESPONSE_TAG_LOCATE_RESPONSE = "locateResponse";
	private static final String RESPONSE_TAG_ERROR = "error";
	private static final String RESPONSE_TAG_ERROR_CODE = "errorCode";
	private static final String RESPONSE_TAG_ERROR_MESSAGE = "errorMessage";
	private static final String RESPONSE_TAG_LATITUDE = "latitude";
	private static final String RESPONSE_TAG_LONGITUDE = "longitude";
	private static final String RESPONSE_TAG_AGE_OF_LOCATION = "ageOfLocation";
	private static final String RESPONSE_TAG_ADDRESS = "address";
	private static final String RESPONSE_TAG_DESTINATION_NUMBER = "destMsisdn";

	private static final String MLP_REQUEST_METADATA = "MLP_REQUEST";

	/**
	 * Milliseconds before the one-shot timeout delivers a null location; 10 * 1000 gives 10
	 * seconds, and setLocationTimeOut replaces it for requests started afterwards.
	 */
	private long TIME_OUT = 10 * 1000;

	private Runnable cellIDRequest;

	private String serverController = "getLocation";
	private String contextPath = "v3/";
	private String applicationBaseUrl = "";
	private final Context context;
	private final LocationManager locationManager;
	private NetworkCommunicator networkCommunicator;
	/**
	 * Query parameters rebuilt by prepareRequestData and handed to the NetworkCommunicator that
	 * performRequest creates.
	 */
	private HashMap<String, String> parameters;
	protected LocationListener singleUpdateLocationListener;
	protected LocationAsServiceListener locationAsServiceListener;
	/**
	 * Receives every parsed result and timeout: singleUpdateListener in one-shot mode,
	 * locationForService in service mode, so whichever setter ran last decides where replies go.
	 */
	protected LocationListener activeLocationListener;
	private AppLogging appLogging;
	/**
	 * Set by setLocationServiceActions and never cleared here, so once service mode has started,
	 * removeLocationUpdateListener also stops the periodic runnable.
	 */
	private boolean isServiceActive;
	private long serviceDelay;

	public MLPLocationProvider(Context context) {
		this.context = context;
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		appLogging = AppLogging.getInstance();
		applicationBaseUrl = context.getString(R.string.MLP_URL);
	}

	@Override
	public Location getLastKnownLocation() {
		return null;
	}

	/**
	 * Built with the no-argument constructor, so it posts to the Looper of the thread that
	 * constructs this provider, and that thread must have a Looper.
	 */
	Handler schedulerHandler = new Handler() {
	};

	@Override
	public void setLocationListener(LocationListener locationListener) {
		// The caller's listener is reached through singleUpdateListener, which also runs cleanup
		// after the first result.
		singleUpdateLocationListener = locationListener;
		activeLocationListener = singleUpdateListener;
		String url = MLP;

		if (url != null) {
			prepareRequestData();
			performRequest();
			// Armed after the request is sent; if no reply arrives within TIME_OUT the active
			// listener gets null, while an earlier reply removes this callback through
			// removeLocationUpdateListener.
			schedulerHandler.postDelayed(stopLocationUpdateProcess, TIME_OUT);
		}
	}

	/**
	 * Timeout path reports a null location just as a failed reply does, so callers see one result
	 * shape for both.
	 */
	Runnable stopLocationUpdateProcess = new Runnable() {

		@Override
		public void run() {
			if (activeLocationListener != null) {
				activeLocationListener.onLocationChanged((Location) null);
			}
		}
	};

	/**
	 * Tries the line number, then the device id, then the subscriber id, recording type 1, 2 or 3
	 * for whichever is used; an empty line number with a present device id sends type 2. If all
	 * three are null or blank, the active listener is told null.
	 */
	private void prepareRequestData() {

		TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String destNumber = manager.getLine1Number();
		int type = 1;
		if (destNumber == null || destNumber.trim().equals("")) {
			destNumber = manager.getDeviceId();
			type = 2;
			if (destNumber == null || destNumber.trim().equals("")) {
				destNumber = manager.getSubscriberId();
				type = 3;
			}
		}

		if (destNumber != null && !destNumber.trim().equals("")) {

			int priority = PRIORITY_MEDIUM;

			priority = PRIORITY_HIGH;

			// A fresh map on each call, so values from an earlier request do not carry over;
			// ageOfLocation is sent as 0 and priority as the PRIORITY_HIGH value 2.
			parameters = new HashMap<String, String>();
			parameters.put(REQ_PARAM_SOURCE_NUMBER, "3245");
			parameters.put(REQ_PARAM_DESTINATION_NUMBER, destNumber);
			parameters.put(REQ_PARAM_TAG_AGE_OF_LOCATION, String.valueOf(0));
			parameters.put(REQ_PARAM_TAG_PRIORITY, String.valueOf(priority));
			parameters.put(REQ_PARAM_NUMBER_TYPE, String.valueOf(type));
		} else {
			if (activeLocationListener != null) {
				activeLocationListener.onLocationChanged((Location) null);
			}
		}

	}

	/**
	 * Registers this provider as the callback listener on an empty BaseCommunicationModel, so
	 * replies arrive in onPostExecute and onCancelled tagged with MLP_REQUEST_METADATA.
	 */
	private void performRequest() {
		BaseCommunicationModel model = new BaseCommunicationModel() {

			@Override
			public void initialize() {
			}
		};
		model.setBaseNetworkProcessListener(this);

		networkCommunicator = new NetworkCommunicator(model, parameters,
				MLP_REQUEST_METADATA,
				NetworkCommunicator.connection_types.HTTP_GET_CONNECTION);
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("appId", "YOUR_APP_ID");
		headers.put("appKey", "YOUR_APP_KEY");
		networkCommunicator.setHeaders(headers);

		// The URL joins the resource base, contextPath, controller and format, giving base
		// followed by v3/getLocation.json; the json suffix matches the parsing in onPostExecute.
		networkCommunicator.execute(applicationBaseUrl + contextPath
				+ serverController + "." + RESPONSE_FORMAT_JSON);

	}

	@Override
	public void setLocationTimeOut(long timeOut) {
		TIME_OUT = timeOut;

	}

	/**
	 * Ends a one-shot request: cancels the network task, drops the caller's listener and removes
	 * the pending timeout so it cannot deliver a second null later.
	 */
	@Override
	public void removeLocationUpdateListener() {
		if (networkCommunicator != null) {
			networkCommunicator.cancel(true);
		}

		singleUpdateLocationListener = null;
		schedulerHandler.removeCallbacks(stopLocationUpdateProcess);

		if (isServiceActive) {
			schedulerHandler.removeCallbacks(performMLPActions);
		}
	}

	/**
	 * Service tick: sends a request only after locationForService has cleared the previous one,
	 * then reposts itself every serviceDelay milliseconds either way, so a slow reply makes ticks
	 * skip rather than stack requests.
	 */
	Runnable performMLPActions = new Runnable() {

		@Override
		public void run() {
			if (networkCommunicator == null) {
				prepareRequestData();
				performRequest();
			}
			schedulerHandler.postDelayed(this, serviceDelay);
		}
	};

	/**
	 * Starts service mode with one immediate request; the first periodic tick waits delay * 2, for
	 * example 60000 ms for a 30000 ms delay.
	 */
	@Override
	public void setLocationServiceActions(LocationAsServiceListener listener,
			long delay) {
		locationAsServiceListener = listener;
		activeLocationListener = locationForService;
		serviceDelay = delay;
		isServiceActive = true;
		prepareRequestData();
		performRequest();
		schedulerHandler.postDelayed(performMLPActions, delay * 2);
	}

	@Override
	public String getLocationProvider() {
		return MLP;
	}

	/**
	 * Stops only the periodic runnable; a request already in flight still completes and reaches
	 * locationForService.
	 */
	@Override
	public void removeLocationAsServiceListener() {
		schedulerHandler.removeCallbacks(performMLPActions);
	}

	/**
	 * Forwards each callback to the caller's listener when one is set, and after a location or
	 * null result runs removeLocationUpdateListener, so each request yields one result.
	 */
	LocationListener singleUpdateListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			if (singleUpdateLocationListener != null) {
				singleUpdateLocationListener.onLocationChanged(location);

			}
			removeLocationUpdateListener();

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			if (singleUpdateLocationListener != null) {
				singleUpdateLocationListener.onStatusChanged(provider, status,
						extras);
			}

		}

		@Override
		public void onProviderEnabled(String provider) {
			if (singleUpdateLocationListener != null) {
				singleUpdateLocationListener.onProviderEnabled(provider);
			}

		}

		@Override
		public void onProviderDisabled(String provider) {
			if (singleUpdateLocationListener != null) {
				singleUpdateLocationListener.onProviderDisabled(provider);
			}

		}
	};

	/**
	 * Passes each result, null included, to the service listener with the provider name, then
	 * cancels and clears networkCommunicator so the next performMLPActions tick sends a fresh
	 * request.
	 */
	LocationListener locationForService = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			locationAsServiceListener.serviceLocationUpdate(location, MLP, 5);
			if (networkCommunicator != null) {
				networkCommunicator.cancel(true);
				networkCommunicator = null;
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			// Status callbacks carry no location here; they only clear the in-flight request.
			if (networkCommunicator != null) {
				networkCommunicator.cancel(true);
				networkCommunicator = null;
			}
		}

		@Override
		public void onProviderEnabled(String provider) {
			if (networkCommunicator != null) {
				networkCommunicator.cancel(true);
				networkCommunicator = null;
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			if (networkCommunicator != null) {
				networkCommunicator.cancel(true);
				networkCommunicator = null;
			}
		}
	};

	/**
	 * Cancellation is only logged; no listener is notified.
	 */
	@Override
	public void onCancelled(Object metaData) {
		if (metaData != null && metaData instanceof String) {
			String metadata = (String) metaData;
			if (metaData.equals(MLP_REQUEST_METADATA)) {
				AppLogging.getInstance().log(MLPLocationProvider.class,
						Level.INFO, "In onCancelled");
			}
		}

	}

	/**
	 * Expects a locateResponse object holding latitude and longitude strings; an errorCode inside
	 * it, a missing locateResponse, blank coordinates or an empty body all give null. Latitude
	 * 12.5 and longitude 77.6 produce a Location with those values.
	 */
	@Override
	public void onPostExecute(String response, Object metaData) {
		if (metaData != null && metaData instanceof String) {
			String metadata = (String) metaData;
			if (metaData.equals(MLP_REQUEST_METADATA)) {
				AppLogging.getInstance().log(MLPLocationProvider.class,
						Level.INFO, "Response MLP - " + response);
				if (response != null && !response.trim().equals("")) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject.has(RESPONSE_TAG_LOCATE_RESPONSE)) {
							JSONObject locateResponse = jsonObject
									.getJSONObject(RESPONSE_TAG_LOCATE_RESPONSE);
							if (locateResponse.has(RESPONSE_TAG_ERROR_CODE)) {
								if (activeLocationListener != null) {
									activeLocationListener
											.onLocationChanged((Location) null);
								}
							} else {
								String latitude = null;
								String longitude = null;

								// getString throws JSONException when a coordinate key is missing,
								// and the catch below turns that into a null result.
								latitude = locateResponse
										.getString(RESPONSE_TAG_LATITUDE);

								longitude = locateResponse
										.getString(RESPONSE_TAG_LONGITUDE);

								if (latitude != null && longitude != null
										&& !latitude.trim().equals("")
										&& !longitude.trim().equals("")) {
									Location location = new Location(MLP);
									location.setLatitude(Double
											.parseDouble(latitude));
									location.setLongitude(Double
											.parseDouble(longitude));
									// The fix time is the local clock at parsing, not any
									// ageOfLocation the server reports.
									location.setTime(System
											.currentTimeMillis());
									if (activeLocationListener != null) {
										activeLocationListener
												.onLocationChanged(location);
									}
								} else {
									if (activeLocationListener != null) {
										activeLocationListener
												.onLocationChanged((Location) null);
									}
								}
							}
						} else {
							if (activeLocationListener != null) {
								activeLocationListener.onLocationChanged((Location) null);
							}
						}
					} catch (JSONException | NumberFormatException e) {
						// Malformed JSON or non-numeric coordinates end in the same null result as
						// the other failures.
						appLogging.log(MLPLocationProvider.class, e);
						if (activeLocationListener != null) {
							activeLocationListener.onLocationChanged((Location) null);
						}
					}

				} else {
					if (activeLocationListener != null) {
						activeLocationListener.onLocationChanged((Location) null);
					}
				}

			}
		}

	}

	@Override
	public void onPreExecute(Object metaData) {
	}

}
