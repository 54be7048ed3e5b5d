/*
 * Stores, reads, flags and deletes GPS fixes in the location table through the Android
 * ContentResolver at AppContentProvider.LOCATION_URI, with one shared instance handed out by
 * getInstance. Writes go through getContentValues, which maps the GeoLocation fields to columns,
 * and each query passes its Cursor to populateLocations, which maps rows back and closes the
 * cursor. performRequiredActions is the main flow: it inserts a new fix if it has no row id yet,
 * links it to the current reference point and last location, carries the odometer forward and may
 * promote the fix to a new reference point. The is_reference_point and is_last_location columns
 * carry this state between calls, and readers take the newest flagged row by time.
 */
package com.syrelio.cordova_plugin_geolocation.database.location;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.syrelio.cordova_plugin_geolocation.database.AppContentProvider;
import com.syrelio.cordova_plugin_geolocation.model.GeoLocation;
import com.syrelio.cordova_plugin_geolocation.utils.DateTimeUtility;
import com.syrelio.cordova_plugin_geolocation.utils.GeoUtils;
import com.syrelio.logging.AppLogging;

import java.util.Vector;

import org.apache.log4j.Level;

public class LocationDatabaseOperation {

    /**
     * Max allowable distance in metres per minute between two locations
     * Any values greater than this shall be ignored as invalid
     */
    public static final double DISTANCE_THRESHOLD_PER_MINUTE = 1500;

    /**
     * Min distance in metres from the reference point for a new reference point
     */
    public static final double REFERENCE_POINT_DISTANCE_THRESHOLD = 300;

    /**
     * Distance in metres from the reference point at or beyond which performRequiredActions
     * promotes a fix without looking at its accuracy; between 300 metres and this value the
     * accuracy gate below applies instead.
     */
    public static final double REFERENCE_POINT_DISTANCE_MAX_THRESHOLD = 2000;

    /**
     * Accuracy a fix must stay strictly below to become a reference point when it lies between 300
     * and 2000 metres from the current one, so a fix reporting exactly 500 is not promoted.
     */
    public static final double REFERENCE_POINT_ACCURACY_DISCARD_THRESHOLD = 500; //500 metres

    /**
     * Singleton instance
     */
    private static LocationDatabaseOperation locationDatabaseOperation;

    /**
     * Private so that callers share the one instance returned by getInstance.
     */
    private LocationDatabaseOperation() {
    }

    /**
     * Helper method to create values from a single location object
     *
     * @param geoLocation
     * @return
     */
    private ContentValues getContentValues(GeoLocation geoLocation) {

        // Returns null for a null location. The _id column is never put, so an update built from
        // these values leaves the row key as it is and an insert lets the table assign it.
        ContentValues contentValues = null;

        if (geoLocation != null) {

            contentValues = new ContentValues();

            contentValues.put(LocationTable.COLUMN_PROVIDER, geoLocation.getProvider());
            contentValues.put(LocationTable.COLUMN_ACCURACY, geoLocation.getAccuracy());
            contentValues.put(LocationTable.COLUMN_SPEED, geoLocation.getSpeed());
            contentValues.put(LocationTable.COLUMN_TIME, geoLocation.getTime());
            contentValues.put(LocationTable.COLUMN_LATITUDE, geoLocation.getLatitude());
            contentValues.put(LocationTable.COLUMN_LONGITUDE, geoLocation.getLongitude());
            contentValues.put(LocationTable.COLUMN_BATTERY_LEVEL, geoLocation.getBatteryLevel());
            contentValues.put(LocationTable.COLUMN_LOCATION_ID, geoLocation.getLocationId());
            contentValues.put(LocationTable.COLUMN_LAST_LOCATION_DB_ID, geoLocation.getLastLocationDbId());
            contentValues.put(LocationTable.COLUMN_REFERENCE_DB_ID, geoLocation.getReferenceDbId());
            contentValues.put(LocationTable.COLUMN_LAST_LOCATION_ID, geoLocation.getLastLocationId());
            contentValues.put(LocationTable.COLUMN_REFERENCE_ID, geoLocation.getReferenceId());
            contentValues.put(LocationTable.COLUMN_IS_LAST_LOCATION, geoLocation.isLastLocation());
            contentValues.put(LocationTable.COLUMN_IS_REFERENCE_POINT, geoLocation.isReferencePoint());
            contentValues.put(LocationTable.COLUMN_DISTANCE_FROM_LAST_LOCATION, geoLocation.getDistanceFromLastLocation());
            contentValues.put(LocationTable.COLUMN_DISTANCE_FROM_REFERENCE_POINT, geoLocation.getDistanceFromReferencePoint());
            contentValues.put(LocationTable.COLUMN_LOCATION_VALIDITY, geoLocation.getLocationValidity());
            contentValues.put(LocationTable.COLUMN_LOCATION_TYPE, geoLocation.getLocationType());
            contentValues.put(LocationTable.COLUMN_ODOMETER, geoLocation.getOdometer());
            contentValues.put(LocationTable.COLUMN_BATTERY_CHARGING_STATUS, geoLocation.getBatteryChargingStatus());
            contentValues.put(LocationTable.COLUMN_BEARING, geoLocation.getBearing());
            contentValues.put(LocationTable.COLUMN_ALTITUDE, geoLocation.getAltitude());
            contentValues.put(LocationTable.COLUMN_HAS_ACCURACY, geoLocation.hasAccuracy());
            contentValues.put(LocationTable.COLUMN_HAS_SPEED, geoLocation.hasSpeed());
            contentValues.put(LocationTable.COLUMN_HAS_BEARING, geoLocation.hasBearing());
            contentValues.put(LocationTable.COLUMN_HAS_ALTITUDE, geoLocation.hasAltitude());
            contentValues.put(LocationTable.COLUMN_IS_MOCK_LOCATION, geoLocation.isFromMockProvider());
        }

        return contentValues;
    }

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static LocationDatabaseOperation getInstance() {

        if (locationDatabaseOperation == null) {
            locationDatabaseOperation = new LocationDatabaseOperation();
        }

        return locationDatabaseOperation;
    }

