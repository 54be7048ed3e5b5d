/*
 * Callback contract for a single fetched location, which may be null.
 */
package com.syrelio.cordova_plugin_geolocation.business_logic.location_fetching;

import android.location.Location;

public interface LocationListener {
    void locationUpdate(Location location);
}
