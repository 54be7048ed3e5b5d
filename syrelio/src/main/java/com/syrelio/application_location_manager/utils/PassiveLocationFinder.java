package com.syrelio.application_location_manager.utils;

import android.content.Context;
import android.location.LocationManager;

/**
 * This class gets the PASSIVE_PROVIDER location: the fixes other apps and providers obtain,
 * with the same single update and service handling as NetworkLocationFinder.
 */

public class PassiveLocationFinder extends NetworkLocationFinder {

    public PassiveLocationFinder(Context context) {

        super(context);

        provider = LocationManager.PASSIVE_PROVIDER;
    }
}
