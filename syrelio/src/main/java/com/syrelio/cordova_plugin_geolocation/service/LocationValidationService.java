/*
 * Validates stored locations one at a time as a chain of callbacks, holding a partial wake lock
 * from the start command until the service is destroyed. validateLocations fetches the next
 * location not yet validated from LocationDatabaseOperation and passes it to a
 * LocationValidatorService together with a LocationValidation listener. The listener sets the
 * result's validity, saves it and sends it through LocationRequest, then calls validateLocations
 * again for the next location. The chain ends in one of two ways. If no unvalidated location is
 * left, the service simply stops. If the shared counter goes past five, an alarm restarts the
 * service ten minutes later and the service stops.
 */
package com.syrelio.cordova_plugin_geolocation.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.PowerManager;

import com.syrelio.cordova_plugin_geolocation.business_logic.location_validator.LocationValidationListener;
import com.syrelio.cordova_plugin_geolocation.business_logic.location_validator.LocationValidatorService;
import com.syrelio.cordova_plugin_geolocation.database.location.LocationDatabaseOperation;
import com.syrelio.cordova_plugin_geolocation.database.settings.SettingsSharedPreferences;
import com.syrelio.cordova_plugin_geolocation.model.GeoLocation;
import com.syrelio.cordova_plugin_geolocation.network_service.LocationRequest;
import com.syrelio.cordova_plugin_geolocation.utils.ApplicationUtils;
import com.syrelio.logging.AppLogging;

import org.apache.log4j.Level;

public class LocationValidationService extends Service {

    private static final String POWER_MANAGER_TAG = "LG_LOCATION_VALIDATION";
    private static final long SERVICE_SCHEDULE_TIME = 10 * 60 * 1000; // 10 minutes
    private static final int MAX_NO_OF_LOCATIONS_TO_VALIDATE = 5;

    /**
     * Created on the first start command and reused, and released in onDestroy.
     */
    private PowerManager.WakeLock powerManagerLock;
    private PowerManager powerManager;

    private AppLogging appLogging;
    /**
     * Counts validateLocations calls for this service instance, including the first from
     * onStartCommand. It is never reset; the call after the fifth stops the service.
     */
    int noOfLocationsValidated = 0;

    public LocationValidationService() {
        appLogging = AppLogging.getInstance();
    }