    /**
     * Checks whether a distance is plausible for the time between two fixes, allowing 1500 metres
     * per elapsed minute. The division is on longs, so only whole minutes count: 90,000 ms gives 1
     * minute and a limit of 1500 m, while any gap under 60,000 ms gives a limit of 0 and passes
     * only a distance of exactly 0.
     */
    private boolean isDistanceValid(double distanceInMetres, long diffInMilliseconds) {

        boolean isDistanceValid = false;

        // whole minutes only
        double diffInMins = diffInMilliseconds / (60 * 1000);

        double maxDistanceLimit = diffInMins * DISTANCE_THRESHOLD_PER_MINUTE;

        if (distanceInMetres <= maxDistanceLimit) {
            isDistanceValid = true;
        }

        return isDistanceValid;
    }

    /**
     * Method for swapping Reference Point when
     * this is called after computing new location
     *
     * @param context
     * @param newReferencePoint
     */
    private void swapReferencePoint(Context context, GeoLocation newReferencePoint) {

        // Only flags the new fix and rewrites its row; the previous reference row keeps its flag,
        // and getReferenceLocation resolves to whichever flagged row has the latest time.
        if (newReferencePoint != null) {

            newReferencePoint.setIsReferencePoint(true);

            updateLocation(context, newReferencePoint);
        }
    }

    /**
     * Method to add a new Location to the database
     *
     * @param context
     * @param geoLocation to be added
     * @return
     */
    public synchronized int addLocation(Context context, GeoLocation geoLocation) {

        // Stays -1 for a null location or when the resolver returns no URI, so callers see -1 for
        // a failed insert.
        int insertedRowId = -1;

        if (geoLocation != null) {

            ContentValues contentValues = getContentValues(geoLocation);

            // Inserting Row
            Uri rowUri = context.getContentResolver().insert(AppContentProvider.LOCATION_URI, contentValues);

            if (rowUri != null) {

                // The new row id is read from the last path segment of the returned URI; a segment
                // that is not an integer makes Integer.parseInt throw NumberFormatException out of
                // this method.
                String rowId = rowUri.getLastPathSegment();

                if (rowId != null) {

                    insertedRowId = Integer.parseInt(rowId);
                }
            }
        }

        return insertedRowId;
    }

