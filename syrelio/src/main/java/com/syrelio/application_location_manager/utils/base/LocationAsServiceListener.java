/*
 * Single-method callback contract delivering an android.location.Location together with a string
 * and an integer interval.
 */
package com.syrelio.application_location_manager.utils.base;

import android.location.Location;

public interface LocationAsServiceListener {
    public void serviceLocationUpdate(Location location, String s, int interval);
}
