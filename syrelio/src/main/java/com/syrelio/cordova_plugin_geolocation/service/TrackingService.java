package com.syrelio.cordova_plugin_geolocation.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;

import com.syrelio.application_location_manager.utils.base.LocationAsServiceListener;
import com.syrelio.cordova_plugin_geolocation.business_logic.TrackingRules;
import com.syrelio.cordova_plugin_geolocation.business_logic.location_analysis.AnalyseLocations;
import com.syrelio.cordova_plugin_geolocation.business_logic.location_analysis.LocationAnalysisListener;
import com.syrelio.cordova_plugin_geolocation.business_logic.location_fetching.LocationFetcher;
import com.syrelio.cordova_plugin_geolocation.database.location.LocationDatabaseOperation;
import com.syrelio.cordova_plugin_geolocation.database.settings.SettingsSharedPreferences;
import com.syrelio.cordova_plugin_geolocation.model.GeoLocation;
import com.syrelio.cordova_plugin_geolocation.utils.ApplicationUtils;
import com.syrelio.cordova_plugin_geolocation.utils.TrackingUtils;
import com.syrelio.cordova_plugin_geolocation.utils.ApplicationConstants;
import com.syrelio.logging.AppLogging;

import org.apache.log4j.Level;

/**
 * This service is responsible to find the locations at regular intervals.
 * It runs as a foreground service if corresponding setting is selected from
 * the configuration.
 * This service starts the battery service while it is running.
 * This service is responsible to find location with the help of location fetcher
 * and then save the location information into local database. The saved locations
 * are then validated by the location validation service which is started
 * from this service.
 *
 * Before scheduling the regular location finding process, the first location finding
 * request is made. Then the normal location finding process follows.
 * When the service stops, depending upon the reason of the stop, it will schedule
 * the restart of the tracking service at a later point in time.
 */
public class TrackingService extends Service {

    // Tag of the wake lock
    private static final String POWER_MANAGER_TAG = "LG_TRACKING";

    // interval of tracking service restart
    public static final long SERVICE_RESTART_SCHEDULE = 1800000; // 30 mins

    /**
     * Delay before the first location request. It is shortened when a location
     * was saved recently.
     */
    private static long FIRST_SYNC_DELAY = 5000;

    // interval between two location finding requests
    private long locationRequestInterval;

    // Object to provide application logging facility
    private AppLogging appLogging = AppLogging.getInstance();

    // Power manager - Used to perform CPU wake lock
    private PowerManager powerManager;

    // Wake lock of the power manager
    private PowerManager.WakeLock powerManagerLock;

    // tracking interval when battery level is normal
    private long normalBatLevelCaseSyncTime = 300000; // 5 mins

    // tracking interval when low battery is found
    private long lowBatLevelCaseSyncTime = 900000; // 15 mins

    // timeout for location finding
    private long LOCATION_TIME_OUT = 60000;

    // handler for all tracking service related work
    private Handler locationHandler = new Handler();

    // handler to restart the tracker on each SERVICE_RESTART_SCHEDULE interval
    private Handler serviceRestartHandler = new Handler();

    /**
     * Reason of the tracking service stop: "F", "L" (low battery), "S" (scheduled stop)
     * or "ES" (explicit stop).
     * This is used later for deciding whether and when the tracking service is restarted.
     */
    private String offlineMode = "";

    // battery level
    private int batteryLevel = -1;

    // battery charging status
    private int batteryChargingStatus = -1;

    // object to access the application settings
    private SettingsSharedPreferences settingsSharedPreferences = new SettingsSharedPreferences(this);

    // object to apply tracking rules
    private TrackingRules trackingRules;

    // flag to track the rescheduling of tracker service
    private boolean rescheduleRequired = true;

    // time after which tracking service should be rescheduled
    private long rescheduleTime = 120000L;

