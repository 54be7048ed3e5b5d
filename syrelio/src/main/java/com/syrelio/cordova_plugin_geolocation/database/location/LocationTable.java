/*
 * Holds the location table's name, its column names, the statement that creates it, and an upgrade
 * step that adds eight later columns to a table from a schema version below 2. onCreate builds the
 * full current table in one statement that already contains those eight columns, so onUpgrade is
 * only for databases that started on an older version. The column constants are shared with
 * LocationDatabaseOperation, which builds its selections and ContentValues from them.
 */
package com.syrelio.cordova_plugin_geolocation.database.location;

import com.syrelio.logging.AppLogging;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.log4j.Level;

public class LocationTable {

    // Table name
    public static final String TABLE_NAME = "location";

    // Table column names
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_PROVIDER = "provider";
    public static final String COLUMN_LATITUDE = "latitude";
    public static final String COLUMN_LONGITUDE = "longitude";
    /**
     * Holds epoch milliseconds: LocationDatabaseOperation compares it with
     * System.currentTimeMillis() minus a window.
     */
    public static final String COLUMN_TIME = "time";
    public static final String COLUMN_BATTERY_LEVEL = "battery_level";
    public static final String COLUMN_ACCURACY = "accuracy";
    public static final String COLUMN_SPEED = "speed";
    public static final String COLUMN_LOCATION_ID = "location_id";
    /**
     * This flag and the next one mark the current reference point and the current last location;
     * readers pick the newest flagged row by time.
     */
    public static final String COLUMN_IS_REFERENCE_POINT = "is_reference_point";
    public static final String COLUMN_IS_LAST_LOCATION = "is_last_location";
    public static final String COLUMN_REFERENCE_ID = "reference_id";
    public static final String COLUMN_LAST_LOCATION_ID = "last_location_id";
    public static final String COLUMN_REFERENCE_DB_ID = "reference_db_id";
    public static final String COLUMN_LAST_LOCATION_DB_ID = "last_location_db_id";
    public static final String COLUMN_DISTANCE_FROM_REFERENCE_POINT = "dist_from_ref_point";
    public static final String COLUMN_DISTANCE_FROM_LAST_LOCATION = "dist_from_last_location";
    /**
     * Queries in LocationDatabaseOperation single out the values 0 and 2 here.
     */
    public static final String COLUMN_LOCATION_VALIDITY = "location_validity";
    public static final String COLUMN_LOCATION_TYPE = "location_type";
    /**
     * Running distance total carried forward from one last location to the next.
     */
    public static final String COLUMN_ODOMETER = "odometer";

    /**
     * This and the seven columns after it are the ones onUpgrade adds with ALTER TABLE.
     */
    public static final String COLUMN_BATTERY_CHARGING_STATUS = "battery_charging_status";
    public static final String COLUMN_BEARING = "bearing";
    public static final String COLUMN_ALTITUDE = "altitude";
    public static final String COLUMN_HAS_ACCURACY = "has_accuracy";
    public static final String COLUMN_HAS_SPEED = "has_speed";
    public static final String COLUMN_HAS_BEARING = "has_bearing";
    public static final String COLUMN_HAS_ALTITUDE = "has_altitude";
    public static final String COLUMN_IS_MOCK_LOCATION = "is_mock_location";