    /**
     * Because of the isHeld check, repeated start commands leave only one hold on this
     * reference-counted lock.
     */
    private void acquireWakeLock() {
        appLogging.log(LocationValidationService.class, Level.INFO, "Acquiring wake lock");
        powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        if (powerManagerLock == null)
            powerManagerLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, POWER_MANAGER_TAG);
        if (!powerManagerLock.isHeld()) powerManagerLock.acquire();
    }

    private void releaseWakeLock() {
        appLogging.log(LocationValidationService.class, Level.INFO, "Releasing wake lock");
        try {
            if (powerManagerLock != null) {
                if (powerManagerLock.isHeld()) {
                    powerManagerLock.release();
                }
            }
        } catch (Exception e) {
            appLogging.log(LocationValidationService.class, Level.ERROR, e.getMessage());
        }
    }

    /**
     * The alarm time is absolute. For example, a current time of 1,000 ms gives 1,000 + 600,000 =
     * 601,000 ms.
     */
    private void rescheduleService() {
        long reSchedulingTime = System.currentTimeMillis() + SERVICE_SCHEDULE_TIME;
        appLogging.log(LocationValidationService.class, Level.INFO, "Rescheduling location validation service at rescheduleTime - " + reSchedulingTime);
        ApplicationUtils.scheduleServiceAlarm(this, LocationValidationService.class, reSchedulingTime);
    }

    /**
     * A null location is only logged. Otherwise the record returned by performRequiredActions, not
     * the argument, is what gets sent for syncing.
     */
    private void saveAndSyncLocation(GeoLocation geoLocation) {
        appLogging.log(LocationValidationService.class, Level.INFO, "Saving and syncing geoLocation - " + geoLocation);
        if (geoLocation != null) {
            GeoLocation saveGeoLocation = LocationDatabaseOperation.getInstance().performRequiredActions(this, geoLocation);
            appLogging.log(LocationValidationService.class, Level.INFO, "GeoLocation to sync - " + saveGeoLocation);
            new LocationRequest(this).syncLocationRequest(saveGeoLocation);
        }
    }

    private void stopService() {
        stopSelf();
    }

    private void validateLocations() {
        noOfLocationsValidated++;
        // After five validations a new run is scheduled ten minutes ahead and the service stops.
        if (noOfLocationsValidated > MAX_NO_OF_LOCATIONS_TO_VALIDATE) {
            rescheduleService();
            stopService();
            return;
        }
        // A null result means nothing is left to validate, so the service stops without scheduling
        // another run.
        GeoLocation goeLocation = LocationDatabaseOperation.getInstance().getInvalidatedLocation(this);
        if (goeLocation != null) {
            // A location from the GPS provider is validated without network use. A null provider
            // or any other provider allows the network.
            boolean networkAllowed = true;
            String provider = goeLocation.getProvider();
            if (provider != null && provider.equals(LocationManager.GPS_PROVIDER))
                networkAllowed = false;
            LocationValidatorService locationValidatorService = new LocationValidatorService(this,
                    goeLocation, new LocationValidation(goeLocation), networkAllowed);
            // This method does not continue the chain itself. The next call to validateLocations
            // comes from one of the listener callbacks below.
            locationValidatorService.startValidation();
        } else {
            stopService();
        }
    }

    /**
     * Keeps the location under validation so it can still be marked and saved when the validator
     * gives back no location.
     */
    private class LocationValidation implements LocationValidationListener {

        private GeoLocation geoLocation;

        LocationValidation(GeoLocation geoLocation) {
            this.geoLocation = geoLocation;
        }

        @Override
        public void locationValidity(int locationValidity, GeoLocation location) {
            appLogging.log(LocationValidationService.class, Level.INFO, "LocationValidity - " + locationValidity + " :: location - " + location);
            if (location != null) {
                switch (locationValidity) {
                    case 1:
                        location.setLocationValidity(1);
                        break;
                    case 2:
                        location.setLocationValidity(2);
                        break;
                    case 3:
                        location.setLocationValidity(3);
                        break;
                }
                saveAndSyncLocation(location);
            } else {
                geoLocation.setLocationValidity(3);
                saveAndSyncLocation(geoLocation);
            }
            // Runs on every outcome, so each callback moves the chain on by one location or ends
            // it.
            validateLocations();
        }

        @Override
        public void updateLocation(int locationValidity, GeoLocation updatedLocation, GeoLocation validatedLocation) {
            appLogging.log(LocationValidationService.class, Level.INFO, "Updated GeoLocation validity - " + locationValidity +
                    " :: UpdatedLocation - " + updatedLocation + " :: ValidatedLocation - " + validatedLocation);
            // If both locations are null, the original location is saved with validity 3, the same
            // fallback that locationValidity uses.
            if (updatedLocation != null || validatedLocation != null) {
                GeoLocation updatedGeoLocation;
                // An updated location takes precedence over the validated one and takes its row,
                // so the validated row does not stay unvalidated. It is stamped with the battery
                // level and charging status last stored in settings, or -1 when none was stored.
                if (updatedLocation != null) {
                    updatedGeoLocation = updatedLocation;
                    updatedLocation.setDbRowId(geoLocation.getDbRowId());
                    SettingsSharedPreferences settingsSharedPreferences = new SettingsSharedPreferences(LocationValidationService.this);
                    int batteryLevel = settingsSharedPreferences.getInt("battery_level", -1);
                    int batteryStateStatus = settingsSharedPreferences.getInt("battery_charging_status", -1);
                    updatedLocation.setBatteryLevel(batteryLevel);
                    updatedLocation.setBatteryChargingStatus(batteryStateStatus);
                } else
                    updatedGeoLocation = validatedLocation;
                // Unlike locationValidity, this copies the reported value without checking whether
                // it is 1, 2 or 3.
                updatedGeoLocation.setLocationValidity(locationValidity);
                // The location id is the location's time written as a decimal string. For example,
                // a time of 12345 gives the id "12345".
                updatedGeoLocation.setLocationId(String.valueOf(updatedGeoLocation.getTime()));
                saveAndSyncLocation(updatedGeoLocation);
            } else {
                geoLocation.setLocationValidity(3);
                saveAndSyncLocation(geoLocation);
            }
            validateLocations();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appLogging.log(LocationValidationService.class, Level.INFO, "Location validation service created");
    }

    @Override
    public void onDestroy() {
        appLogging.log(LocationValidationService.class, Level.INFO, "Destroying location validation service");
        // Releases the lock taken in onStartCommand, whichever way the chain ended.
        releaseWakeLock();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        appLogging.log(LocationValidationService.class, Level.INFO, "Low Memory.");
        super.onLowMemory();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        appLogging.log(LocationValidationService.class, Level.INFO, "Location validation service onStartCommand");
        acquireWakeLock();
        // Each start command begins a chain, and it shares noOfLocationsValidated with any chain
        // already running in this instance.
        validateLocations();
        return START_STICKY;
    }

    @Override
    public void onTrimMemory(int level) {
        appLogging.log(LocationValidationService.class, Level.INFO, "Trim memory level - " + level);
        super.onTrimMemory(level);
    }
}