    /**
     * Method to clear Last Location column values
     *
     * @param context
     * @return
     */
    public synchronized int clearLastLocationColumns(Context context) {

        // Unflags every row currently marked as last location and returns how many rows changed, 0
        // when none were flagged.
        ContentValues schedulesValues = new ContentValues();

        // The flag is written and matched as the strings '0' and '1'; the column's declared type
        // boolean gives it numeric affinity in SQLite, so they are stored and compared as the
        // integers 0 and 1.
        schedulesValues.put(LocationTable.COLUMN_IS_LAST_LOCATION, "0");

        String selection = LocationTable.COLUMN_IS_LAST_LOCATION + "=?";
        String[] selectionArgs = {"1"};

        return context.getContentResolver().update(AppContentProvider.LOCATION_URI, schedulesValues, selection,
                selectionArgs);
    }

    /**
     * Method to clear Reference Point column values
     *
     * @param context
     * @return
     */
    public synchronized int clearReferencePointColumns(Context context) {

        // Same as clearLastLocationColumns but for the reference-point flag, so afterwards
        // getReferenceLocation returns null until some row is flagged again.
        ContentValues schedulesValues = new ContentValues();

        schedulesValues.put(LocationTable.COLUMN_IS_REFERENCE_POINT, "0");

        String selection = LocationTable.COLUMN_IS_REFERENCE_POINT + "=?";
        String[] selectionArgs = {"1"};

        return context.getContentResolver().update(AppContentProvider.LOCATION_URI, schedulesValues, selection,
                selectionArgs);
    }

    /**
     * Method to delete a location
     *
     * @param context
     * @param dbLocationId of location to be deleted
     * @return
     */
    public synchronized int deleteLocation(Context context, int dbLocationId) {

        // -1 means no delete was attempted because the id was negative; an id of 0 is still sent
        // to the resolver, whose count of removed rows is returned.
        int deletedRowCount = -1;

        if (dbLocationId > -1) {

            String selection = LocationTable.COLUMN_ID + "=?";
            String[] selectionArgs = {String.valueOf(dbLocationId)};

            deletedRowCount = context.getContentResolver().delete(AppContentProvider.LOCATION_URI, selection,
                    selectionArgs);
        }

        return deletedRowCount;
    }

    /**
     * Method to delete a location
     *
     * @param context
     * @param geoLocation location to be deleted
     * @return
     */
    public synchronized int deleteLocation(Context context, GeoLocation geoLocation) {

        // -1 only for a null location; otherwise the row id is sent as is, with no range check
        // unlike the int overload.
        int deletedRowCount = -1;

        if (geoLocation != null) {

            String selection = LocationTable.COLUMN_ID + "=?";
            String[] selectionArgs = {String.valueOf(geoLocation.getDbRowId())};

            deletedRowCount = context.getContentResolver().delete(AppContentProvider.LOCATION_URI, selection, selectionArgs);
        }

        return deletedRowCount;
    }

    /**
     * Method to delete validated locations from local db
     *
     * @param context
     * @param maxCurrentTimestamp
     * @return
     */
    public int deleteValidatedLocations(Context context, long maxCurrentTimestamp) {

        // Removes every row at or before maxCurrentTimestamp whose validity is anything but 0, so
        // rows still at validity 0, the ones getInvalidatedLocation picks up, survive however old
        // they are.
        String selection = LocationTable.COLUMN_TIME + "<=? and " +
                LocationTable.COLUMN_LOCATION_VALIDITY + "!=?";
        String[] selectionArgs = {String.valueOf(maxCurrentTimestamp), String.valueOf(0)};

        return context.getContentResolver().delete(AppContentProvider.LOCATION_URI, selection, selectionArgs);
    }

    /**
     * Absolute gap in milliseconds, so argument order does not matter: 10,000 and 70,000 give
     * 60,000 either way.
     */
    public long getDifferenceInTime(long timeInMillis1, long timeInMillis2) {

        return (Math.abs(timeInMillis1 - timeInMillis2));
    }


    /**
     * Method to get the earliest not yet validated Location from local db
     *
     * @param context
     * @return
     */
    public GeoLocation getInvalidatedLocation(Context context) {

        // Selects rows at validity 0 in ascending time order, so the first element is the oldest
        // such fix.
        String selection = LocationTable.COLUMN_LOCATION_VALIDITY + "=?";
        String[] selectionArgs = {String.valueOf(0)};

        String orderBy = LocationTable.COLUMN_TIME;

        Cursor cursor = context.getContentResolver().query(AppContentProvider.LOCATION_URI, null, selection,
                selectionArgs, orderBy);

        Vector<GeoLocation> geoLocations = populateLocations(cursor);

        // populateLocations returns null rather than an empty list when nothing matches, hence the
        // null check; the result is null when no row is at validity 0.
        return ((geoLocations != null && geoLocations.size() > 0) ? geoLocations.get(0) : null);
    }

