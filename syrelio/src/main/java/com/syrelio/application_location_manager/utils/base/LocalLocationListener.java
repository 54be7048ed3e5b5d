/*
 * Single-method callback contract for receiving position updates as LocalizedLocation objects.
 */
package com.syrelio.application_location_manager.utils.base;

public interface LocalLocationListener {
    public void onLocationChanged(LocalizedLocation location);
}