    /**
     * This runnable runs after each location request interval and brings into action
     * the entire system of location finding and location validation process.
     */
    private Runnable locationRunnable =new Runnable() {
        @Override
        public void run() {
            appLogging.log(TrackingService.class, Level.INFO, "location Runnable called");
            int trackingRule;
            try {
                if (trackingRules.continueTracking()) {
                    performLocationRequest();
                }
                else {
                    // The stop reason is built up in order of priority. "F" is the default, "L"
                    // replaces it when the battery status is invalid, and for tracking rules 1 and
                    // 3 a scheduled ("S") or explicit ("ES") stop replaces both. Because offlineMode
                    // is set before stopService, onDestroy uses this value instead of deriving its
                    // own.
                    offlineMode = "F";
                    batteryLevel = trackingRules.getBatteryLevel();
                    // A battery level of -1 means the level is unknown, so the low-battery check
                    // is skipped.
                    if(batteryLevel != -1) {
                        if (!trackingRules.isBatteryStatusValid()) {
                            offlineMode = "L";
                            appLogging.log(TrackingService.class, Level.INFO, "Low battery offline mode");
                        }
                    }
                    trackingRule = trackingRules.getTrackingRule();
                    if(trackingRule == TrackingRules.RULE_LOCATION_TRACKING_BY_TIME || trackingRule == TrackingRules.RULE_LOCATION_TRACKING_BY_TIME_AND_CUSTOM) {
                        if (trackingRules.isNowOfficeEndTime() || !trackingRules.checkForOfficeTimings() || trackingRules.isNonWorkingDay()) {
                            offlineMode = "S";
                            // onDestroy keeps this reason, so the next office start is scheduled here.
                            trackingRules.scheduleAlarms();
                            appLogging.log(TrackingService.class, Level.INFO, "Scheduled stop offline mode - " + offlineMode + " for tracking rule - " + trackingRule);
                        }
                        else if(trackingRules.isExplicitStop()) {
                            offlineMode = "ES";
                            appLogging.log(TrackingService.class, Level.INFO, "Explicit Scheduled stop offline mode - " + offlineMode + " for tracking rule - " + trackingRule);
                        }
                    }
                    appLogging.log(TrackingService.class, Level.INFO, "Not continuing tracking");
                    stopService();
                }
            } catch (Exception e) {
                // Any failure while evaluating the rules falls back to tracking.
                // performLocationRequest posts the next cycle itself, so the loop keeps running.
                appLogging.log(TrackingService.class, e);
                performLocationRequest();
            }
        }
    };

    /**
     * This runnable is used to restart the tracking service to ensure that, if something incorrect
     * occurs, the tracking service should get chance to continue the location
     * finding and validation process.
     */
    private Runnable serviceRestartRunnable = new Runnable() {
        @Override
        public void run() {
            appLogging.log(TrackingService.class, Level.INFO, "Restarting tracking service");
            // offlineMode is left as it is here, normally empty, so onDestroy derives the reason
            // itself. A plain failure ("F") then restarts the service 60000 ms later.
            stopService();
        }
    };