    /**
     * Method to get last location from db
     *
     * @param context
     * @return the last location or null if not available
     */
    public synchronized GeoLocation getLastLocation(Context context) {

        GeoLocation lastLocation = null;

        // Flagged rows are sorted newest first, so if more than one row still carries the flag the
        // one with the latest time is returned.
        String selection = LocationTable.COLUMN_IS_LAST_LOCATION + "=?";
        String[] selectionArgs = {"1"};

        // Sort Order
        String sortOrder = LocationTable.COLUMN_TIME + " desc";

        Cursor cursor = context.getContentResolver().query(AppContentProvider.LOCATION_URI, null, selection,
                selectionArgs, sortOrder);

        Vector<GeoLocation> geoLocations = populateLocations(cursor);

        if (geoLocations != null && geoLocations.size() > 0) {

            lastLocation = geoLocations.get(0);
        }

        return lastLocation;
    }

    /**
     * Method to get latest invalid list of location
     *
     * @param context
     * @param locationLimit      to control the no. of locations
     * @param startTimeInMillis  time window before now for location retrieval
     * @return list of invalid locations
     */
    public synchronized Vector<GeoLocation> getLatestInvalidLocations(Context context, int locationLimit, long startTimeInMillis) {

        String selection = LocationTable.COLUMN_LOCATION_VALIDITY + "=? and " +
                LocationTable.COLUMN_TIME + ">?";
        // Keeps rows at validity 2 whose time is later than now minus startTimeInMillis; with
        // 3,600,000 this is the last hour measured from the device clock.
        String[] selectionArgs = {String.valueOf(2), String.valueOf(System.currentTimeMillis() - startTimeInMillis)};

        // Sort Order
        String sortOrder = LocationTable.COLUMN_TIME + " desc limit " + locationLimit;

        Cursor cursor = context.getContentResolver().query(AppContentProvider.LOCATION_URI, null, selection,
                selectionArgs, sortOrder);

        // Returns null, not an empty vector, when nothing matches.
        return populateLocations(cursor);
    }

    /**
     * Method to get latest list of location
     *
     * @param context
     * @param locationLimit   to control the no. of locations
     * @param hasValidFilters to include location validity based filters
     * @return
     */
    public synchronized Vector<GeoLocation> getLatestLocations(Context context, int locationLimit, boolean hasValidFilters) {

        String selection = null;
        String[] selectionArgs = null;

        // With filters, rows at validity 0 or 2 are excluded; without them every row qualifies,
        // and either way only the newest locationLimit rows come back.
        if (hasValidFilters) {
            selection = LocationTable.COLUMN_LOCATION_VALIDITY + "!=? and " +
                    LocationTable.COLUMN_LOCATION_VALIDITY + "!=?";
            selectionArgs = new String[]{String.valueOf(2), String.valueOf(0)};
        }

        // Sort Order
        String sortOrder = LocationTable.COLUMN_TIME + " desc limit " + locationLimit;

        Cursor cursor = context.getContentResolver().query(AppContentProvider.LOCATION_URI, null, selection,
                selectionArgs, sortOrder);

        return populateLocations(cursor);
    }

    /**
     * Method to get the latest location within a time window
     *
     * @param context
     * @param timeWindowInMillis time window before now for location retrieval
     * @return the latest location or null if none is available
     */
    public synchronized GeoLocation getOldLocation(Context context, long timeWindowInMillis, boolean hasValidFilters) {

        // getOldLocations sorts newest first, so the first element is the most recent fix inside
        // the window; null when the window holds none.
        Vector<GeoLocation> oldLocations = getOldLocations(context, timeWindowInMillis, hasValidFilters);

        return (oldLocations != null && oldLocations.size() > 0 ? oldLocations.get(0) : null);
    }

