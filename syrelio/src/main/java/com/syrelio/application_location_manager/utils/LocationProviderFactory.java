/*
 * Converts between integer provider codes from ApplicationConstants and LocationProviders
 * instances, in both directions. getLocationProvider builds a fresh provider from the stored
 * context for each code, and LocationFinder calls it once per requested code and caches the
 * results. The static getLocationProviderConstant goes the other way, recovering the code from an
 * instance's class.
 */
package com.syrelio.application_location_manager.utils;

import android.content.Context;

import com.syrelio.application_location_manager.utils.base.LocationProviders;

public class LocationProviderFactory {

    /**
     * This context is handed to every provider the factory builds, and the factory keeps no other
     * state.
     */
    private Context context;

    public LocationProviderFactory(Context context) {
        this.context = context;

    }



    /**
     * Maps codes 0–6 to a new provider instance on every call. Any other code returns null.
     */
    public LocationProviders getLocationProvider(int locationProvider) {
        // Stays null when the code matches no case, and that null is returned as is.
        LocationProviders bestLocationProvider = null;
        // Case labels must be compile-time constants, so the ApplicationConstants codes used here
        // are constant ints, and two equal codes would fail to compile.
        switch (locationProvider) {
            case ApplicationConstants.GPS_PROVIDER:
                bestLocationProvider = new GPSLastLocationFinder(context);
                break;
            case ApplicationConstants.NETWORK_PROVIDER:
                bestLocationProvider = new NetworkLocationFinder(context);
                break;
            case ApplicationConstants.PASSIVE_PROVIDER:
                bestLocationProvider = new PassiveLocationFinder(context);
                break;
            case ApplicationConstants.CELL_ID_PROVIDER:
                bestLocationProvider = new CellIDLocationFinder(context);
                break;
            case ApplicationConstants.MOCK_LOCATION_PROVIDER:
                bestLocationProvider = new MockLocationFinder(context);
                break;
            case ApplicationConstants.MLP_PROVIDER:
                bestLocationProvider = new MLPLocationProvider(context);
                break;
            case ApplicationConstants.TRAIL_LOCATION_PROVIDER:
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

            // The checks run in a different order from the switch above: Mock and Trail come
            // before CellID and MLP.
            if (locationProviders instanceof GPSLastLocationFinder)
                locationProviderConstant = ApplicationConstants.GPS_PROVIDER;
            else if (locationProviders instanceof NetworkLocationFinder)
                locationProviderConstant = ApplicationConstants.NETWORK_PROVIDER;
            else if (locationProviders instanceof PassiveLocationFinder)
                locationProviderConstant = ApplicationConstants.PASSIVE_PROVIDER;
            else if (locationProviders instanceof MockLocationFinder)
                locationProviderConstant = ApplicationConstants.MOCK_LOCATION_PROVIDER;
            else if (locationProviders instanceof TrailLocationProvider)
                locationProviderConstant = ApplicationConstants.TRAIL_LOCATION_PROVIDER;
            else if (locationProviders instanceof CellIDLocationFinder)
                locationProviderConstant = ApplicationConstants.CELL_ID_PROVIDER;
            else if (locationProviders instanceof MLPLocationProvider)
                locationProviderConstant = ApplicationConstants.MLP_PROVIDER;
        }
        // For a NetworkLocationFinder the second check matches and NETWORK_PROVIDER is returned,
        // and passing that code back to getLocationProvider builds a new NetworkLocationFinder.
        return locationProviderConstant;
    }
}
