package com.syrelio.cordova_plugin_geolocation.model;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.Build;

/**
 * This class defines the extended properties of the GeoLocation
 * Object from native android Location Object.
 */
public class GeoLocation extends Location {

    /**
     * LOCATION_DEFAULT is 0, the same as the int default of locationValidity. A new GeoLocation
     * therefore reads as LOCATION_DEFAULT until its validity is set.
     */
    public static final int LOCATION_DEFAULT = 0;
    public static final int LOCATION_VALID = 1;

    public static final int LOCATION_INVALID = 2;
    public static final int LOCATION_VALIDATION_INDETERMINED = 3;

    /**
     * locationType has no initializer, so it starts at 0 rather than at this constant.
     */
    public static final int LOCATION_TYPE_NORMAl = 1;

    /**
     * database id of the object
     */
    private int dbRowId;

    /**
     * battery level at time of capturing the location
     */
    private int batteryLevel = -1;

    /**
     * battery charging status of the device at time of capturing the location
     */
    private int batteryChargingStatus = -1;

    /**
     * the id of the location.
     */
    private String locationId;

    /**
     * used to represent, if this location is reference location or not
     */
    private boolean isReferencePoint = false;

    /**
     * used to represent, if this location is last location or not
     */
    private boolean isLastLocation = false;

    /**
     * the locationId of the reference point of this GeoLocation
     */
    private String referenceId;

    /**
     * the locationId of the last location of this GeoLocation
     */
    private String lastLocationId;

    /**
     * will store the dbId of the referenceId referred in this geoLocation
     */
    private int referenceDbId = -1;

    /**
     * will store the dbId of the lastLocationId referred in this geoLocation
     */
    private int lastLocationDbId = -1;

    /**
     * the distance from the reference point.
     */
    private double distanceFromReferencePoint = -1;

    /**
     * the distance from last point.
     */
    private double distanceFromLastLocation = -1;

    /**
     * the validity of the location.
     */
    private int locationValidity;

    /**
     * the type of the location.
     */
    private int locationType;

    /**
     * the odometer reading.
     */
    private double odometer;

    /**
     * whether the location has accuracy or not.
     */
    private boolean hasAccuracy;
    /**
     * whether the location has speed or not.
     */
    private boolean hasSpeed;
    /**
     * whether the location has bearing or not.
     */
    private boolean hasBearing;

    /**
     * whether the location has altitude or not.
     */
    private boolean hasAltitude;

    /**
     * whether the location is from mock provider or not.
     * WARNING : AVAILABLE ONLY IN API LEVEL > 17.
     */
    private boolean isFromMockProvider;

    /**
     * The battery fields, ids, db ids and distances start at -1 or null, meaning "not recorded".
     * The has* flags start false.
     */
    public GeoLocation(String provider) {
        super(provider);
        setProvider(provider);
    }

    /**
     * public constructor.
     * @param l other geolocation class for cloning.
     */
    public GeoLocation(GeoLocation l) {
        // The Location state goes through super; the fields of this class are copied here.
        super(l);
        dbRowId = l.dbRowId;
        batteryLevel = l.batteryLevel;
        batteryChargingStatus = l.batteryChargingStatus;
        locationId = l.locationId;
        isReferencePoint = l.isReferencePoint;
        isLastLocation = l.isLastLocation;
        referenceId = l.referenceId;
        lastLocationId = l.lastLocationId;
        referenceDbId = l.referenceDbId;
        lastLocationDbId = l.lastLocationDbId;
        distanceFromReferencePoint = l.distanceFromReferencePoint;
        distanceFromLastLocation = l.distanceFromLastLocation;
        locationValidity = l.locationValidity;
        locationType = l.locationType;
        odometer = l.odometer;
        hasAccuracy = l.hasAccuracy;
        hasSpeed = l.hasSpeed;
        hasBearing = l.hasBearing;
        hasAltitude = l.hasAltitude;
        isFromMockProvider = l.isFromMockProvider;
    }