    /**
     * Method to get list of locations within a time window
     *
     * @param context
     * @param duration        time window before now for location retrieval
     * @param hasValidFilters to populate only locations with valid location validity values
     * @return null if no location is available
     */
    public synchronized Vector<GeoLocation> getOldLocations(Context context, long duration, boolean hasValidFilters) {

        String selection;
        String[] selectionArgs;

        // The filtered form drops only validity 2, whereas getLatestLocations also drops validity
        // 0. The lower bound is strict: with duration 600,000 a fix stamped exactly ten minutes
        // before the call is excluded.
        if (hasValidFilters) {
            selection = LocationTable.COLUMN_TIME + ">? AND " +
                    LocationTable.COLUMN_LOCATION_VALIDITY + " !=?";
            selectionArgs = new String[]{String.valueOf(System.currentTimeMillis() - duration), String.valueOf(2)};
        } else {
            selection = LocationTable.COLUMN_TIME + ">?";
            selectionArgs = new String[]{String.valueOf(System.currentTimeMillis() - duration)};
        }

        // Sort Order
        String sortOrder = LocationTable.COLUMN_TIME + " desc";

        Cursor cursor = context.getContentResolver().query(AppContentProvider.LOCATION_URI, null, selection,
                selectionArgs, sortOrder);

        return populateLocations(cursor);
    }

    /**
     * Returns the newest row flagged as reference point by time, or null when no row carries the
     * flag.
     */
    public synchronized GeoLocation getReferenceLocation(Context context) {

        GeoLocation referenceLocation = null;

        String selection = LocationTable.COLUMN_IS_REFERENCE_POINT + "=?";
        String[] selectionArgs = {"1"};

        // Sort Order
        String sortOrder = LocationTable.COLUMN_TIME + " desc";

        Cursor cursor = context.getContentResolver().query(AppContentProvider.LOCATION_URI, null, selection,
                selectionArgs, sortOrder);

        Vector<GeoLocation> geoLocations = populateLocations(cursor);

        if (geoLocations != null && geoLocations.size() > 0) {

            referenceLocation = geoLocations.get(0);
        }

        return referenceLocation;
    }

    /**
     * Runs the full getLastLocation query and row mapping just to test the result for null.
     */
    public synchronized boolean isLastLocationPresent(Context context) {

        boolean isLastLocationPresent = false;

        GeoLocation lastLocation = getLastLocation(context);

        if (lastLocation != null) {

            isLastLocationPresent = true;
        }

        return isLastLocationPresent;
    }

    /**
     * Same pattern as isLastLocationPresent, applied to the reference-point flag.
     */
    public synchronized boolean isReferenceLocationPresent(Context context) {

        boolean isReferenceLocationPresent = false;

        GeoLocation referenceLocation = getReferenceLocation(context);

        if (referenceLocation != null) {

            isReferenceLocationPresent = true;
        }

        return isReferenceLocationPresent;
    }

