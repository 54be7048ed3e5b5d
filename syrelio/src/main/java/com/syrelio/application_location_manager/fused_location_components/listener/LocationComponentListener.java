package com.syrelio.application_location_manager.fused_location_components.listener;

import android.location.Location;

import com.google.android.gms.location.LocationListener;

/**
 * Location listener that additionally receives the last known location
 * and a callback when waiting for a location has timed out.
 */

public interface LocationComponentListener extends LocationListener {
    /**
     * Receives the last known location, separate from the live updates to onLocationChanged.
     */
    public void lastLocation(Location lastLoc);
    /**
     * Signals that waiting for a location timed out. No Location is passed.
     */
    public void onTimeOut();
}