    /**
     * Binding is not supported.
     * @param intent
     * @return - null
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appLogging.log(TrackingService.class, Level.INFO, "Tracking service created");
        // The service runs in the foreground only when the "foregroundService" preference is true.
        // By default it does not.
        if(settingsSharedPreferences.getBoolean("foregroundService",false)) {
            initializeAsForegroundService();
        }

        // The battery service is started once per instance here and stopped in onDestroy.
        startBatteryService();
        // The 30-minute self-stop is posted only in onCreate, not on every start command.
        registerServiceRestartHandler();
        registerServiceRestartAlarm(System.currentTimeMillis() + TrackingService.SERVICE_RESTART_SCHEDULE);
    }

    /**
     * Currently, the tracking service does not need any input. Hence, no intent
     * is used from while starting this service.
     *
     * @param intent
     * @param flags
     * @param startId
     * @return - START_STICKY
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        appLogging.log(TrackingService.class, Level.INFO, "Tracking service onStartCommand");
        acquireWakeLock();
        // Clear the stop reason so that a new start does not inherit the previous one. onDestroy
        // only derives a fresh reason while this is empty.
        offlineMode = "";
        init();
        // The running check is set 30 minutes plus two location timeouts ahead (1800000 + 2 *
        // 60000 = 1920000 ms). That is later than the 30-minute self-stop posted in onCreate, so
        // the check comes after that restart cycle has had time to stop and reschedule the
        // service.
        registerServiceRestartAlarm(System.currentTimeMillis() + TrackingService.SERVICE_RESTART_SCHEDULE + (LOCATION_TIME_OUT*2));
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        appLogging.log(TrackingService.class, Level.INFO, "Destroying tracking service");

        /**
         * offlineMode is used to find the reason for the stop of the tracking service.
         * If the reason is set then the further process of rescheduling can be performed.
         * Otherwise, tracking rule and battery level will be found to understand the reason
         * of tracking service to stop.
         */
        if(offlineMode == null || offlineMode.equals("")) {
            // This derivation differs from the one in locationRunnable. Here rule 3 also gets the
            // office-time checks, and an explicit stop outranks low battery. For rules other than
            // 1 and 3, office time is not checked at all.
            if(trackingRules != null) {
                int trackingRule = trackingRules.getTrackingRule();
                appLogging.log(TrackingService.class, Level.INFO, "TrackingRule while destroying service - " + trackingRule);
                if(trackingRule == TrackingRules.RULE_LOCATION_TRACKING_BY_TIME || trackingRule == TrackingRules.RULE_LOCATION_TRACKING_BY_TIME_AND_CUSTOM) {
                    if (trackingRules.isNowOfficeEndTime() || !trackingRules.checkForOfficeTimings() || trackingRules.isNonWorkingDay()) {
                        // A scheduled stop that locationRunnable set before the stop skips this
                        // block; locationRunnable schedules the office-time alarms itself.
                        offlineMode = "S";
                        // scheduling alarms on office end time
                        trackingRules.scheduleAlarms();
                    }
                    else {
                        if(trackingRules.isExplicitStop()) {
                            offlineMode = "ES";
                        } else if(!trackingRules.isBatteryStatusValid()) {
                            offlineMode = "L";
                        }
                        else {
                            offlineMode = "F";
                        }
                    }
                } else {
                    if (trackingRules.isExplicitStop()) {
                        offlineMode = "ES";
                    } else if(!trackingRules.isBatteryStatusValid()) {
                        offlineMode = "L";
                    }
                    else {
                        offlineMode = "F";
                    }
                }
            }
            else
                offlineMode = "F";
            offlineMode = offlineMode.trim();
        }

        // Scheduled and explicit stops are never rescheduled from here.
        if(offlineMode.equals("S") || offlineMode.equals("ES")) {
            rescheduleRequired = false;
        }
        else {
            rescheduleRequired = true;
            // "F", and any other reason that is neither "S", "ES" nor "L", restarts after 60000
            // ms. Low battery uses the configured restart time, 600000 ms (10 minutes) by default.
            rescheduleTime = 60000L;
            if(offlineMode.equals("F"))
                rescheduleTime = 60000L;
            else if(offlineMode.equals("L")) {
                if(trackingRules != null) {
                    rescheduleTime = trackingRules.getTrackingRestartTimeAfterLowBatteryStop();
                }
                else {
                    if(settingsSharedPreferences != null)
                        rescheduleTime = settingsSharedPreferences.getLong("tracking_restart_time_after_low_battery", 600000L);
                    else
                        rescheduleTime = 600000L;
                }
            }
        }