    /**
     * Method to perform required actions like setting reference point,
     * computing reference and last distance
     *
     * @param context
     * @param newLocation
     */
    public synchronized GeoLocation performRequiredActions(Context context, GeoLocation newLocation) {

        // Mutates and returns the same object, and a null input comes back as null. Each step
        // below rewrites the whole row through updateLocation, so the object's fields at each
        // write, not earlier writes, decide what ends up stored.
        if (newLocation != null) {

            double distanceFromReferencePoint = 0;
            double distanceFromLastLocation = 0;

            // A row id below 1 is taken to mean the fix is not stored yet; after the insert it
            // holds the new id, or -1 if the insert failed.
            if (newLocation.getDbRowId() < 1) {

                newLocation.setDbRowId(addLocation(context, newLocation));
            }

            // Both lookups run after the insert, so they already see the new row, flagged however
            // the caller set the object.
            GeoLocation referenceLocation = getReferenceLocation(context);
            GeoLocation lastLocation = getLastLocation(context);

            // The same-day checks below use the device clock at this moment, not
            // newLocation.getTime(); a stored reference or last location is ignored when
            // DateTimeUtility.isDateSame returns false, so distances and the odometer restart from
            // that point.
            long newLocationTime = System.currentTimeMillis();

            if (referenceLocation != null && !DateTimeUtility.isDateSame(referenceLocation.getTime(), newLocationTime)) {

                referenceLocation = null;
            }

            if (lastLocation != null && !DateTimeUtility.isDateSame(lastLocation.getTime(), newLocationTime)) {

                lastLocation = null;
            }

            // With no usable reference point the new fix becomes one at distance 0;
            // distanceFromReferencePoint stays 0, which also keeps the promotion step at the end
            // from running.
            if (referenceLocation == null) {

                newLocation.setIsReferencePoint(true);
                newLocation.setDistanceFromReferencePoint(0);

                updateLocation(context, newLocation);

            } else {

                // The GeoUtils result is made non-negative, then stored on the new fix together
                // with the reference row id and the reference's time as a string identifier.
                distanceFromReferencePoint = GeoUtils.getDistanceBetweenLatLonPair(referenceLocation.getLatitude(),
                        referenceLocation.getLongitude(), newLocation.getLatitude(), newLocation.getLongitude());
                distanceFromReferencePoint = Math.abs(distanceFromReferencePoint);

                newLocation.setReferenceDbId(referenceLocation.getDbRowId());
                newLocation.setReferenceId(String.valueOf(referenceLocation.getTime()));
                newLocation.setDistanceFromReferencePoint(distanceFromReferencePoint);

                updateLocation(context, newLocation);
            }

            // With no usable last location the new fix starts the chain: it is flagged last, with
            // distance and odometer both 0.
            if (lastLocation == null) {

                newLocation.setIsLastLocation(true);
                newLocation.setDistanceFromLastLocation(0);
                newLocation.setOdometer(0);

                updateLocation(context, newLocation);
            } else {

                distanceFromLastLocation = GeoUtils.getDistanceBetweenLatLonPair(lastLocation.getLatitude(),
                        lastLocation.getLongitude(), newLocation.getLatitude(), newLocation.getLongitude());
                distanceFromLastLocation = Math.abs(distanceFromLastLocation);

                newLocation.setLastLocationDbId(lastLocation.getDbRowId());
                newLocation.setLastLocationId(String.valueOf(lastLocation.getTime()));
                newLocation.setDistanceFromLastLocation(distanceFromLastLocation);

                // The previous last location is unflagged and written first, then the new fix is
                // flagged, so the flag moves from the old row to the new one.
                lastLocation.setIsLastLocation(false);

                updateLocation(context, lastLocation);

                newLocation.setIsLastLocation(true);

                updateLocation(context, newLocation);

                /* set new odometer */
                newLocation.setOdometer(lastLocation.getOdometer() + Math.abs(newLocation.distanceTo(lastLocation)));

                // The odometer adds newLocation.distanceTo(lastLocation), not the GeoUtils
                // distance stored above, to the previous running total; for example 12,400 plus a
                // 350 step gives 12,750. Only this last write stores the new odometer.
                updateLocation(context, newLocation);
            }

            // Fixes at validity 2 never become reference points; every branch below other than the
            // two swapReferencePoint calls leaves the reference point unchanged.
            if (newLocation.getLocationValidity() == 2) {

                // do nothing...
            } else {

                // Promotion needs the fix to be at least 300 m from the reference point, a last
                // location from the same day, and a jump from that last location no larger than
                // 1500 m per whole minute between their timestamps.
                if (distanceFromReferencePoint >= REFERENCE_POINT_DISTANCE_THRESHOLD) {

                    if (lastLocation != null) {

                        // This gap uses the two fixes' own timestamps, unlike the same-day checks
                        // above.
                        long timeDiffInMillis = getDifferenceInTime(lastLocation.getTime(), newLocation.getTime());

                        if (isDistanceValid(distanceFromLastLocation, timeDiffInMillis)) {

                            // From 2000 m out the fix is promoted whatever its accuracy; between
                            // 300 and 2000 m its accuracy must be under 500. Example: reference
                            // 800 m away, last location 400 m away and 3 minutes earlier gives a
                            // limit of 4500 m, so a fix with accuracy 30 is promoted and one with
                            // accuracy 600 is not.
                            if (distanceFromReferencePoint >= REFERENCE_POINT_DISTANCE_MAX_THRESHOLD) {

                                swapReferencePoint(context, newLocation);
                            } else if (newLocation.getAccuracy() < REFERENCE_POINT_ACCURACY_DISCARD_THRESHOLD) {   // check if the accuracy is okay to set current location to reference point, discard if bad accuracy and don't set reference point.
                                swapReferencePoint(context, newLocation);
                            } else {
                                //GPS location is of bad accuracy
                            }
                        } else {
                            //GPS location invalid due to relatively high distance from last location
                        }
                    } else {
                        //General Error Scenario - New Location's Reference Point is available but still Last Location is not available.
                    }
                } else {
                    //Convenience Scenario - New location is in range of Reference Point
                }
            }
        }

        return newLocation;
    }

