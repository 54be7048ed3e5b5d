/*
 * Turns a device Location into a JSON payload and queues it for upload. getLocationJsonObject
 * writes a coords object from the Location's fields; for a GeoLocation it adds battery, odometer,
 * validity and distance-reference data, plus any extras JSON stored in the settings preferences.
 * syncLocationRequest stores that JSON as an unsynced row in the request queue database and
 * reschedules the RequestSyncReceiver alarm shortly ahead, so the upload is driven from the queue
 * rather than sent here.
 */
package com.syrelio.cordova_plugin_geolocation.network_service;

import android.content.Context;
import android.location.Location;
import android.os.Build;

import com.syrelio.cordova_plugin_geolocation.database.request_queue.RequestQueueDatabaseOperation;
import com.syrelio.cordova_plugin_geolocation.database.settings.SettingsSharedPreferences;
import com.syrelio.cordova_plugin_geolocation.model.GeoLocation;
import com.syrelio.cordova_plugin_geolocation.model.Request;
import com.syrelio.cordova_plugin_geolocation.receiver.RequestSyncReceiver;
import com.syrelio.cordova_plugin_geolocation.utils.ApplicationUtils;
import com.syrelio.logging.AppLogging;

import org.apache.log4j.Level;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationRequest {

    /**
     * JSON key names of the payload; renaming one changes what the receiving side reads.
     */
    private static final String TAG_COORDS = "coords";
    private static final String TAG_LATITUDE = "latitude";
    private static final String TAG_LONGITUDE = "longitude";
    private static final String TAG_ACCURACY = "accuracy";
    private static final String TAG_VALIDITY = "validity";
    private static final String TAG_ALTITUDE = "altitude";
    private static final String TAG_SPEED = "speed";
    private static final String TAG_BEARING = "bearing";
    private static final String TAG_PROVIDER = "provider";
    private static final String TAG_TIMESTAMP = "timestamp";
    private static final String TAG_IS_MOCK_LOCATION = "isMockLocation";
    private static final String TAG_ODOMETER = "odometer";
    private static final String TAG_DISTANCE_REFERENCE = "distanceReference";
    private static final String TAG_IS_REFERENCE_LOCATION = "isReferenceLocation";
    private static final String TAG_LOCATION_ID = "locationId";
    private static final String TAG_LAST_LOCATION_ID = "lastLocationId";
    private static final String TAG_REFERENCE_LOCATION_ID = "referenceLocationId";
    private static final String TAG_DISTANCE_FROM_LAST_LOCATION = "distanceLastLocation";
    private static final String TAG_DISTANCE_FROM_REFERENCE_LOCATION = "distanceReferenceLocation";
    private static final String TAG_BATTERY = "battery";
    private static final String TAG_LEVEL = "level";
    private static final String TAG_CHARGING_STATUS = "chargingStatus";
    private static final String TAG_EXTRAS = "extras";
    private static final String TAG_TIMEZONE = "timezone";

    private AppLogging appLogging = AppLogging.getInstance();

    /**
     * Used to open the settings preferences and the request queue database and to schedule the
     * sync alarm.
     */
    private Context context;

    public LocationRequest(Context context){
        this.context = context;
    }

    /**
     * Reads the string saved under "extras" in the settings preferences and parses it as a JSON
     * object; returns null when nothing is stored or the text is not a JSON object, so a stored
     * "abc" or "[1]" is logged and ignored.
     */
    private JSONObject getExtras(){
        SettingsSharedPreferences settingsSharedPreferences = new SettingsSharedPreferences(context);
        String extra = settingsSharedPreferences.getString(TAG_EXTRAS,null);
        appLogging.log(LocationRequest.class,Level.INFO,"Extras - " +extra);
        try {
            if (extra!=null){
                return new JSONObject(extra);
            }
        } catch (JSONException e) {
            appLogging.log(LocationRequest.class,e);
        }
        return null;
    }

    /**
     * Returns null when a JSONException is thrown, for instance when a coordinate or distance is
     * NaN or infinite, which org.json rejects. A plain Location yields just {"coords":{...}}; a
     * GeoLocation also gets top-level battery, odometer, validity, distanceReference and extras
     * entries.
     */
    public JSONObject getLocationJsonObject(Location location){
        JSONObject fullObject = null;
        try {
            JSONObject coords = new JSONObject();
            coords.put(TAG_LATITUDE,location.getLatitude());
            coords.put(TAG_LONGITUDE,location.getLongitude());
            // Accuracy, speed, bearing and altitude appear only when the Location reports having
            // them, so the receiving side must treat them as optional.
            if (location.hasAccuracy()){
                coords.put(TAG_ACCURACY,location.getAccuracy());
            }
            if(location.hasSpeed()){
                coords.put(TAG_SPEED,location.getSpeed());
            }
            if (location.hasBearing()){
                coords.put(TAG_BEARING,location.getBearing());
            }
            if (location.hasAltitude()){
                coords.put(TAG_ALTITUDE,location.getAltitude());
            }
            coords.put(TAG_PROVIDER,location.getProvider());
            // The timestamp is the fix time from getTime, in milliseconds since the epoch, not the
            // time of queueing.
            coords.put(TAG_TIMESTAMP,location.getTime());
            // isFromMockProvider exists only from API 18, so payloads from older devices omit
            // isMockLocation.
            if((Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2)){
                coords.put(TAG_IS_MOCK_LOCATION,location.isFromMockProvider());
            }

            fullObject = new JSONObject();

            if (coords.length()>0){
                fullObject.put(TAG_COORDS,coords);

                if (location instanceof GeoLocation){
                    GeoLocation geoLocation = (GeoLocation) location;
                    JSONObject battery = new JSONObject();

                    // Each battery key is added only when the GeoLocation has it, and the battery
                    // object itself only when at least one key was added.
                    if (geoLocation.hasBatteryLevel()){
                        battery.put(TAG_LEVEL,geoLocation.getBatteryLevel());
                    }
                    if (geoLocation.hasBatteryChargingStatus()){
                        battery.put(TAG_CHARGING_STATUS,geoLocation.getBatteryChargingStatus());
                    }

                    // Links this fix to the previous one and to the reference point, with the
                    // distance to each.
                    JSONObject distanceReference = new JSONObject();

                    distanceReference.put(TAG_LOCATION_ID,geoLocation.getLocationId());
                    distanceReference.put(TAG_LAST_LOCATION_ID,geoLocation.getLastLocationId());
                    distanceReference.put(TAG_REFERENCE_LOCATION_ID,geoLocation.getReferenceId());
                    distanceReference.put(TAG_DISTANCE_FROM_LAST_LOCATION,geoLocation.getDistanceFromLastLocation());
                    distanceReference.put(TAG_DISTANCE_FROM_REFERENCE_LOCATION,geoLocation.getDistanceFromReferencePoint());
                    distanceReference.put(TAG_IS_REFERENCE_LOCATION,geoLocation.isReferencePoint());


                    if(battery.length()>0){
                        fullObject.put(TAG_BATTERY,battery);
                    }
                    fullObject.put(TAG_ODOMETER,geoLocation.getOdometer());
                    fullObject.put(TAG_VALIDITY,geoLocation.getLocationValidity());
                    if (distanceReference.length()>0){
                        fullObject.put(TAG_DISTANCE_REFERENCE,distanceReference);
                    }
                    // Extras come from settings, not from the location, so the same stored object
                    // is attached to every GeoLocation payload until the setting changes.
                    JSONObject extra = getExtras();
                    if (extra!=null && extra.length()>0){
                        fullObject.put(TAG_EXTRAS,getExtras());
                    }
                }
            }else {
                appLogging.log(LocationRequest.class,Level.INFO,"Coords json is empty, so not proceeding.");
                fullObject = null;
            }


        } catch (JSONException e) {
            appLogging.log(LocationRequest.class,e);
            fullObject = null;
        }
        return fullObject;
    }

    /**
     * Synchronized on this instance, so calls through one LocationRequest insert and reschedule
     * one at a time; a null location or a failed JSON build does nothing.
     */
    public synchronized void syncLocationRequest(GeoLocation location){
        if (location!=null){
            // Queue time is taken before the JSON is built and stored with the row, apart from the
            // fix timestamp inside the payload.
            long currentTime = System.currentTimeMillis();
            JSONObject jsonObject = getLocationJsonObject(location);
            if (jsonObject!=null){
                RequestQueueDatabaseOperation requestQueueDatabaseOperation =
                        new RequestQueueDatabaseOperation(context);
                // Stored as text with the UNSYNCED ordinal, which ties the stored number to the
                // enum's declaration order.
                requestQueueDatabaseOperation.insertRequest(jsonObject.toString(),
                        currentTime, Request.SYNC_STATUS.UNSYNCED.ordinal());
                // The sync alarm is cancelled and set again about 500 ms ahead after every insert,
                // so closely spaced inserts keep moving the trigger later.
                ApplicationUtils.cancelReceiverAlarm(context, RequestSyncReceiver.class);
                ApplicationUtils.scheduleReceiverAlarm(context,RequestSyncReceiver.class,
                        System.currentTimeMillis()+500);
            }
        }
    }

}
