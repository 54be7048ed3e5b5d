/*
 * Stand-in for Google Play services' fused location provider: hands each request on to
 * android.location.LocationManager, the provider chosen by the request's priority (GPS for high
 * accuracy, network for balanced and low power, passive for no power). Requests need a connected
 * client. See README, "Stand-ins".
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

    private final Map<LocationListener, android.location.LocationListener> requests = new HashMap<>();

    private static LocationManager locationManager(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private static String provider(int priority) {
        switch (priority) {
            case LocationRequest.PRIORITY_HIGH_ACCURACY:
                return LocationManager.GPS_PROVIDER;
            case LocationRequest.PRIORITY_NO_POWER:
                return LocationManager.PASSIVE_PROVIDER;
            default:
                return LocationManager.NETWORK_PROVIDER;
        }
    }

    public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                    final LocationListener listener) {
        final LocationManager manager = locationManager(client);
        removeLocationUpdates(client, listener);
        final long expiresAt = request.expirationDuration == Long.MAX_VALUE ? Long.MAX_VALUE
                : SystemClock.elapsedRealtime() + request.expirationDuration;
        final int[] left = {request.numUpdates};
        android.location.LocationListener delivery = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (SystemClock.elapsedRealtime() > expiresAt || left[0] <= 0) {
                    manager.removeUpdates(this);
                    return;
                }
                if (--left[0] == 0) {
                    manager.removeUpdates(this);
                }
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        requests.put(listener, delivery);
        // This stub asks a single LocationManager provider for updates no more often than the
        // request's interval. Play services' fused provider combines sources and can deliver
        // updates as often as the fastest interval.
        manager.requestLocationUpdates(provider(request.priority), request.interval, 0, delivery, Looper.getMainLooper());
    }

    public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener delivery = requests.remove(listener);
        if (delivery != null) {
            locationManager(client).removeUpdates(delivery);
        }
    }

    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = locationManager(client);
        Location best = null;
        // This stub returns the newer, by getTime, of the GPS and network providers' last known
        // fixes, or null if neither has one. Play services returns its own fused last location.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location last = manager.getLastKnownLocation(provider);
            if (last != null && (best == null || last.getTime() > best.getTime())) {
                best = last;
            }
        }
        return best;
    }
}