    /**
     * Maps each row of the cursor to a GeoLocation in cursor order and closes a non-null cursor
     * even if mapping throws. Returns null, not an empty vector, for a null cursor or zero rows,
     * which is why the callers above check for null.
     */
    public Vector<GeoLocation> populateLocations(Cursor cursor) {

        Vector<GeoLocation> geoLocations = null;

        if (cursor != null) {

            try {

                if (cursor.getCount() > 0) {

                    geoLocations = new Vector<GeoLocation>();

                    // looping through all rows and adding to list
                    cursor.moveToFirst();

                    do {

                        // Columns are looked up by name, so the differing column order between a
                        // freshly created table and an upgraded one has no effect here.
                        GeoLocation geoLocation = new GeoLocation(cursor.getString(cursor.getColumnIndex(LocationTable.COLUMN_PROVIDER)));

                        geoLocation.setDbRowId(cursor.getInt(cursor.getColumnIndex(LocationTable.COLUMN_ID)));
                        geoLocation.setLatitude(cursor.getDouble(cursor.getColumnIndex(LocationTable.COLUMN_LATITUDE)));
                        geoLocation.setLongitude(cursor.getDouble(cursor.getColumnIndex(LocationTable.COLUMN_LONGITUDE)));
                        geoLocation.setBatteryLevel(cursor.getInt(cursor.getColumnIndex(LocationTable.COLUMN_BATTERY_LEVEL)));
                        geoLocation.setTime(cursor.getLong(cursor.getColumnIndex(LocationTable.COLUMN_TIME)));
                        geoLocation.setAccuracy(cursor.getFloat(cursor.getColumnIndex(LocationTable.COLUMN_ACCURACY)));
                        geoLocation.setSpeed(cursor.getFloat(cursor.getColumnIndex(LocationTable.COLUMN_SPEED)));
                        geoLocation.setLocationId(cursor.getString(cursor.getColumnIndex(LocationTable.COLUMN_LOCATION_ID)));
                        geoLocation.setLastLocationDbId(cursor.getInt(cursor.getColumnIndex(LocationTable.COLUMN_LAST_LOCATION_DB_ID)));
                        geoLocation.setLastLocationId(cursor.getString(cursor.getColumnIndex(LocationTable.COLUMN_LAST_LOCATION_ID)));

                        // Flags come back as integers; any value above zero counts as true.
                        int isLastLocation = cursor.getInt(cursor.getColumnIndex(LocationTable.COLUMN_IS_LAST_LOCATION));

                        if (isLastLocation > 0) {

                            geoLocation.setIsLastLocation(true);
                        } else {

                            geoLocation.setIsLastLocation(false);
                        }

                        geoLocation.setDistanceFromLastLocation(cursor.getDouble(cursor.getColumnIndex(LocationTable.COLUMN_DISTANCE_FROM_LAST_LOCATION)));
                        geoLocation.setReferenceDbId(cursor.getInt(cursor.getColumnIndex(LocationTable.COLUMN_REFERENCE_DB_ID)));
                        geoLocation.setReferenceId(cursor.getString(cursor.getColumnIndex(LocationTable.COLUMN_REFERENCE_ID)));

                        int isRefPoint = cursor.getInt(cursor.getColumnIndex(LocationTable.COLUMN_IS_REFERENCE_POINT));

                        if (isRefPoint > 0) {

                            geoLocation.setIsReferencePoint(true);
                        } else {

                            geoLocation.setIsReferencePoint(false);
                        }

                        geoLocation.setDistanceFromReferencePoint(cursor.getDouble(cursor.getColumnIndex(LocationTable.COLUMN_DISTANCE_FROM_REFERENCE_POINT)));
                        geoLocation.setLocationValidity(cursor.getInt(cursor.getColumnIndex(LocationTable.COLUMN_LOCATION_VALIDITY)));
                        geoLocation.setLocationType(cursor.getInt(cursor.getColumnIndex(LocationTable.COLUMN_LOCATION_TYPE)));
                        geoLocation.setOdometer(cursor.getDouble(cursor.getColumnIndex(LocationTable.COLUMN_ODOMETER)));

                        geoLocation.setBatteryChargingStatus(cursor.getInt(cursor.getColumnIndex(LocationTable.COLUMN_BATTERY_CHARGING_STATUS)));
                        geoLocation.setBearing(cursor.getFloat(cursor.getColumnIndex(LocationTable.COLUMN_BEARING)));
                        geoLocation.setAltitude(cursor.getDouble(cursor.getColumnIndex(LocationTable.COLUMN_ALTITUDE)));

                        geoLocation.setHasAccuracy(cursor.getInt(cursor.getColumnIndex(LocationTable.COLUMN_HAS_ACCURACY)) > 0 ? true : false);
                        geoLocation.setHasSpeed(cursor.getInt(cursor.getColumnIndex(LocationTable.COLUMN_HAS_SPEED)) > 0 ? true : false);
                        geoLocation.setHasBearing(cursor.getInt(cursor.getColumnIndex(LocationTable.COLUMN_HAS_BEARING)) > 0 ? true : false);
                        geoLocation.setHasAltitude(cursor.getInt(cursor.getColumnIndex(LocationTable.COLUMN_HAS_ALTITUDE)) > 0 ? true : false);
                        geoLocation.setIsFromMockProvider(cursor.getInt(cursor.getColumnIndex(LocationTable.COLUMN_IS_MOCK_LOCATION)) > 0);

                        // Every mapped row is logged at INFO with its string form, once per row.
                        AppLogging.getInstance().log(LocationDatabaseOperation.class, Level.INFO, "Localized GeoLocation - " + geoLocation);

                        geoLocations.add(geoLocation);

                    } while (cursor.moveToNext());
                }

            } finally {

                if (cursor != null) {

                    cursor.close();
                }
            }
        }

        return geoLocations;
    }