    // Database creation sql statement
    private static final String CREATE_TABLE = "create table " + TABLE_NAME + "(" + COLUMN_ID
            + " integer primary key autoincrement, " + COLUMN_PROVIDER + " text" + "," + COLUMN_LATITUDE + " double" +
            "," + COLUMN_LONGITUDE + " double" + "," + COLUMN_TIME + " long" + "," + COLUMN_BATTERY_LEVEL +
            " int" + "," + COLUMN_ACCURACY + " double" + "," + COLUMN_SPEED + " double" + "," + COLUMN_LOCATION_ID +
            " text" + "," + COLUMN_IS_REFERENCE_POINT + " boolean" + "," + COLUMN_IS_LAST_LOCATION +
            " boolean" + "," + COLUMN_REFERENCE_ID + " text" + "," + COLUMN_LAST_LOCATION_ID +
            " text" + "," + COLUMN_REFERENCE_DB_ID + " integer" + "," + COLUMN_LAST_LOCATION_DB_ID + " integer" +
            "," + COLUMN_DISTANCE_FROM_REFERENCE_POINT + " double" + "," + COLUMN_DISTANCE_FROM_LAST_LOCATION +
            " double" + "," + COLUMN_LOCATION_VALIDITY + " integer" + "," + COLUMN_LOCATION_TYPE +
            " integer" + "," + COLUMN_ODOMETER + " double" + "," + COLUMN_BATTERY_CHARGING_STATUS +
            " integer" + "," + COLUMN_BEARING + " double" + "," + COLUMN_ALTITUDE + " double" + "," +
            COLUMN_HAS_ACCURACY + " boolean" + "," + COLUMN_HAS_SPEED + " boolean" + "," + COLUMN_HAS_BEARING +
            " boolean" + "," + COLUMN_HAS_ALTITUDE + " boolean" + "," + COLUMN_IS_MOCK_LOCATION + " boolean" + ")";

    private static AppLogging appLogging = AppLogging.getInstance();

    /**
     * Runs the full create statement, so a new install gets every column at once and needs no
     * upgrade step.
     */
    public static void onCreate(SQLiteDatabase database) {

        appLogging.log(LocationTable.class, Level.INFO, "Creating Schedule Table - " + CREATE_TABLE);

        database.execSQL(CREATE_TABLE);
    }

    /**
     * Each addColumn helper adds one column; rows already in the table get NULL in it.
     */
    private static void addColumnAltitude(SQLiteDatabase database) {

        database.execSQL("Alter table " + TABLE_NAME + " add column " + COLUMN_ALTITUDE + " double");
    }

    private static void addColumnBatteryChargingStatus(SQLiteDatabase database) {

        database.execSQL("Alter table " + TABLE_NAME + " add column " + COLUMN_BATTERY_CHARGING_STATUS + " integer");
    }

    private static void addColumnBearing(SQLiteDatabase database) {

        database.execSQL("Alter table " + TABLE_NAME + " add column " + COLUMN_BEARING + " double");
    }

    private static void addColumnHasAccuracy(SQLiteDatabase database) {

        database.execSQL("Alter table " + TABLE_NAME + " add column " + COLUMN_HAS_ACCURACY + " boolean");
    }

    private static void addColumnHasAltitude(SQLiteDatabase database) {

        database.execSQL("Alter table " + TABLE_NAME + " add column " + COLUMN_HAS_ALTITUDE + " boolean");
    }

    private static void addColumnHasBearing(SQLiteDatabase database) {

        database.execSQL("Alter table " + TABLE_NAME + " add column " + COLUMN_HAS_BEARING + " boolean");
    }

    private static void addColumnHasSpeed(SQLiteDatabase database) {

        database.execSQL("Alter table " + TABLE_NAME + " add column " + COLUMN_HAS_SPEED + " boolean");
    }

    private static void addColumnIsMockLocation(SQLiteDatabase database) {

        database.execSQL("Alter table " + TABLE_NAME + " add column " + COLUMN_IS_MOCK_LOCATION + " boolean");
    }

    /**
     * For any oldVersion below 2, all eight columns are added, placed after the original columns;
     * since readers look columns up by name, that order has no effect. It must not run on a table
     * created by onCreate, which already has these columns, because SQLite rejects adding a column
     * that already exists.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

        if (oldVersion < 2) {

            addColumnBatteryChargingStatus(database);
            addColumnBearing(database);
            addColumnAltitude(database);
            addColumnHasAccuracy(database);
            addColumnHasSpeed(database);
            addColumnHasBearing(database);
            addColumnHasAltitude(database);
            addColumnIsMockLocation(database);
        }

    }
}
