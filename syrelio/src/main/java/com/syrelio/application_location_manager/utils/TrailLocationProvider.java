/*
 * Replays a fixed trail of eight hard-coded locations, with two null gaps, handing out one entry
 * per setLocationListener call after a 10 second delay. When the trail runs out it starts again
 * from the first entry. The trail is built once when the class loads and is shared by every
 * instance, while each instance keeps its own position in it. The other provider operations either
 * do nothing or return null.
 */
package com.syrelio.application_location_manager.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Handler;

import com.syrelio.application_location_manager.utils.base.LocationAsServiceListener;
import com.syrelio.application_location_manager.utils.base.LocationProviders;

import java.util.Date;
import java.util.Vector;

public class TrailLocationProvider extends LocationProviders {

    Handler schedulerHandler = new Handler();
    public static final long TIME_OUT = 10000;

    Context context;
    private String provider;

    /**
     * Ten entries in order, with nulls at positions 2 and 6, so the third and seventh deliveries
     * pass null to the listener.
     */
    private static Vector locationArray = new Vector();
    /**
     * Kept per instance, so each new provider starts at the first entry even though the trail
     * itself is shared.
     */
    private int locationArrayIndex = 0;

    public TrailLocationProvider(Context context) {

        this.context = context;
        provider = "trail";

    }

    static {
        Location l1 = new Location("gps");
        l1.setLatitude(21.132727);
        l1.setLongitude(79.061637);
        l1.setAccuracy(10);
        l1.setTime(new Date().getTime());

        Location l2 = new Location("network");
        l2.setLatitude(21.144495);
        l2.setLongitude(79.061294);
        l2.setAccuracy(12);
        l2.setTime(new Date().getTime() + 1000);

        Location l3 = new Location("gps");
        l3.setLatitude(21.146737);
        l3.setLongitude(79.063954);
        l3.setAccuracy(13);
        l3.setTime(new Date().getTime() + 2000);

        Location l4 = new Location("network");
        l4.setLatitude(21.146176);
        l4.setLongitude(79.068160);
        l4.setAccuracy(14);
        l4.setTime(new Date().getTime() + 3000);

        Location l5 = new Location("gps");
        l5.setLatitude(21.145616);
        l5.setLongitude(79.073482);
        l5.setAccuracy(15);
        l5.setTime(new Date().getTime() + 4000);

        Location l6 = new Location("network");
        l6.setLatitude(21.141133);
        l6.setLongitude(79.073396);
        l6.setAccuracy(16);
        l6.setTime(new Date().getTime() + 5000);

        Location l7 = new Location("gps");
        l7.setLatitude(21.138891);
        l7.setLongitude(79.071250);
        l7.setAccuracy(17);
        l7.setTime(new Date().getTime() + 6000);

        Location l8 = new Location("gps");
        l8.setLatitude(21.135449);
        l8.setLongitude(79.068761);
        l8.setAccuracy(18);
        l8.setTime(new Date().getTime() + 7000);

        locationArray.add(l1);
        locationArray.add(l2);
        locationArray.add(null);
        locationArray.add(l3);
        locationArray.add(l4);
        locationArray.add(l5);
        locationArray.add(null);
        locationArray.add(l6);
        locationArray.add(l7);
        locationArray.add(l8);
    }

    private Location getLocationSequentially() {
        // Wraps around after the last entry. For example, with 10 entries, the eleventh call sees
        // index 10, resets to 0 and returns l1 again.
        if (locationArrayIndex >= locationArray.size())
            locationArrayIndex = 0;
        Location location = (Location) locationArray.get(locationArrayIndex);
        locationArrayIndex++;
        return location;

    }

    @Override
    public Location getLastKnownLocation() {
        return null;
    }

    @Override
    public String getLocationProvider() {

        return null;
    }

    @Override
    public void removeLocationAsServiceListener() {

    }

    @Override
    public void removeLocationUpdateListener() {

    }

    @Override
    public void setLocationListener(final LocationListener listener) {

        // Each call schedules its own delivery and none is ever cancelled, so two calls within 10
        // seconds deliver two consecutive trail entries.
        schedulerHandler.postDelayed(new Runnable() {

            @Override
            public void run() {

                listener.onLocationChanged(getLocationSequentially());
            }
        }, TIME_OUT);

    }

    @Override
    public void setLocationTimeOut(long timeOut) {

    }

    @Override
    public void setLocationServiceActions(LocationAsServiceListener listener, long timeOut) {

    }

}
