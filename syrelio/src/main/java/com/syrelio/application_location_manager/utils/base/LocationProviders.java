package com.syrelio.application_location_manager.utils.base;

import android.location.Location;
import android.location.LocationListener;

/**
 * The public fields are plain mutable settings with no checks. -1 and -1.0 mean "not set", so a
 * real age or accuracy must be non-negative to be told apart. accuracyAccepted is a boxed Double,
 * so it can also hold null, which is distinct from -1.0. Subclasses supply the listener wiring and
 * the timeout handling.
 */
abstract public class LocationProviders {
	/**
	 * A boolean to indicate whether the default timeout is required or not
	 */
	public  boolean defaultTimeoutRequired=true;
	/**
	 * the accepted age of the last known location; -1 when not set
	 */
	public  long lastKnownLocationAge = -1;

	/**
	 * the required accuracy of the location; -1.0 when not set
	 */
	public  Double accuracyAccepted = -1.0;
	/**
	 * sets the listener that receives the location updates
	 */
	abstract public  void setLocationListener(LocationListener locationListener);
	/**
	 * removes the listener set by {@link #setLocationListener(LocationListener)}
	 */
	abstract public  void removeLocationUpdateListener();
	/**
	 * removes the listener set by
	 * {@link #setLocationServiceActions(LocationAsServiceListener, long)}
	 */
	public abstract void removeLocationAsServiceListener();
	/**
	 * set the interval listener as service
	 * @param locationListener the interface to get the data to the respected
	 *                         class
	 * @param interval the interval or timeout value to get the current location
	 */
	public abstract void setLocationServiceActions(LocationAsServiceListener locationListener, long interval);
	/**
	 * this determines the overall timeout for the requested data
	 * @param interval the interval or timeout value to get the current location
	 */
	public abstract void setLocationTimeOut(long interval);
	/**
	 * this returns the last location
	 * @return returns the last known location as a {@link Location} object
	 */
	public abstract Location getLastKnownLocation();
	/**
	 * this provides the provider type
	 * @return returns the current location provider
	 */
	public abstract String getLocationProvider();
}
