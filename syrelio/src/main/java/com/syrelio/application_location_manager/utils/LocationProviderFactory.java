package com.syrelio.application_location_manager.utils;

import android.content.Context;

import com.syrelio.application_location_manager.utils.base.LocationProviders;

public class LocationProviderFactory {

    private Context context;

    public LocationProviderFactory(Context context) {
        this.context = context;

    }



    /**
     * Maps codes 0–6 to a new provider instance on every call. Any other code returns null.
     */
    public LocationProviders getLocationProvider(int locationProvider) {
        LocationProviders bestLocationProvider = null;
        switch (locationProvider) {
            case 0:
                bestLocationProvider = new GPSLastLocationFinder(context);
                break;
            case 1:
                bestLocationProvider = new NetworkLocationFinder(context);
                break;
            case 2:
                bestLocationProvider = new PassiveLocationFinder(context);
                break;
            case 3:
                bestLocationProvider = new CellIDLocationFinder(context);
                break;
            case 4:
                bestLocationProvider = new MockLocationFinder(context);
                break;
            case 5:
                bestLocationProvider = new MLPLocationProvider(context);
                break;
            case 6:
                bestLocationProvider = new TrailLocationProvider(context);
                break;
            default:
                break;
        }
        return bestLocationProvider;
    }

    /**
     * Inverse of getLocationProvider. It returns -1 for null or an unlisted type. Checks run in
     * the order written, so a subclass of an earlier-listed class maps to that earlier code.
     */
    public static int getLocationProviderConstant(LocationProviders locationProviders) {
        int locationProviderConstant = -1;

        if (locationProviders != null) {

            if (locationProviders instanceof GPSLastLocationFinder)
                locationProviderConstant = 0;
            else if (locationProviders instanceof NetworkLocationFinder)
                locationProviderConstant = 1;
            else if (locationProviders instanceof PassiveLocationFinder)
                locationProviderConstant = 2;
            else if (locationProviders instanceof MockLocationFinder)
                locationProviderConstant = 4;
            else if (locationProviders instanceof TrailLocationProvider)
                locationProviderConstant = 6;
            else if (locationProviders instanceof CellIDLocationFinder)
                locationProviderConstant = 3;
            else if (locationProviders instanceof MLPLocationProvider)
                locationProviderConstant = 5;
        }
        return locationProviderConstant;
    }
}