    public int getBatteryChargingStatus() {
        return batteryChargingStatus;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public int getDbRowId() {
        return dbRowId;
    }

    public double getDistanceFromLastLocation() {
        return distanceFromLastLocation;
    }

    public double getDistanceFromReferencePoint() {
        return distanceFromReferencePoint;
    }

    public int getLastLocationDbId() {
        return lastLocationDbId;
    }

    public String getLastLocationId() {
        return lastLocationId;
    }

    public String getLocationId() {
        return locationId;
    }

    public int getLocationType() {
        return locationType;
    }

    public int getLocationValidity() {
        return locationValidity;
    }

    public double getOdometer() {
        return odometer;
    }

    public int getReferenceDbId() {
        return referenceDbId;
    }

    public String getReferenceId() {
        return referenceId;
    }

    /**
     * The has* overrides return this object's own flags. Those flags change only through
     * set(Location) or the setHas* setters, so setAccuracy alone leaves hasAccuracy() false.
     */
    @Override
    public boolean hasAccuracy() {
        return hasAccuracy;
    }

    @Override
    public boolean hasAltitude() {
        return hasAltitude;
    }

    /**
     * -1 is the "not recorded" sentinel, so a real status of -1 cannot be told apart from a
     * missing one.
     */
    public boolean hasBatteryChargingStatus() {
        return batteryChargingStatus != -1;
    }

    /**
     * -1 is the "not recorded" sentinel, so a real level of -1 cannot be told apart from a missing
     * one.
     */
    public boolean hasBatteryLevel() {
        return batteryLevel != -1;
    }

    @Override
    public boolean hasBearing() {
        return hasBearing;
    }

    @Override
    public boolean hasSpeed() {
        return hasSpeed;
    }

    /**
     * Returns the stored flag, which set(Location) fills in only on API 18 and above.
     */
    @SuppressLint("NewApi")
    @Override
    public boolean isFromMockProvider() {
        return isFromMockProvider;
    }

    public boolean isLastLocation() {
        return isLastLocation;
    }

    public boolean isReferencePoint() {
        return isReferencePoint;
    }

    /**
     * After copying, the has* flags are captured from the copied state. Without this step, the
     * overridden has* getters would keep their old values.
     */
    @SuppressLint("NewApi")
    @Override
    public void set(Location l) {
        super.set(l);
        this.hasAccuracy = super.hasAccuracy();
        this.hasSpeed = super.hasSpeed();
        this.hasBearing = super.hasBearing();
        this.hasAltitude = super.hasAltitude();
        // Location.isFromMockProvider exists only from JELLY_BEAN_MR2 (API 18). On older devices
        // the flag keeps its previous value.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            this.isFromMockProvider = super.isFromMockProvider();
        }
    }

    public void setBatteryChargingStatus(int batteryChargingStatus) {
        this.batteryChargingStatus = batteryChargingStatus;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setDbRowId(int dbRowId) {
        this.dbRowId = dbRowId;
    }

    public void setDistanceFromLastLocation(double distanceFromLastLocation) {
        this.distanceFromLastLocation = distanceFromLastLocation;
    }

    public void setDistanceFromReferencePoint(double distanceFromReferencePoint) {
        this.distanceFromReferencePoint = distanceFromReferencePoint;
    }

    public void setHasAccuracy(boolean hasAccuracy) {
        this.hasAccuracy = hasAccuracy;
    }

    public void setHasAltitude(boolean hasAltitude) {
        this.hasAltitude = hasAltitude;
    }

    public void setHasBearing(boolean hasBearing) {
        this.hasBearing = hasBearing;
    }

    public void setHasSpeed(boolean hasSpeed) {
        this.hasSpeed = hasSpeed;
    }

    /**
     * Stores the flag only in this object's field, which is what isFromMockProvider() reads.
     */
    @SuppressLint("NewApi")
    @Override
    public void setIsFromMockProvider(boolean isFromMockProvider) {
        this.isFromMockProvider = isFromMockProvider;
    }

    public void setIsLastLocation(boolean isLastLocation) {
        this.isLastLocation = isLastLocation;
    }

    public void setIsReferencePoint(boolean isReferencePoint) {
        this.isReferencePoint = isReferencePoint;
    }

    public void setLastLocationDbId(int lastLocationDbId) {
        this.lastLocationDbId = lastLocationDbId;
    }

    public void setLastLocationId(String lastLocationId) {
        this.lastLocationId = lastLocationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public void setLocationType(int locationType) {
        this.locationType = locationType;
    }

    public void setLocationValidity(int locationValidity) {
        this.locationValidity = locationValidity;
    }

    public void setOdometer(double odometer) {
        this.odometer = odometer;
    }

    public void setReferenceDbId(int referenceDbId) {
        this.referenceDbId = referenceDbId;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    @Override
    public String toString() {
        // Uses the overridden has* getters, so the flags shown are this object's own. The
        // Location's own toString is appended after the closing brace.
        return "GeoLocation{" +
                "dbRowId=" + dbRowId +
                ", batteryLevel=" + batteryLevel +
                ", batteryChargingStatus=" + batteryChargingStatus +
                ", locationId='" + locationId + '\'' +
                ", isReferencePoint=" + isReferencePoint +
                ", isLastLocation=" + isLastLocation +
                ", referenceId='" + referenceId + '\'' +
                ", lastLocationId='" + lastLocationId + '\'' +
                ", referenceDbId=" + referenceDbId +
                ", lastLocationDbId=" + lastLocationDbId +
                ", distanceFromReferencePoint=" + distanceFromReferencePoint +
                ", distanceFromLastLocation=" + distanceFromLastLocation +
                ", locationValidity=" + locationValidity +
                ", locationType=" + locationType +
                ", odometer=" + odometer +
                ", latitude=" + getLatitude() +
                ", longitude=" + getLongitude() +
                ", hasAccuracy=" + hasAccuracy() +
                ", accuracy=" + getAccuracy() +
                ", hasSpeed=" + hasSpeed() +
                ", speed=" + getSpeed() +
                ", hasAltitude=" + hasAltitude() +
                ", altitude=" + getAltitude() +
                ", hasBearing=" + hasBearing() +
                ", bearing=" + getBearing() +
                ", provider=" + getProvider() +
                ", time=" + getTime() +
                ", isFromMockProvider=" + isFromMockProvider() +
                '}' + super.toString();
    }
}
