/*
 * Holds the plugin's settings as plain fields with getters and setters: where and how often to
 * sync, battery thresholds, tracking frequency and rule, location checks, the foreground
 * notification and the tracking schedule. Defaults come from the field initializers, and fields
 * without one start at zero, false or null. No setter checks its value, and arrays and objects are
 * stored and returned by reference rather than copied.
 */
package com.syrelio.cordova_plugin_geolocation.model;

import com.syrelio.cordova_plugin_geolocation.utils.ApplicationConstants;

import java.util.Arrays;

public class Configuration {

    private String url;

    /**
     * 60 * 60 * 1000 evaluates to 3,600,000, which is one hour when read as milliseconds; the
     * product is computed in int before widening to long, well within int range.
     */
    private long syncRetryTime = 60 * 60 * 1000;

    /**
     * Stays null until setResponseCodeActions is called; Arrays.toString in toString prints null
     * in that case.
     */
    private ResponseCodeAction[] responseCodeActions;

    private int maxBatchSize = 15;

    /**
     * With no initializer, trackingRule, trackingFrequency, trackingFrequencyForLowBattery and
     * locationProviderType are 0 until set.
     */
    private int trackingRule;

    /**
     * The defaults put the stop level (10) below the level for the low-battery frequency (30), but
     * the setters accept any pair, including a stop level above the other.
     */
    private int batteryLevelToStopTracking = 10;

    private int batteryLevelToIncreaseTrackingFrequency = 30;

    private long trackingFrequency;

    private long trackingFrequencyForLowBattery;

    private boolean autoSync = true;

    private int syncOrder = 2;

    /**
     * validateLocations, analyseLocations and computeReferencePoints default to true, and
     * foregroundService to false.
     */
    private boolean validateLocations = true;

    private boolean analyseLocations = true;

    private boolean computeReferencePoints = true;

    private boolean foregroundService = false;

    private int locationProviderType;

    private String notificationTitle;

    /**
     * Starts as the very array held by ApplicationConstants.DEFAULT_TRACKING_SCHEDULE, so
     * replacing an element through getTrackingSchedule on a default configuration changes that
     * shared constant for every Configuration still using it.
     */
    private TrackingSchedule[] trackingSchedule = ApplicationConstants.DEFAULT_TRACKING_SCHEDULE;

    /**
     * Typed as Object, so extras and headers can hold any value; this class never inspects them,
     * and toString prints them through their own toString.
     */
    private Object extras;

    private Object headers;

    public int getBatteryLevelToIncreaseTrackingFrequency() {
        return batteryLevelToIncreaseTrackingFrequency;
    }

    public int getBatteryLevelToStopTracking() {
        return batteryLevelToStopTracking;
    }

    public Object getExtras() {
        return extras;
    }

    public Object getHeaders() {
        return headers;
    }

    public int getLocationProviderType() {
        return locationProviderType;
    }

    public int getMaxBatchSize() {
        return maxBatchSize;
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }

    /**
     * Returns the stored array itself, so callers share it with this configuration; null if never
     * set.
     */
    public ResponseCodeAction[] getResponseCodeActions() {
        return responseCodeActions;
    }

    public int getSyncOrder() {
        return syncOrder;
    }

    public long getSyncRetryTime() {
        return syncRetryTime;
    }

    public long getTrackingFrequency() {
        return trackingFrequency;
    }

    public long getTrackingFrequencyForLowBattery() {
        return trackingFrequencyForLowBattery;
    }

    public int getTrackingRule() {
        return trackingRule;
    }

    public TrackingSchedule[] getTrackingSchedule() {
        return trackingSchedule;
    }

    public String getUrl() {
        return url;
    }

    public boolean isAnalyseLocations() {
        return analyseLocations;
    }

    public boolean isAutoSync() {
        return autoSync;
    }

    public boolean isComputeReferencePoints() {
        return computeReferencePoints;
    }