        if(rescheduleRequired) {
            appLogging.log(TrackingService.class, Level.INFO, "Calling rescheduleService with reschedule time as" + rescheduleTime);
            // rescheduleService expects an absolute time in milliseconds, not a delay.
            rescheduleService(System.currentTimeMillis() + rescheduleTime);
        }
        appLogging.log(TrackingService.class, Level.INFO, "Offline mode - " + offlineMode);
        // Pending runnables are removed first, so neither a location cycle nor a restart can fire
        // on the destroyed service. The wake lock is released last, so the CPU stays awake while
        // the alarms above are scheduled.
        removeHandlers();
        stopBatteryService();
        releaseWakeLock();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        appLogging.log(TrackingService.class, Level.INFO, "Low Memory.");
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        appLogging.log(TrackingService.class, Level.INFO, "Trim memory level - " + level);
        super.onTrimMemory(level);
    }

    private class LocationListener implements LocationAsServiceListener {

        private LocationFetcher locationFetcher;
        @Override
        public void serviceLocationUpdate(Location location, String provider, int locationAccuracy) {
            appLogging.log(TrackingService.class, Level.INFO, "Location callback received location - " + location);
            // Each fetcher serves a single request. Its callback is removed before the result is
            // handled.
            if(locationFetcher != null) {
                locationFetcher.removeCurrentCallBack();
                locationFetcher = null; //for garbage collection
            }
            if(location == null) {
                appLogging.log(TrackingService.class, Level.INFO, "location is not found by any requested providers");
                // analyse the stored locations as no new location was received
                new AnalyseLocations(TrackingService.this, 2, new LocationAnalysis()).startAnalysis();
            }
            else {
                GeoLocation geoLocation = new GeoLocation(provider);
                geoLocation.set(location);
                // The battery values come from the fields as they are when the callback runs, that
                // is, from the latest computeBatteryLevel.
                geoLocation.setBatteryLevel(batteryLevel);
                geoLocation.setBatteryChargingStatus(batteryChargingStatus);
                // The location id is the fix time in milliseconds as a string, so two fixes with
                // the same time get the same id.
                geoLocation.setLocationId(String.valueOf(geoLocation.getTime()));
                geoLocation.setLocationType(1);
                // A new location is saved as not yet validated (0). The validation service is
                // started only after the save, so the new row exists when it runs.
                geoLocation.setLocationValidity(0);

                appLogging.log(TrackingService.class, Level.INFO, "Saving geoLocation - " + geoLocation);
                int rowId = LocationDatabaseOperation.getInstance().addLocation(TrackingService.this,geoLocation);

                appLogging.log(TrackingService.class, Level.INFO, "Saved geoLocation rowId - " + rowId);
                startValidationService();
            }
        }

        public void setLocationFetcher(LocationFetcher locationFetcher) {
            this.locationFetcher = locationFetcher;
        }
    }

    private class LocationAnalysis implements LocationAnalysisListener {

        @Override
        public void offline(boolean isOffline) {
            appLogging.log(TrackingService.class, Level.INFO, "location analysis callback received - isOffline - " + isOffline);
        }

        @Override
        public void requireRestart(boolean require) {
            appLogging.log(TrackingService.class, Level.INFO, "location analysis callback received - requireRestart - " + require);
        }
    }

    /**
     * Keeping the cpu awake for doing all the location finding works.
     */
    private void acquireWakeLock() {
        appLogging.log(TrackingService.class, Level.INFO, "Acquiring wake lock");
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // One lock object per service, acquired at most once, so releaseWakeLock frees it.
        if (powerManagerLock == null)
            powerManagerLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, POWER_MANAGER_TAG);
        if (!powerManagerLock.isHeld()) {
            powerManagerLock.acquire();
        }

        // log whether the application is ignored from battery optimization
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            boolean isIgnoringOptimizations = powerManager.isIgnoringBatteryOptimizations(getPackageName());
            appLogging.log(TrackingService.class, Level.INFO, "Is ignoring battery optimizations - " + isIgnoringOptimizations);
        }
    }

    /**
     * It checks the location sources status and reports.
     * Below Android SDK 19, the gps and network provider states are logged.
     * In Android SDK 19 or above, the location mode is logged.
     */
    private void checkLocationSourcesStatus() {
        appLogging.log(TrackingService.class, Level.INFO, "OS Version - " + android.os.Build.VERSION.SDK_INT);
        // Below SDK 19 the provider states are logged. From SDK 19 on, the location mode is
        // logged.
        if (android.os.Build.VERSION.SDK_INT < 19) {
            boolean isGpsProviderEnabled = ApplicationUtils.isGpsProviderEnabled(this);
            boolean isNetworkProviderEnabled = ApplicationUtils.isNetworkProviderEnabled(this);
            appLogging.log(TrackingService.class, Level.INFO, "gps provider enabled - " + isGpsProviderEnabled + " :: network provider enabled - " + isNetworkProviderEnabled);
        }
        else {
            try {
                int locationMode = ApplicationUtils.getLocationMode(this);
                appLogging.log(TrackingService.class, Level.INFO, "LocationMode - " + locationMode);
            }
            catch (Settings.SettingNotFoundException e) {
                appLogging.log(TrackingService.class, Level.INFO, "Setting not found exception.");
                appLogging.log(TrackingService.class, e);
            } catch(NullPointerException e){
                appLogging.log(TrackingService.class, Level.INFO, "Null pointer exception while checking for location mode");
                appLogging.log(TrackingService.class,e);
            }
        }
    }

    /**
     * The computed battery level is used in two cases - firstly, it will be used to detect
     * the location find request interval. Secondly, the battery level and charging state will
     * be stored in the GeoLocation object of a newly found location.
     */
    private void computeBatteryLevel() {
        try {
            if(trackingRules != null)
                batteryLevel = trackingRules.getBatteryLevel();
            else
                batteryLevel = settingsSharedPreferences.getInt("battery_level",-1);
            batteryChargingStatus = settingsSharedPreferences.getInt("battery_charging_status",-1);
        }
        catch (Exception e){
            appLogging.log(TrackingService.class, Level.INFO, "Exception while computing battery state.");
            appLogging.log(TrackingService.class,e);
        }
        appLogging.log(TrackingService.class, Level.INFO, ">>>>>> battery level - " + batteryLevel + "%" + ":: battery charging status - " + batteryChargingStatus);
    }

    /**
     * This method is used to find the delay for performing the first location sync process.
     * If a location has been created some moments before, then the location sync need not
     * be performed immediately.
     */
    private void computeFirstSyncDelay() {
        // Each start begins from the short default; a recent location lengthens it below.
        FIRST_SYNC_DELAY = 5000;
        GeoLocation lastLocation = LocationDatabaseOperation.getInstance().getLastLocation(this);
        if(lastLocation != null) {
            long lastLocationTime = lastLocation.getTime();
            long now = System.currentTimeMillis();
            appLogging.log(TrackingService.class, Level.INFO, "First sync delay parameters : last location time - " + lastLocationTime + " :: now - " + now);
            long intervalBetweenTwoSyncs = normalBatLevelCaseSyncTime;
            int batLevel = trackingRules.getBatteryLevel();
            // At or below the medium battery threshold, the low-battery interval decides how soon
            // the first sync may run. trackingRules is non-null here because init only reaches
            // this point when construction succeeded.
            if(batLevel != -1 && batLevel <= trackingRules.getMediumBatteryLevelToChangeTrackingInterval())
                intervalBetweenTwoSyncs = lowBatLevelCaseSyncTime;

            appLogging.log(TrackingService.class, Level.INFO, "Sync interval while computing first sync delay - " + intervalBetweenTwoSyncs);
            // The absolute value makes a last location time in the future count as recent as well.
            long timeRange = Math.abs(now - lastLocationTime);
            if(timeRange < intervalBetweenTwoSyncs) {
                // Since timeRange is below the interval here, this is the time still left until
                // one full interval has passed since the last saved location. For example, with an
                // interval of 300000 and a location saved 120000 ms ago, the delay is 180000.
                FIRST_SYNC_DELAY = Math.abs(timeRange - intervalBetweenTwoSyncs);
            }
        }
    }

    private void initializeAsForegroundService() {
        String notificationTitle = settingsSharedPreferences.getString("notificationTitle", "");
        String notificationText = "Application is running";
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName()), PendingIntent.FLAG_IMMUTABLE);
        Notification notification = ApplicationUtils.getForegroundNotificationBuilder(this)
                .setContentTitle(notificationTitle)
                .setContentText(notificationText)
                .setContentIntent(pendingIntent)
                .build();
        // The notification id passed to startForeground must not be 0.
        startForeground(3, notification);
    }

    /**
     * This method performs initialization of the tracking service.
     * After initialization, it enters into the first sync process and then following up
     * with the recurring sync process.
     */
    private void init() {
        appLogging.log(TrackingService.class, Level.INFO, "Tracking service init");
        try{
            // Failures are only logged. trackingRules then keeps its previous value, which is null
            // on the first start, and a null value stops the service below.
            trackingRules = new TrackingRules(this);
        }
        catch (NullPointerException e) {
            appLogging.log(TrackingService.class, Level.ERROR, "NullPointerException while creating tracking rule instance.");
            appLogging.log(TrackingService.class, e);
        }
        catch (Exception e) {
            appLogging.log(TrackingService.class, Level.ERROR, "Exception while creating tracking rule instance.");
            appLogging.log(TrackingService.class, e);
        }

        // The preference values replace the field defaults on every start.
        normalBatLevelCaseSyncTime = settingsSharedPreferences.getLong("trackingFrequency", ApplicationConstants.DEFAULT_TRACKING_FREQUENCY);
        lowBatLevelCaseSyncTime = settingsSharedPreferences.getLong("trackingFrequencyForLowBattery", ApplicationConstants.DEFAULT_TRACKING_FREQUENCY_FOR_LOW_BATTERY);
        if(trackingRules != null){
            scheduleFirstLocationSync();
        } else {
            appLogging.log(TrackingService.class, Level.INFO, "Stopping service as tracking rules is null");
            stopService();
        }
    }

    /**
     * Initial locationRequestInterval, used until the first location request
     * computes the interval of the next one.
     */
    private void initializeLocationRequestParams() {
        // For example, 5000 + 300000 = 305000. performLocationRequest overwrites this before it
        // posts the next cycle.
        locationRequestInterval = FIRST_SYNC_DELAY + normalBatLevelCaseSyncTime;
    }

    /**
     * Perform the location finding process after every interval.
     * The interval of the next request is computed based on the battery level
     * of the device.
     * Also, this method checks if location permission has been granted or not.
     * If no, then it understands that the location finding process will yield nothing
     * and hence stops the service.
     */
    private void performLocationRequest() {
        appLogging.log(TrackingService.class, Level.INFO, "performing location request");
        appLogging.log(TrackingService.class, Level.INFO, "=============================THIS IS AT REGULAR INTERVALS================================" + locationRequestInterval + " lB - " + lowBatLevelCaseSyncTime);
        checkLocationSourcesStatus();

        //checking whether location permissions are provided or not
        if(ApplicationUtils.isLocationPermissionGranted(this)){
            LocationListener listener = new LocationListener();
            LocationFetcher locationFetcher = new LocationFetcher(null, listener,LOCATION_TIME_OUT,getApplicationContext(),null, null, false);
            listener.setLocationFetcher(locationFetcher);
            locationFetcher.canRequestOldLocationComponent(true);
            locationFetcher.performLocationRequest();
            appLogging.log(TrackingService.class, Level.INFO, "Requesting location by all providers with timeout -  " + LOCATION_TIME_OUT);
            computeBatteryLevel();
            if(batteryLevel != -1) {
                // With a known battery level that fails the rules, the service stops with reason
                // "L" and no next cycle is posted.
                if(!trackingRules.isBatteryStatusValid()) {
                    offlineMode = "L";
                    appLogging.log(TrackingService.class, Level.INFO, "Low battery offline mode - stopping service");
                    stopService();
                    return;
                }
                // The low-battery interval is 900000 ms and the normal one 300000 ms by default.
                // Both are overwritten from the preferences in init.
                if (trackingRules.canSetLowBatteryTrackingInterval(batteryLevel))
                    locationRequestInterval = lowBatLevelCaseSyncTime;
                else
                    locationRequestInterval = normalBatLevelCaseSyncTime;
            }
            else
                locationRequestInterval = normalBatLevelCaseSyncTime;
            appLogging.log(TrackingService.class, Level.INFO, "Registering for next cycle of LocationFinding Interval at - " + locationRequestInterval);
            // Posting the next cycle is the last step. Every path that stops the service returns
            // or branches before reaching it.
            setRecurringAlarm();
        }
        else{
            appLogging.log(TrackingService.class, Level.INFO, "Location permission not granted");
            stopService();
        }
    }

    /**
     * This method schedules the alarm which checks at the given time whether the
     * tracking service is running.
     */
    private void registerServiceRestartAlarm(long timeInMillis) {
        appLogging.log(TrackingService.class, Level.INFO, "Registering service restart alarm - " + timeInMillis);
        TrackingUtils.scheduleTrackingServiceRunningCheckReceiverAlarm(this,timeInMillis);
    }

    /**
     * This method sets a handler for restart tracking service to ensure that, if something incorrect
     * occurs, the tracking service should get chance to continue the location
     * finding and validation process.
     */
    private void registerServiceRestartHandler() {
        appLogging.log(TrackingService.class, Level.INFO, "Registering tracking service to stop after mins. - " + SERVICE_RESTART_SCHEDULE);
        serviceRestartHandler.postDelayed(serviceRestartRunnable,SERVICE_RESTART_SCHEDULE);
    }

    /**
     * Releasing wake lock to save battery usage.
     */
    private void releaseWakeLock() {
        appLogging.log(TrackingService.class, Level.INFO, "Releasing wake lock");
        try{
            if ((powerManagerLock != null) && powerManagerLock.isHeld())
            {
                powerManagerLock.release();
            }
        }
        catch(Exception e) {
            appLogging.log(TrackingService.class,e);
        }
    }

    /**
     * This method stops all the schedules that are set in the handlers.
     */
    private void removeHandlers() {
        appLogging.log(TrackingService.class, Level.INFO, "Removing handlers");
        removeLocationHandler();
        removeServiceRestartHandler();
    }

    /**
     * As the name of the method suggests, this method removes the handler for
     * location finding and validation process.
     */
    private void removeLocationHandler() {
        appLogging.log(TrackingService.class, Level.INFO, "Removing location handler");
        if(locationHandler != null) {
            locationHandler.removeCallbacks(locationRunnable);
        }
    }

    /**
     * As the name of the method suggests, this method removes the handler for
     * tracking service restart.
     */
    private void removeServiceRestartHandler() {
        appLogging.log(TrackingService.class, Level.INFO, "Removing tracking service restart handler");
        if(serviceRestartHandler != null) {
            serviceRestartHandler.removeCallbacks(serviceRestartRunnable);
        }
    }

    /**
     * Schedule the start of the tracking service at the given time, together with
     * the check whether it is running.
     */
    private void rescheduleService(long alarmTime) {
        appLogging.log(TrackingService.class, Level.INFO, "Rescheduling tracking service - " + rescheduleRequired + " rescheduleTime - " + alarmTime);
        TrackingUtils.scheduleTrackingStartReceiverAlarm(this,alarmTime);
        // The running check is set 120000 ms after the planned start. For example, after an "F"
        // stop the start is at now + 60000 and the check at now + 180000.
        registerServiceRestartAlarm(alarmTime + 120000);
    }

    /**
     * First time location request for location finding process is performed here
     */
    private void scheduleFirstLocationSync() {
        // Order matters. The battery level is read first, the delay is computed from the last
        // location, and the interval is derived from that delay.
        computeBatteryLevel();
        computeFirstSyncDelay();
        initializeLocationRequestParams();
        appLogging.log(TrackingService.class, Level.INFO, "First sync scheduled with interval - " + FIRST_SYNC_DELAY);
        locationHandler.postDelayed(locationRunnable, FIRST_SYNC_DELAY);
    }

    /**
     * On each interval, the locationRunnable object will run after the computed
     * interval. At the same time, this is the responsibility of this method to
     * schedule the location finding process.
     */
    private void setRecurringAlarm() {
        appLogging.log(TrackingService.class, Level.INFO, "Recurring alarm scheduled with interval - " + locationRequestInterval);
        // Existing callbacks are removed first, so at most one locationRunnable is pending, even
        // when a repeated start has posted another first sync.
        if(locationHandler != null)
            locationHandler.removeCallbacks(locationRunnable);
        else
            locationHandler = new Handler();

        locationHandler.postDelayed(locationRunnable, locationRequestInterval);
    }

    /**
     * Start the battery service.
     */
    private void startBatteryService() {
        Intent batteryService = new Intent(this, BatteryService.class);
        startService(batteryService);
    }

    /**
     * Location validation service is responsible to validate the locations as correct
     * or not. It is started only if it is not already running.
     */
    private void startValidationService() {

        // The validation service is started only when it is not already running, so repeated saves
        // do not start it again.
        if(!ApplicationUtils.isServiceRunning(this, LocationValidationService.class))
        {
            Intent service = new Intent(this, LocationValidationService.class);
            startService(service);
        }
    }

    /**
     * Stop the battery service when the tracking service is destroyed.
     */
    private void stopBatteryService() {
        Intent batteryService = new Intent(this, BatteryService.class);
        stopService(batteryService);
    }

    /**
     * Stop the tracking service.
     */
    private void stopService() {
        stopSelf();
    }
}