    /**
     * Method to change a single last location
     *
     * @param context
     * @param geoLocation
     */
    public synchronized void updateLastLocation(Context context, GeoLocation geoLocation) {

        // Writes all columns, but only when the row id matches and the row is still flagged as
        // last location; otherwise nothing changes. The count is logged, not returned.
        if (geoLocation != null) {

            ContentValues scheduleValues = getContentValues(geoLocation);

            String selection = LocationTable.COLUMN_ID + "=? and " +
                    LocationTable.COLUMN_IS_LAST_LOCATION + "=?";
            String[] selectionArgs = {String.valueOf(geoLocation.getDbRowId()), "1"};

            // updating row
            int count = context.getContentResolver().update(AppContentProvider.LOCATION_URI, scheduleValues, selection,
                    selectionArgs);

            AppLogging.getInstance().log(LocationDatabaseOperation.class, Level.INFO, "No. of rows updated - " + count);
        }
    }

    /**
     * Method to update a single Location object
     *
     * @param scheduleResult
     * @return
     */
    public synchronized int updateLocation(Context context, GeoLocation scheduleResult) {

        // -1 only for a null argument; otherwise the resolver's count for that row id. Every write
        // in performRequiredActions goes through here.
        int count = -1;

        if (scheduleResult != null) {

            ContentValues scheduleValues = getContentValues(scheduleResult);

            String selection = LocationTable.COLUMN_ID + "=?";
            String[] selectionArgs = {String.valueOf(scheduleResult.getDbRowId())};

            // updating row
            count = context.getContentResolver().update(AppContentProvider.LOCATION_URI, scheduleValues, selection,
                    selectionArgs);

            AppLogging.getInstance().log(LocationDatabaseOperation.class, Level.INFO, "No. of rows updated - " + count);
        }

        return count;
    }

    /**
     * Method to update a single Reference point
     *
     * @param context
     * @param geoLocation
     */
    public synchronized int updateReferencePoint(Context context, GeoLocation geoLocation) {

        int count = -1;

        // Like updateLastLocation but guarded by the reference-point flag, and it returns the
        // count; a row not flagged as reference is left as it is.
        if (geoLocation != null) {

            ContentValues scheduleValues = getContentValues(geoLocation);

            String selection = LocationTable.COLUMN_ID + "=? and " +
                    LocationTable.COLUMN_IS_REFERENCE_POINT + "=?";
            String[] selectionArgs = {String.valueOf(geoLocation.getDbRowId()), "1"};

            // updating row
            count = context.getContentResolver().update(AppContentProvider.LOCATION_URI, scheduleValues, selection,
                    selectionArgs);

            AppLogging.getInstance().log(LocationDatabaseOperation.class, Level.INFO, "No. of rows updated - " + count);
        }

        return count;
    }
}