    public boolean isForegroundService() {
        return foregroundService;
    }

    public boolean isValidateLocations() {
        return validateLocations;
    }

    public void setAnalyseLocations(boolean analyseLocations) {
        this.analyseLocations = analyseLocations;
    }

    public void setAutoSync(boolean autoSync) {
        this.autoSync = autoSync;
    }

    public void setBatteryLevelToIncreaseTrackingFrequency(int batteryLevelToIncreaseTrackingFrequency) {
        this.batteryLevelToIncreaseTrackingFrequency = batteryLevelToIncreaseTrackingFrequency;
    }

    public void setBatteryLevelToStopTracking(int batteryLevelToStopTracking) {
        this.batteryLevelToStopTracking = batteryLevelToStopTracking;
    }

    public void setComputeReferencePoints(boolean computeReferencePoints) {
        this.computeReferencePoints = computeReferencePoints;
    }

    public void setExtras(Object extras) {
        this.extras = extras;
    }

    public void setForegroundService(boolean foregroundService) {
        this.foregroundService = foregroundService;
    }

    public void setHeaders(Object headers) {
        this.headers = headers;
    }

    public void setLocationProviderType(int locationProviderType) {
        this.locationProviderType = locationProviderType;
    }

    /**
     * Any int is kept, including zero or negative values.
     */
    public void setMaxBatchSize(int maxBatchSize) {
        this.maxBatchSize = maxBatchSize;
    }

    public void setNotificationTitle(String notificationTitle) {
        this.notificationTitle = notificationTitle;
    }

    public void setResponseCodeActions(ResponseCodeAction[] responseCodeActions) {
        this.responseCodeActions = responseCodeActions;
    }

    public void setSyncOrder(int syncOrder) {
        this.syncOrder = syncOrder;
    }

    public void setSyncRetryTime(long syncRetryTime) {
        this.syncRetryTime = syncRetryTime;
    }

    public void setTrackingFrequency(long trackingFrequency) {
        this.trackingFrequency = trackingFrequency;
    }

    public void setTrackingFrequencyForLowBattery(long trackingFrequencyForLowBattery) {
        this.trackingFrequencyForLowBattery = trackingFrequencyForLowBattery;
    }

    public void setTrackingRule(int trackingRule) {
        this.trackingRule = trackingRule;
    }

    /**
     * Replaces the reference only; passing null leaves no schedule, and toString then prints null.
     */
    public void setTrackingSchedule(TrackingSchedule[] trackingSchedule) {
        this.trackingSchedule = trackingSchedule;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setValidateLocations(boolean validateLocations) {
        this.validateLocations = validateLocations;
    }

    @Override
    public String toString() {
        // Arrays.toString prints each response code action and schedule element through its own
        // toString instead of the array's identity.
        return "Configuration{" +
                "url='" + url + '\'' +
                ", syncRetryTime=" + syncRetryTime +
                ", responseCodeActions=" + Arrays.toString(responseCodeActions) +
                ", maxBatchSize=" + maxBatchSize +
                ", trackingRule=" + trackingRule +
                ", batteryLevelToStopTracking=" + batteryLevelToStopTracking +
                ", batteryLevelToIncreaseTrackingFrequency=" + batteryLevelToIncreaseTrackingFrequency +
                ", trackingFrequency=" + trackingFrequency +
                ", trackingFrequencyForLowBattery=" + trackingFrequencyForLowBattery +
                ", autoSync=" + autoSync +
                ", syncOrder=" + syncOrder +
                ", validateLocations=" + validateLocations +
                ", analyseLocations=" + analyseLocations +
                ", computeReferencePoints=" + computeReferencePoints +
                ", foregroundService=" + foregroundService +
                ", notificationTitle='" + notificationTitle + '\'' +
                ", trackingSchedule=" + Arrays.toString(trackingSchedule) +
                ", extras=" + extras +
                ", headers=" + headers +
                '}';
    }
}
