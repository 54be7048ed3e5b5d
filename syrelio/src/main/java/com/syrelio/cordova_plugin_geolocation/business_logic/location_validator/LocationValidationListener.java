/*
 * Callback contract for validation results: locationValidity reports the state of one location,
 * while updateLocation reports a newly fetched fix together with the location originally checked.
 */
package com.syrelio.cordova_plugin_geolocation.business_logic.location_validator;

import com.syrelio.cordova_plugin_geolocation.model.GeoLocation;

public interface LocationValidationListener {
	public void updateLocation(int locationValidity,GeoLocation newLocation,GeoLocation oldLocation);
	
	public void locationValidity(int locationValidity,GeoLocation location);
}
