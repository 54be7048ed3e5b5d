/*
 * Turns a JSON configuration array into a Configuration by checking its fields one by one in a
 * fixed order, stops at the first bad field, and then stores the result in shared preferences and
 * in the tracking-schedule and response-code tables. It also runs tracking commands: fetching one
 * location, asking whether the tracking service is running, starting and stopping tracking through
 * the is_explicit_stop flag, and scheduling sync or tracking receivers. Each outcome reaches the
 * caller only through the listener's successCallback or errorCallback, never through a return
 * value. The tracking frequency and location provider found by configure are also kept in this
 * object's fields, and getLocation later pushes them into the FetchLocation singleton. A parser
 * that was never configured therefore fetches with zero for both.
 */
package com.syrelio.cordova_plugin_geolocation.plugin_logic;

import android.content.ContentValues;
import android.content.Context;
import android.location.Location;
import android.webkit.URLUtil;

import com.syrelio.cordova_plugin_geolocation.business_logic.TrackingRules;
import com.syrelio.cordova_plugin_geolocation.business_logic.location_fetching.FetchLocation;
import com.syrelio.cordova_plugin_geolocation.business_logic.location_fetching.LocationListener;
import com.syrelio.cordova_plugin_geolocation.database.response_code.ResponseCodeDatabaseOperation;
import com.syrelio.cordova_plugin_geolocation.database.settings.SettingsDatabaseOperation;
import com.syrelio.cordova_plugin_geolocation.database.settings.SettingsSharedPreferences;
import com.syrelio.cordova_plugin_geolocation.database.tracking_schedule.TrackingScheduleDatabaseOperation;
import com.syrelio.cordova_plugin_geolocation.model.Configuration;
import com.syrelio.cordova_plugin_geolocation.model.ResponseCodeAction;
import com.syrelio.cordova_plugin_geolocation.model.TrackingSchedule;
import com.syrelio.cordova_plugin_geolocation.network_service.LocationRequest;
import com.syrelio.cordova_plugin_geolocation.utils.ApplicationConstants;
import com.syrelio.cordova_plugin_geolocation.receiver.RequestSyncReceiver;
import com.syrelio.cordova_plugin_geolocation.utils.ApplicationUtils;
import com.syrelio.cordova_plugin_geolocation.utils.TrackingUtils;
import com.syrelio.logging.AppLogging;

import java.util.Iterator;

import org.apache.log4j.Level;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Validates the plugin's JSON configuration, stores it, and runs tracking commands. Every outcome
 * is reported through the listener, with errors sent as a numeric code plus a message.
 */
public class GeolocationParser {

    /**
     * Every database, preferences, permission and alarm call goes through this context.
     * startTracking and stopTracking check it for null and send their own error codes when it is
     * missing.
     */
    private Context context;
    /**
     * Can be null. Every path that reports an outcome checks it first, so with a null listener all
     * results and errors are dropped without notice. It is assigned only in the constructor.
     */
    private GeolocationParserListener geolocationParserListener;

    /**
     * Starts at 0 and is written by configure once its locationProvider step has run, always with
     * a value from 0 to 2. getLocation passes it to FetchLocation.
     */
    private int locationProvider;
    /**
     * Starts at 0 and is written by configure as soon as trackingFrequency passes validation.
     * getLocation sends it to FetchLocation as the fetch interval.
     */
    private long trackingFrequency;

    /**
     * One shared logging instance, fetched once when the parser is built. All log lines below are
     * tagged with this class.
     */
    private AppLogging appLogging = AppLogging.getInstance();

    private static final int REQUEST_BATTERY_OPTIMIZATION_PERMISSION = 1000;
    /**
     * The request code that checkPermissions passes when it asks for location permission.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 1000;


    /**
     * Both arguments are stored as given, with no null check. Nothing else is set up here, so the
     * configuration fields stay 0 until configure runs.
     */
    public GeolocationParser(Context context, GeolocationParserListener geolocationParserListener) {
        this.context = context;
        this.geolocationParserListener = geolocationParserListener;
    }

    /**
     * Used when configure receives a null or empty array. It clears the settings, schedule rows
     * and response-code rows, and the deleted counts are only logged.
     */
    private void clearConfiguration() {

        appLogging.log(GeolocationParser.class, Level.INFO, "Clearing configuration");

        int deleted;

        // SettingsDatabaseOperation takes the context on each call, while the two table helpers
        // below take it in their constructors. Each returns a count that is only logged, so a
        // count of zero does not stop configure from reporting success.
        deleted = new SettingsDatabaseOperation().clearSettings(context);
        appLogging.log(GeolocationParser.class, Level.INFO,"No. of settings rows deleted - " + deleted);

        // The three clears do not depend on one another's results. Each runs even if an earlier
        // one deleted nothing.
        deleted = new TrackingScheduleDatabaseOperation(context).clearData();
        appLogging.log(GeolocationParser.class, Level.INFO,"No. of tracking schedule rows deleted - " + deleted);

        deleted = new ResponseCodeDatabaseOperation(context).clearData();
        appLogging.log(GeolocationParser.class, Level.INFO,"No. of response code rows deleted - " + deleted);

    }

    /**
     * Returns the day from 1 to 7, or -1 for null, blank, non-numeric or out-of-range input. The
     * string is not trimmed before parsing, so " 3" gives -1.
     */
    private int getDay(String day) {
        // The trim here only catches blank input. The untrimmed string goes to parseInt, so an
        // empty or all-space day is rejected before parsing.
        if(day != null && !day.trim().equals("")) {
            try {
                // parseInt accepts a leading sign, so "+3" gives 3. "-1" parses but fails the
                // range check, and "08" parses as 8 and is then rejected because it is above 7.
                Integer d = Integer.parseInt(day);
                if(d >= 1 && d <= 7) {
                    return d;
                }
            } catch(NumberFormatException numberFormatException) {
                // A non-numeric day such as "Mon" is only logged here. The method then falls
                // through to return -1 instead of throwing.
                appLogging.log(GeolocationParser.class, numberFormatException);
            }
        }

        return -1;
    }

    /**
     * Parses "H:M" into {hour, minute} and returns null for anything else. For example, "23:59"
     * gives {23, 59} and "9:5" gives {9, 5}, while "24:00" and "9:30:00" give null. Whitespace
     * around either part also gives null because parseInt does not trim.
     */
    private Integer[] getTime(String time) {
        if(time != null && !time.trim().equals("")) {
            // split drops trailing empty strings, so "9:" gives one element and fails the length
            // check. ":30" gives two elements, and the empty hour then makes parseInt throw, so it
            // returns null.
            String[] arr = time.split(":");
            if(arr.length == 2) {
                try {
                    // Leading zeros and a plus sign are accepted, so "09:05" gives {9, 5} and
                    // "+9:05" also gives {9, 5}.
                    int hour = Integer.parseInt(arr[0]);
                    int minute = Integer.parseInt(arr[1]);
                    // Hours run 0 to 23 and minutes 0 to 59, both inclusive. "00:00" is therefore
                    // the earliest value and "23:59" the latest.
                    if(hour >= 0 && hour <= 23 && minute >= 0 && minute <= 59) {
                        return new Integer[]{hour, minute};
                    }

                } catch (NumberFormatException numberFormatException) {
                    // Only NumberFormatException is caught. After logging, control reaches the
                    // shared null return below.
                    appLogging.log(GeolocationParser.class, numberFormatException);
                }
            }
        }

        return null;
    }

    /**
     * Writes conf to shared preferences and to the schedule and response-code tables, and returns
     * false at the first step that fails. Steps already done are not undone, so a false return can
     * leave the settings cleared and only some keys written.
     */
    private boolean saveConfiguration(Configuration conf) {

        // Logs the whole Configuration as built by its toString, before anything is written.
        appLogging.log(GeolocationParser.class, Level.INFO,"Saving configuration - " + conf);

        // A null conf returns false at the end without touching any storage.
        if(conf != null) {

            //deleting current settings
            int deleted = new SettingsDatabaseOperation().clearSettings(context);
            // The old settings are removed before any new key is written. After this point the
            // stored settings reflect only this call's puts.
            appLogging.log(GeolocationParser.class, Level.INFO,"No. of settings rows deleted - " + deleted);

            SettingsSharedPreferences spSettings = new SettingsSharedPreferences(context);
            // Each put must report at least one entry written. Anything less aborts the save at
            // this point.
            if (spSettings.putString("url", conf.getUrl()) < 1) {
                return false;
            }
            if (spSettings.putLong("syncRetryTime", conf.getSyncRetryTime()) < 1) {
                return false;
            }
            if (spSettings.putInt("maxBatchSize", conf.getMaxBatchSize()) < 1) {
                return false;
            }
            if (spSettings.putInt("batteryLevelToStopLocationTracking", conf.getBatteryLevelToStopTracking()) < 1) {
                return false;
            }
            if (spSettings.putInt("batteryLevelToIncreaseTrackingFrequency", conf.getBatteryLevelToIncreaseTrackingFrequency()) < 1) {
                return false;
            }
            if (spSettings.putLong("trackingFrequency", conf.getTrackingFrequency()) < 1) {
                return false;
            }
            if (spSettings.putLong("trackingFrequencyForLowBattery", conf.getTrackingFrequencyForLowBattery()) < 1) {
                return false;
            }
            // Kept in a local because the schedule step further down needs it to decide whether an
            // empty schedule is allowed.
            int trackingRule = conf.getTrackingRule();
            if (spSettings.putInt("trackingRule", trackingRule) < 1) {
                return false;
            }
            if (spSettings.putBoolean("autoSync", conf.isAutoSync()) < 1) {
                return false;
            }
            if (spSettings.putInt("syncOrder", conf.getSyncOrder()) < 1) {
                return false;
            }
            if (spSettings.putBoolean("validateLocations", conf.isValidateLocations()) < 1) {
                return false;
            }
            if (spSettings.putBoolean("analyseLocations", conf.isAnalyseLocations()) < 1) {
                return false;
            }
            if (spSettings.putBoolean("computeReferenceLocations", conf.isComputeReferencePoints()) < 1) {
                return false;
            }
            if (spSettings.putBoolean("foregroundService", conf.isForegroundService()) < 1) {
                return false;
            }
            if (spSettings.putString("notificationTitle", conf.getNotificationTitle()) < 1) {
                return false;
            }
            // Extras and headers are optional. When either is null, this call writes nothing under
            // its key.
            if (conf.getExtras() != null) {
                if (spSettings.putString("extras", conf.getExtras().toString()) < 1) {
                    return false;
                }
            }
            if (conf.getHeaders() != null) {
                if (spSettings.putString("headers", conf.getHeaders().toString()) < 1) {
                    return false;
                }
            }

            //updating frequency as per the config
            FetchLocation fetchLocation = FetchLocation.getInstance(context);
            // The new interval and provider go to the FetchLocation singleton at save time.
            // getLocation later sets them again from the parser's own fields.
            long frequencyInterval = conf.getTrackingFrequency();
            appLogging.log(GeolocationParser.class, Level.INFO,"frequencyInterval - " + frequencyInterval);
            fetchLocation.setLocationFrequencyInterval(frequencyInterval);
            fetchLocation.setLocationProviderType(conf.getLocationProviderType());
            // frequencyInterval stores the same value as trackingFrequency, under a second key.
            spSettings.putLong("frequencyInterval",frequencyInterval);
            // The results of these last two puts are not checked, so they never change the return
            // value.
            spSettings.putInt("locationProvider",conf.getLocationProviderType());

            //tracking schedule
            TrackingScheduleDatabaseOperation trackingScheduleDatabaseOperation = new TrackingScheduleDatabaseOperation(context);

            //clearing data
            deleted = trackingScheduleDatabaseOperation.clearData();
            // The schedule table is emptied before the new entries are checked. With no entries
            // and an event-only rule the table stays empty, and the save still succeeds.
            appLogging.log(GeolocationParser.class, Level.INFO,"No. of tracking schedule rows deleted - " + deleted);

            // When configure saw no trackingSchedule key, this holds
            // ApplicationConstants.DEFAULT_TRACKING_SCHEDULE and not a parsed array.
            TrackingSchedule[] trackingSchedules = conf.getTrackingSchedule();

            if(trackingSchedules != null && trackingSchedules.length > 0) {

                // One row per schedule entry. Each row holds day, start_time_hour,
                // start_time_minute, end_time_hour and end_time_minute, with times stored as
                // separate hour and minute columns.
                ContentValues[] valuesArr = new ContentValues[trackingSchedules.length];

                for(int i = 0; i < trackingSchedules.length; i++) {

                    valuesArr[i] = new ContentValues();
                    valuesArr[i].put("day",trackingSchedules[i].getDay());
                    valuesArr[i].put("start_time_hour",trackingSchedules[i].getStartTimeHour());
                    valuesArr[i].put("start_time_minute",trackingSchedules[i].getStartTimeMinute());
                    valuesArr[i].put("end_time_hour",trackingSchedules[i].getEndTimeHour());
                    valuesArr[i].put("end_time_minute",trackingSchedules[i].getEndTimeMinute());

                }

                // The variable deleted is reused here to hold the number of inserted rows, which
                // is only logged. A short insert does not make the save return false.
                deleted = trackingScheduleDatabaseOperation.insertValues(valuesArr);
                appLogging.log(GeolocationParser.class, Level.INFO,"No. of tracking schedule rows inserted - " + deleted);

            }

            //means trackingRule = time based or timeBased & eventBased then trackingSchedules must be non empty
            else if(trackingRule == ApplicationConstants.TRACKING_RULE_TIME ||
                    trackingRule == ApplicationConstants.TRACKING_RULE_TIME_AND_EVENT) {
                // Reached only when the schedule is null or empty and the rule includes time. By
                // then the settings have already been rewritten and the schedule rows cleared.
                return false;
            }


            //inserting response code actions
            ResponseCodeAction[] responseCodeActionsArray = conf.getResponseCodeActions();

            // The response-code table is cleared only inside this branch. On the false return
            // below, the rows from the previous configuration stay.
            if(responseCodeActionsArray != null && responseCodeActionsArray.length > 0) {

                // This helper is created only when there are actions to write, so the table keeps
                // its rows whenever this branch is skipped.
                ResponseCodeDatabaseOperation responseCodeDatabaseOperation = new ResponseCodeDatabaseOperation(context);

                //clearing data
                deleted = responseCodeDatabaseOperation.clearData();
                appLogging.log(GeolocationParser.class, Level.INFO,"No. of response code rows deleted - " + deleted);

                ContentValues[] valuesArr = new ContentValues[responseCodeActionsArray.length];

                for(int i = 0; i < responseCodeActionsArray.length; i++) {

                    valuesArr[i] = new ContentValues();
                    // The code is stored as the string key from the configuration. No check is
                    // made that it is numeric or unique, so two entries for the same code become
                    // two rows.
                    valuesArr[i].put("response_code",responseCodeActionsArray[i].getCode());
                    // delete_request receives the boolean delete flag taken from the entry's
                    // value.
                    valuesArr[i].put("delete_request",responseCodeActionsArray[i].isCanDelete());

                }

                int inserted = responseCodeDatabaseOperation.insertValues(valuesArr);
                // As with the schedule insert, the count is only logged and does not affect the
                // return value.
                appLogging.log(GeolocationParser.class, Level.INFO,"No. of response code actions inserted - " + inserted);

            }
            else {
                return false;
            }


            // Reached only after the settings, the schedule step and the response-code rows have
            // all been handled without a false return.
            return true;

        }

        // Only a null conf reaches this return.
        return false;

    }


    /**
     * Sends {"code", "message"} through the listener, and does nothing when there is no listener.
     * If a put fails, the object is still sent with whatever fields were set.
     */
    private void sendError(int errorCode, String errorMessage) {

        // With no listener the error is dropped, and nothing is logged either.
        if(this.geolocationParserListener != null) {

            // A fresh object is built for each error, so callers never share or change an earlier
            // error payload.
            JSONObject errorJsonObject = new JSONObject();

            try {

                errorJsonObject.put("code",errorCode);
                errorJsonObject.put("message",errorMessage);

            } catch (JSONException e) {

                appLogging.log(GeolocationParser.class,Level.ERROR,"Exception while setting json object for sending error callback");
                appLogging.log(GeolocationParser.class,e);

            }

            // Called synchronously on the caller's thread, after both puts have been attempted.
            this.geolocationParserListener.errorCallback(errorJsonObject);
        }

    }

    /**
     * Asks for permission only when it is missing, and gives the caller no result. That is why
     * getLocation checks the permission again itself, while startTracking carries on whatever the
     * outcome.
     */
    public void checkPermissions() {

        appLogging.log(GeolocationParser.class, Level.INFO,"Checking permissions");

        //permissions not granted
        if(!ApplicationUtils.isLocationPermissionGranted(context)) {
            appLogging.log(GeolocationParser.class, Level.INFO,"Requesting location permission");
            // The request uses REQUEST_LOCATION_PERMISSION as its code. This method does not
            // handle the answer.
            ApplicationUtils.requestLocationPermissions(context,REQUEST_LOCATION_PERMISSION);
        }

    }


    /**
     * Validates the first element of the array field by field and stops at the first failure,
     * calling sendError and skipping the success callback. Success is reported only when every
     * field passes and saveConfiguration succeeds. A null or empty array instead clears the stored
     * configuration and reports success. The method is synchronized, so two calls on one parser do
     * not interleave their clearing and writing.
     */
    public synchronized void configure(JSONArray configurationJsonArray) {

        // Logs the raw input array, including any headers and extras it contains.
        appLogging.log(GeolocationParser.class, Level.INFO,"Received JSON array for configuration - " + configurationJsonArray);

        // Anything with at least one element goes through validation. Null or [] goes to the
        // clearing branch at the bottom and still reports success.
        if(configurationJsonArray != null && configurationJsonArray.length() > 0) {

            // The fields are checked in a fixed order and the first failure returns. A
            // configuration with both a bad url and a bad maxBatchSize therefore reports only the
            // url error.
            try {

                // Elements after index 0 are ignored.
                JSONObject configurationJsonObject = configurationJsonArray.getJSONObject(0);

                appLogging.log(GeolocationParser.class, Level.INFO,"Received JSON object - " + configurationJsonObject);

                // An empty object is rejected with code 36, the same code used for parse failures.
                if(configurationJsonObject != null && configurationJsonObject.length() > 0) {

                    // conf collects the values that passed. Nothing reaches storage until
                    // saveConfiguration runs at the end, apart from the two parser fields noted
                    // further down.
                    Configuration conf = new Configuration();

                    //url
                    if(configurationJsonObject.has("url")) {

                        String url = configurationJsonObject.getString("url");

                        if(!URLUtil.isValidUrl(url)) {
                            sendError(ApplicationConstants.ERROR_INVALID_URL,
                                    ApplicationConstants.ERROR_MESSAGE_INVALID_URL);
                            return;
                        }
                        conf.setUrl(url);
                    }
                    else {
                        // A missing url key gets the url-required code, which differs from the
                        // invalid-url code used for a bad value.
                        sendError(ApplicationConstants.ERROR_URL_REQUIRED,
                                ApplicationConstants.ERROR_MESSAGE_URL_REQUIRED);
                        return;
                    }



                    //sync retry time
                    long syncRetryTime = ApplicationConstants.DEFAULT_SYNC_RETRY_TIME;
                    // The default is 3600000. An explicit value must be at least 600000: zero or
                    // negative gives code 10, and 1 to 599999 gives code 31.
                    if(configurationJsonObject.has("syncRetryTime")) {

                        // The same pattern holds for most optional fields below. An absent key
                        // takes the default, while a key that is present but JSON null is rejected
                        // with that field's error.
                        if(configurationJsonObject.isNull("syncRetryTime")) {
                            sendError(ApplicationConstants.ERROR_INVALID_RETRY_TIME,
                                    ApplicationConstants.ERROR_MESSAGE_INVALID_RETRY_TIME);
                            return;
                        }

                        // getLong converts numeric strings and fractional numbers, so "600000" is
                        // accepted and 600000.9 becomes 600000. A non-numeric string such as
                        // "soon" throws and ends in the catch.
                        syncRetryTime = configurationJsonObject.getLong("syncRetryTime");
                        if(syncRetryTime <= 0) {
                            sendError(ApplicationConstants.ERROR_INVALID_RETRY_TIME,
                                    ApplicationConstants.ERROR_MESSAGE_INVALID_RETRY_TIME);
                            return;
                        }
                        if(syncRetryTime < ApplicationConstants.MIN_RETRY_TIME) {
                            sendError(ApplicationConstants.ERROR_RETRY_TIME_TOO_FREQUENT,
                                    ApplicationConstants.ERROR_MESSAGE_RETRY_TIME_TOO_FREQUENT);
                            return;
                        }

                    }
                    // Stored as the default when the key is absent, otherwise as the value that
                    // passed both checks.
                    conf.setSyncRetryTime(syncRetryTime);


                    //max batch size
                    int maxBatchSize = ApplicationConstants.DEFAULT_MAX_BATCH_SIZE;
                    if(configurationJsonObject.has("maxBatchSize")) {

                        if(configurationJsonObject.isNull("maxBatchSize")) {
                            sendError(ApplicationConstants.ERROR_INVALID_MAX_BATCH_SIZE,
                                    ApplicationConstants.ERROR_MESSAGE_INVALID_MAX_BATCH_SIZE);
                            return;
                        }

                        // getInt truncates fractional values, so 10.7 becomes 10 and is then
                        // range-checked as 10.
                        maxBatchSize = configurationJsonObject.getInt("maxBatchSize");
                        // Valid values run from 1 to MAX_BATCH_SIZE_LIMIT inclusive. 0 or a
                        // negative value gets the invalid-size code, and anything above the limit
                        // gets the limit-exceeded code.
                        if(maxBatchSize < 1) {
                            sendError(ApplicationConstants.ERROR_INVALID_MAX_BATCH_SIZE,
                                    ApplicationConstants.ERROR_MESSAGE_INVALID_MAX_BATCH_SIZE);
                            return;
                        }

                        if(maxBatchSize > ApplicationConstants.MAX_BATCH_SIZE_LIMIT) {
                            sendError(ApplicationConstants.ERROR_MAX_BATCH_SIZE_LIMIT_EXCEEDS,
                                    ApplicationConstants.ERROR_MESSAGE_MAX_BATCH_SIZE_LIMIT_EXCEEDS);
                            return;
                        }
                    }
                    conf.setMaxBatchSize(maxBatchSize);


                    //battery level to stop tracking
                    int batteryLevelToStopTracking = ApplicationConstants.DEFAULT_BATTERY_LEVEL_TO_STOP_TRACKING;
                    if(configurationJsonObject.has("batteryLevelToStopLocationTracking")) {

                        if(configurationJsonObject.isNull("batteryLevelToStopLocationTracking")) {
                            sendError(ApplicationConstants.ERROR_INVALID_BATTERY_LEVEL_TO_STOP_TRACKING,
                                    ApplicationConstants.ERROR_MESSAGE_INVALID_BATTERY_LEVEL_TO_STOP_TRACKING);
                            return;
                        }

                        // Same conversion rules as maxBatchSize. Accepted values run from 1 to
                        // MAX_BATTERY_LEVEL_TO_STOP_TRACKING_LIMIT inclusive.
                        batteryLevelToStopTracking = configurationJsonObject.getInt("batteryLevelToStopLocationTracking");

                        if(batteryLevelToStopTracking < 1) {
                            sendError(ApplicationConstants.ERROR_INVALID_BATTERY_LEVEL_TO_STOP_TRACKING,
                                    ApplicationConstants.ERROR_MESSAGE_INVALID_BATTERY_LEVEL_TO_STOP_TRACKING);
                            return;
                        }

                        if(batteryLevelToStopTracking > ApplicationConstants.MAX_BATTERY_LEVEL_TO_STOP_TRACKING_LIMIT) {
                            sendError(ApplicationConstants.ERROR_MAX_BATTERY_LEVEL_TO_STOP_TRACKING_LIMIT_EXCEEDS,
                                    ApplicationConstants.ERROR_MESSAGE_MAX_BATTERY_LEVEL_TO_STOP_TRACKING_LIMIT_EXCEEDS);
                            return;
                        }

                    }
                    // This level is not compared with the increase-frequency level, so the two
                    // battery thresholds are validated independently.
                    conf.setBatteryLevelToStopTracking(batteryLevelToStopTracking);


                    //battery level to increase tracking frequency
                    int batteryLevelToIncreaseTrackingFrequency = ApplicationConstants.DEFAULT_BATTERY_LEVEL_TO_INCREASE_TRACKING_FREQUENCY;
                    if(configurationJsonObject.has("batteryLevelToIncreaseTrackingFrequency")) {

                        if(configurationJsonObject.isNull("batteryLevelToIncreaseTrackingFrequency")) {
                            sendError(ApplicationConstants.ERROR_INVALID_BATTERY_LEVEL_TO_INCREASE_TRACKING_FREQUENCY,
                                    ApplicationConstants.ERROR_MESSAGE_INVALID_BATTERY_LEVEL_TO_INCREASE_TRACKING_FREQUENCY);
                            return;
                        }

                        // Accepted values run from 1 to
                        // MAX_BATTERY_LEVEL_TO_INCREASE_TRACKING_FREQUENCY_LIMIT inclusive,
                        // checked in that order.
                        batteryLevelToIncreaseTrackingFrequency = configurationJsonObject.getInt("batteryLevelToIncreaseTrackingFrequency");

                        if(batteryLevelToIncreaseTrackingFrequency < 1) {
                            sendError(ApplicationConstants.ERROR_INVALID_BATTERY_LEVEL_TO_INCREASE_TRACKING_FREQUENCY,
                                    ApplicationConstants.ERROR_MESSAGE_INVALID_BATTERY_LEVEL_TO_INCREASE_TRACKING_FREQUENCY);
                            return;
                        }

                        if(batteryLevelToIncreaseTrackingFrequency > ApplicationConstants.MAX_BATTERY_LEVEL_TO_INCREASE_TRACKING_FREQUENCY_LIMIT) {
                            sendError(ApplicationConstants.ERROR_MAX_BATTERY_LEVEL_TO_INCREASE_TRACKING_FREQUENCY_LIMIT_EXCEEDS,
                                    ApplicationConstants.ERROR_MESSAGE_MAX_BATTERY_LEVEL_TO_INCREASE_TRACKING_FREQUENCY_LIMIT_EXCEEDS);
                            return;
                        }

                    }
                    conf.setBatteryLevelToIncreaseTrackingFrequency(batteryLevelToIncreaseTrackingFrequency);


                    //tracking Frequency
                    int frequency;
                    // trackingFrequency is the one numeric field with no default. An absent key
                    // and a null value both get the frequency-required code.
                    if(configurationJsonObject.has("trackingFrequency")) {

                        if(configurationJsonObject.isNull("trackingFrequency")) {
                            sendError(ApplicationConstants.ERROR_TRACKING_FREQUENCY_REQUIRED,
                                    ApplicationConstants.ERROR_MESSAGE_TRACKING_FREQUENCY_REQUIRED);
                            return;
                        }

                        // Read as an int even though the Configuration and the parser field hold
                        // it as a long.
                        frequency = configurationJsonObject.getInt("trackingFrequency");

                        if(frequency < 1) {
                            sendError(ApplicationConstants.ERROR_INVALID_TRACKING_FREQUENCY,
                                    ApplicationConstants.ERROR_MESSAGE_INVALID_TRACKING_FREQUENCY);
                            return;
                        }

                        // Values from 1 to 59999 get code 32. The check above separates zero and
                        // negative values, which get code 11.
                        if(frequency < ApplicationConstants.MIN_TRACKING_FREQUENCY) {
                            sendError(ApplicationConstants.ERROR_TRACKING_FREQUENCY_TOO_FREQUENT,
                                    ApplicationConstants.ERROR_MESSAGE_TRACKING_FREQUENCY_TOO_FREQUENT);
                            return;
                        }

                        appLogging.log(GeolocationParser.class, Level.INFO,"trackingFrequency - " + frequency);

                        // This is stored on the parser for getLocation as soon as this field
                        // passes, even if a later field then fails the configure call. It stays 0
                        // on a parser that never got this far.
                        this.trackingFrequency = frequency;
                        conf.setTrackingFrequency(frequency);

                    }
                    else {
                        sendError(ApplicationConstants.ERROR_TRACKING_FREQUENCY_REQUIRED,
                                ApplicationConstants.ERROR_MESSAGE_TRACKING_FREQUENCY_REQUIRED);
                        return;
                    }

                    //tracking Frequency for low battery
                    int trackingFrequencyForLowBattery = frequency;
                    // With no key, the low-battery frequency equals the main frequency. When
                    // given, it must be at least that frequency: with trackingFrequency 60000, a
                    // value of 30000 is rejected and 120000 is accepted. Since the main value has
                    // passed its minimum, any accepted low-battery value also meets that minimum.
                    if(configurationJsonObject.has("trackingFrequencyForLowBattery")) {

                        if(configurationJsonObject.isNull("trackingFrequencyForLowBattery")) {
                            sendError(ApplicationConstants.ERROR_INVALID_TRACKING_FREQUENCY_FOR_LOW_BATTERY,
                                    ApplicationConstants.ERROR_MESSAGE_INVALID_TRACKING_FREQUENCY_FOR_LOW_BATTERY);
                            return;
                        }

                        // The low-battery value has no separate minimum check. Its lower bound
                        // comes only from the comparison with frequency below.
                        trackingFrequencyForLowBattery = configurationJsonObject.getInt("trackingFrequencyForLowBattery");

                        if(trackingFrequencyForLowBattery < 1) {
                            sendError(ApplicationConstants.ERROR_INVALID_TRACKING_FREQUENCY_FOR_LOW_BATTERY,
                                    ApplicationConstants.ERROR_MESSAGE_INVALID_TRACKING_FREQUENCY_FOR_LOW_BATTERY);
                            return;
                        }

                        if(trackingFrequencyForLowBattery < frequency) {
                            sendError(ApplicationConstants.ERROR_TRACKING_FREQUENCY_FOR_LOW_BATTERY_LESS_THAN_TRACKING_FREQUENCY,
                                    ApplicationConstants.ERROR_MESSAGE_TRACKING_FREQUENCY_FOR_LOW_BATTERY_LESS_THAN_TRACKING_FREQUENCY);
                            return;
                        }

                    }
                    conf.setTrackingFrequencyForLowBattery(trackingFrequencyForLowBattery);


                    //syncOrder: 1 ascending, 2 descending
                    int syncOrder = ApplicationConstants.DEFAULT_SYNC_ORDER;
                    // Only values from SYNC_ORDER_ASCENDING to SYNC_ORDER_DESCENDING inclusive
                    // pass. Anything else, including null, gets the invalid sync-order code.
                    if(configurationJsonObject.has("syncOrder")) {

                        if(configurationJsonObject.isNull("syncOrder")) {
                            sendError(ApplicationConstants.ERROR_INVALID_SYNC_ORDER_VALUE,
                                    ApplicationConstants.ERROR_MESSAGE_INVALID_SYNC_ORDER_VALUE);
                            return;
                        }

                        syncOrder = configurationJsonObject.getInt("syncOrder");

                        if(syncOrder < ApplicationConstants.SYNC_ORDER_ASCENDING || syncOrder > ApplicationConstants.SYNC_ORDER_DESCENDING) {
                            sendError(ApplicationConstants.ERROR_INVALID_SYNC_ORDER_VALUE,
                                    ApplicationConstants.ERROR_MESSAGE_INVALID_SYNC_ORDER_VALUE);
                            return;
                        }

                    }
                    conf.setSyncOrder(syncOrder);


                    //locationProvider, out of range values fall back to 0
                    int locationProviderType = 0;
                    if(configurationJsonObject.has("locationProvider")) {
                        // Unlike the other fields, an out-of-range value is replaced by 0 without
                        // an error, so 5 becomes 0 and -1 becomes 0. There is no isNull check, so
                        // a null value makes getInt throw and ends in the catch with code 36.
                        locationProviderType = configurationJsonObject.getInt("locationProvider");
                        if(locationProviderType > 2 ||  locationProviderType < 0) {
                            locationProviderType = 0;
                        }
                    }
                    else {
                        // An absent key keeps 0 and is only logged.
                        appLogging.log(GeolocationParser.class, Level.INFO,"Location Provider Not Set Setting Default - " + locationProviderType);
                    }
                    // Like trackingFrequency, this is kept on the parser before the remaining
                    // fields are validated, so a configure call that fails later still changes
                    // what getLocation uses.
                    this.locationProvider = locationProviderType;
                    conf.setLocationProviderType(locationProviderType);

                    //trackingRule: 1 time based, 2 event based, 3 both
                    int trackingRule = ApplicationConstants.DEFAULT_TRACKING_RULE;
                    // The rule must lie between TRACKING_RULE_TIME and
                    // TRACKING_RULE_TIME_AND_EVENT inclusive. It is not checked against the
                    // schedule here; saveConfiguration returns false when a rule that includes
                    // time comes with an empty schedule.
                    if(configurationJsonObject.has("trackingRule")) {

                        if(configurationJsonObject.isNull("trackingRule")) {
                            sendError(ApplicationConstants.ERROR_INVALID_TRACKING_RULE_VALUE,
                                    ApplicationConstants.ERROR_MESSAGE_INVALID_TRACKING_RULE_VALUE);
                            return;
                        }

                        trackingRule = configurationJsonObject.getInt("trackingRule");

                        if(trackingRule < ApplicationConstants.TRACKING_RULE_TIME || trackingRule > ApplicationConstants.TRACKING_RULE_TIME_AND_EVENT) {
                            sendError(ApplicationConstants.ERROR_INVALID_TRACKING_RULE_VALUE,
                                    ApplicationConstants.ERROR_MESSAGE_INVALID_TRACKING_RULE_VALUE);
                            return;
                        }

                    }
                    conf.setTrackingRule(trackingRule);



                    //autoSync
                    boolean autoSync = true;
                    if(configurationJsonObject.has("autoSync")) {

                        if(configurationJsonObject.isNull("autoSync")) {
                            sendError(ApplicationConstants.ERROR_INVALID_AUTO_SYNC_VALUE,
                                    ApplicationConstants.ERROR_MESSAGE_INVALID_AUTO_SYNC_VALUE);
                            return;
                        }

                        // getBoolean accepts JSON booleans and the strings "true" or "false" in
                        // any case. Any other value, such as 1, throws and ends in the catch with
                        // the invalid-JSON code.
                        autoSync = configurationJsonObject.getBoolean("autoSync");
                    }
                    conf.setAutoSync(autoSync);


                    //validate locations
                    boolean validateLocations = true;
                    // Defaults to true like autoSync and follows the same null and type rules.
                    if(configurationJsonObject.has("validateLocations")) {

                        if(configurationJsonObject.isNull("validateLocations")) {
                            sendError(ApplicationConstants.ERROR_INVALID_VALIDATE_LOCATIONS_VALUE,
                                    ApplicationConstants.ERROR_MESSAGE_INVALID_VALIDATE_LOCATIONS_VALUE);
                            return;
                        }

                        validateLocations = configurationJsonObject.getBoolean("validateLocations");

                    }
                    conf.setValidateLocations(validateLocations);


                    //analyse locations
                    boolean analyseLocations = true;
                    // Defaults to true. A null value gets its own error code, and a value of the
                    // wrong type goes to the catch.
                    if(configurationJsonObject.has("analyseLocations")) {

                        if(configurationJsonObject.isNull("analyseLocations")) {
                            sendError(ApplicationConstants.ERROR_INVALID_ANALYSE_LOCATIONS_VALUE,
                                    ApplicationConstants.ERROR_MESSAGE_INVALID_ANALYSE_LOCATIONS_VALUE);
                            return;
                        }

                        analyseLocations = configurationJsonObject.getBoolean("analyseLocations");

                    }
                    conf.setAnalyseLocations(analyseLocations);


                    //computeReferenceLocations
                    boolean computeReferenceLocations = true;
                    // The key is computeReferenceLocations, but the value goes into the
                    // Configuration's reference-points setter.
                    if(configurationJsonObject.has("computeReferenceLocations")) {

                        if(configurationJsonObject.isNull("computeReferenceLocations")) {
                            sendError(ApplicationConstants.ERROR_INVALID_COMPUTE_REFERENCE_LOCATIONS_VALUE,
                                    ApplicationConstants.ERROR_MESSAGE_INVALID_COMPUTE_REFERENCE_LOCATIONS_VALUE);
                            return;
                        }

                        computeReferenceLocations = configurationJsonObject.getBoolean("computeReferenceLocations");

                    }
                    conf.setComputeReferencePoints(computeReferenceLocations);


                    //foregroundService
                    boolean foregroundService = false;
                    // Unlike the other flags this one defaults to false. Its value controls
                    // whether notificationTitle may be left out.
                    if(configurationJsonObject.has("foregroundService")) {

                        if(configurationJsonObject.isNull("foregroundService")) {
                            sendError(ApplicationConstants.ERROR_INVALID_FOREGROUND_SERVICE_VALUE,
                                    ApplicationConstants.ERROR_MESSAGE_INVALID_FOREGROUND_SERVICE_VALUE);
                            return;
                        }

                        foregroundService = configurationJsonObject.getBoolean("foregroundService");

                    }
                    conf.setForegroundService(foregroundService);


                    //notificationTitle, required for a foreground service
                    String notificationTitle = "";
                    // When the key is present, a non-blank title is required even if
                    // foregroundService is false. When the key is absent, a title is required only
                    // if foregroundService is true; otherwise "" is stored.
                    if(configurationJsonObject.has("notificationTitle")) {

                        if(configurationJsonObject.isNull("notificationTitle")) {
                            sendError(ApplicationConstants.ERROR_NOTIFICATION_TITLE_REQUIRED,
                                    ApplicationConstants.ERROR_MESSAGE_NOTIFICATION_TITLE_REQUIRED);
                            return;
                        }

                        // getString turns non-string values into text, so a number such as 5
                        // becomes the title "5".
                        notificationTitle = configurationJsonObject.getString("notificationTitle");
                        // The trim is used only for the blank check. The title is stored
                        // untrimmed, so " Tracking " keeps its spaces.
                        if(notificationTitle == null || notificationTitle.trim().equals("")) {
                            sendError(ApplicationConstants.ERROR_NOTIFICATION_TITLE_REQUIRED,
                                    ApplicationConstants.ERROR_MESSAGE_NOTIFICATION_TITLE_REQUIRED);
                            return;
                        }
                    }
                    else if (foregroundService) {
                        sendError(ApplicationConstants.ERROR_NOTIFICATION_TITLE_REQUIRED,
                                ApplicationConstants.ERROR_MESSAGE_NOTIFICATION_TITLE_REQUIRED);
                        return;
                    }
                    // Set even when no title was given, in which case the empty string is saved
                    // under notificationTitle.
                    conf.setNotificationTitle(notificationTitle);


                    //tracking schedule
                    TrackingSchedule[] trackingScheduleArr = ApplicationConstants.DEFAULT_TRACKING_SCHEDULE;
                    // An absent key keeps DEFAULT_TRACKING_SCHEDULE. A present but empty array
                    // gets the invalid-schedule code instead of falling back to the default.
                    if(configurationJsonObject.has("trackingSchedule")) {

                        // There is no isNull check for this key. A null or non-array value makes
                        // getJSONArray throw and ends in the catch.
                        JSONArray trackingSchedule = configurationJsonObject.getJSONArray("trackingSchedule");

                        if(trackingSchedule != null && trackingSchedule.length() != 0) {


                            // The array is sized to the entry count. Each slot gets a
                            // TrackingSchedule before its keys are read, and every entry that
                            // reaches that step has at least one key.
                            trackingScheduleArr = new TrackingSchedule[trackingSchedule.length()];
                            for(int i = 0; i < trackingSchedule.length(); i++) {


                                // An element that is not an object, such as a bare string, makes
                                // getJSONObject throw and ends in the catch.
                                JSONObject trackingScheduleDayTimeJsonObject = trackingSchedule.getJSONObject(i);

                                // An empty entry object is rejected before any key is read.
                                if(trackingScheduleDayTimeJsonObject == null || trackingScheduleDayTimeJsonObject.length() == 0) {
                                    sendError(ApplicationConstants.ERROR_INVALID_TRACKING_SCHEDULE,
                                            ApplicationConstants.ERROR_MESSAGE_INVALID_TRACKING_SCHEDULE);
                                    return;
                                }

                                trackingScheduleArr[i] = new TrackingSchedule();


                                //the day is the key, its value holds start & end time
                                Iterator<String> dayKeyIterator = trackingScheduleDayTimeJsonObject.keys();

                                if(dayKeyIterator == null) {
                                    sendError(ApplicationConstants.ERROR_DAY_REQUIRED,
                                            ApplicationConstants.ERROR_MESSAGE_DAY_REQUIRED);
                                    return;
                                }

                                // Only the first key of each schedule entry is read. The expected
                                // shape is {"3":{"startTime":"09:00","endTime":"17:30"}}, where
                                // the key is the day from 1 to 7. Any further keys in the same
                                // entry are ignored.
                                if(dayKeyIterator.hasNext()) {

                                    // The day key is not compared with earlier entries, so two
                                    // entries both keyed "1" are kept as two separate rows.
                                    String dayKey = dayKeyIterator.next();
                                    if(dayKey == null || dayKey.trim().isEmpty()) {
                                        sendError(ApplicationConstants.ERROR_INVALID_DAY_VALUE,
                                                ApplicationConstants.ERROR_MESSAGE_INVALID_DAY_VALUE);
                                        return;
                                    }

                                    // getDay parses the key as a number from 1 to 7. Names such as
                                    // "Mon" and values such as "0" or "8" all give the invalid-day
                                    // code.
                                    int day = getDay(dayKey);
                                    if(day == -1) {
                                        sendError(ApplicationConstants.ERROR_INVALID_DAY_VALUE,
                                                ApplicationConstants.ERROR_MESSAGE_INVALID_DAY_VALUE);
                                        return;
                                    }

                                    trackingScheduleArr[i].setDay(day);

                                    //checking for tracking schedule now
                                    JSONObject trackingScheduleJsonObject = trackingScheduleDayTimeJsonObject.getJSONObject(dayKey);

                                    // The inner object must have exactly two keys, and both
                                    // startTime and endTime are required below, so no other key is
                                    // allowed. For example,
                                    // {"startTime":"09:00","endTime":"17:00","note":"x"} fails
                                    // here with code 19.
                                    if(trackingScheduleJsonObject ==  null || trackingScheduleJsonObject.length() != 2) {
                                        sendError(ApplicationConstants.ERROR_INVALID_TRACKING_SCHEDULE,
                                                ApplicationConstants.ERROR_MESSAGE_INVALID_TRACKING_SCHEDULE);
                                        return;
                                    }

                                    //start time
                                    if(!trackingScheduleJsonObject.has("startTime")) {
                                        sendError(ApplicationConstants.ERROR_START_TIME_REQUIRED,
                                                ApplicationConstants.ERROR_MESSAGE_START_TIME_REQUIRED);
                                        return;
                                    }
                                    if(trackingScheduleJsonObject.isNull("startTime")) {
                                        sendError(ApplicationConstants.ERROR_START_TIME_REQUIRED,
                                                ApplicationConstants.ERROR_MESSAGE_START_TIME_REQUIRED);
                                        return;
                                    }
                                    String startTimeStr = trackingScheduleJsonObject.getString("startTime");

                                    // getTime rejects anything outside "H:M" with hours 0 to 23
                                    // and minutes 0 to 59. Both "24:00" and "9:30:00" get the
                                    // invalid start-time code.
                                    Integer[] timeArr = getTime(startTimeStr);
                                    if(timeArr == null) {
                                        sendError(ApplicationConstants.ERROR_INVALID_START_TIME_VALUE,
                                                ApplicationConstants.ERROR_MESSAGE_INVALID_START_TIME_VALUE);
                                        return;
                                    }

                                    //end time
                                    if(!trackingScheduleJsonObject.has("endTime")) {
                                        sendError(ApplicationConstants.ERROR_END_TIME_REQUIRED,
                                                ApplicationConstants.ERROR_MESSAGE_END_TIME_REQUIRED);
                                        return;
                                    }
                                    if(trackingScheduleJsonObject.isNull("endTime")) {
                                        sendError(ApplicationConstants.ERROR_END_TIME_REQUIRED,
                                                ApplicationConstants.ERROR_MESSAGE_END_TIME_REQUIRED);
                                        return;
                                    }
                                    String endTimeStr = trackingScheduleJsonObject.getString("endTime");

                                    // endTime goes through the same "H:M" parsing as startTime,
                                    // but failures here get the end-time codes.
                                    Integer[] endTimeArr = getTime(endTimeStr);
                                    if(endTimeArr == null) {
                                        sendError(ApplicationConstants.ERROR_INVALID_END_TIME_VALUE,
                                                ApplicationConstants.ERROR_MESSAGE_INVALID_END_TIME_VALUE);
                                        return;
                                    }


                                    //checking legitimacy of time, startTime must not be after endTime
                                    int startTimeHour = timeArr[0];
                                    int endTimeHour = endTimeArr[0];

                                    int startTimeMinute = timeArr[1];
                                    int endTimeMinute = endTimeArr[1];

                                    // Equal start and end times pass, so "09:00"-"09:00" is kept
                                    // as a zero-length window, while "10:30"-"10:15" fails with
                                    // code 21. A window such as "22:00"-"02:00" also fails here,
                                    // because the start hour is greater than the end hour.
                                    if(startTimeHour > endTimeHour) {
                                        sendError(ApplicationConstants.ERROR_INVALID_START_TIME_VALUE,
                                                ApplicationConstants.ERROR_MESSAGE_INVALID_START_TIME_VALUE);
                                        return;
                                    }
                                    else if(startTimeHour == endTimeHour) {
                                        // Minutes are compared only when the hours are equal, so
                                        // "09:45"-"10:05" passes even though 45 is greater than 5.
                                        if(startTimeMinute > endTimeMinute) {
                                            sendError(ApplicationConstants.ERROR_INVALID_START_TIME_VALUE,
                                                    ApplicationConstants.ERROR_MESSAGE_INVALID_START_TIME_VALUE);
                                            return;
                                        }
                                    }

                                    // The values are copied only after the window check. A
                                    // rejected entry therefore returns before any time is set on
                                    // its slot.
                                    trackingScheduleArr[i].setStartTimeHour(startTimeHour);
                                    trackingScheduleArr[i].setStartTimeMinute(startTimeMinute);
                                    trackingScheduleArr[i].setEndTimeHour(endTimeHour);
                                    trackingScheduleArr[i].setEndTimeMinute(endTimeMinute);

                                }

                            }

                        }
                        else {
                            sendError(ApplicationConstants.ERROR_INVALID_TRACKING_SCHEDULE,
                                    ApplicationConstants.ERROR_MESSAGE_INVALID_TRACKING_SCHEDULE);
                            return;
                        }

                    }

                    // The schedule is set whatever the tracking rule is, so an event-only
                    // configuration still stores any schedule it supplied.
                    conf.setTrackingSchedule(trackingScheduleArr);



                    //response code actions
                    if(configurationJsonObject.has("responseCodesAction")) {

                        // A present but empty array gives code 27, and an absent key gives code 2
                        // further down. As a result, configure never passes an empty action list
                        // to saveConfiguration.
                        JSONArray responseCodeActionJsonArray = configurationJsonObject.getJSONArray("responseCodesAction");

                        // A null value or a non-array value for responseCodesAction throws inside
                        // getJSONArray, ends in the catch, and gets the invalid-JSON code.
                        if(responseCodeActionJsonArray == null || responseCodeActionJsonArray.length() == 0) {
                            sendError(ApplicationConstants.ERROR_INVALID_RESPONSE_CODES,
                                    ApplicationConstants.ERROR_MESSAGE_INVALID_RESPONSE_CODES);
                            return;
                        }

                        // The array has one slot per entry. Each slot is filled only after its key
                        // and value pass the checks below.
                        ResponseCodeAction[] responseCodeActionsArr = new ResponseCodeAction[responseCodeActionJsonArray.length()];

                        for(int i = 0; i < responseCodeActionJsonArray.length(); i++) {

                            JSONObject responseCodeActionJsonObject = responseCodeActionJsonArray.getJSONObject(i);

                            // An empty object such as {} in the action list gets the
                            // invalid-response-codes code.
                            if(responseCodeActionJsonObject == null || responseCodeActionJsonObject.length() == 0) {
                                sendError(ApplicationConstants.ERROR_INVALID_RESPONSE_CODES,
                                        ApplicationConstants.ERROR_MESSAGE_INVALID_RESPONSE_CODES);
                                return;
                            }

                            //the response code is the key, the delete flag its value
                            Iterator<String> responseCodeKeyIterator = responseCodeActionJsonObject.keys();

                            if(responseCodeKeyIterator == null) {
                                sendError(ApplicationConstants.ERROR_INVALID_RESPONSE_CODES,
                                        ApplicationConstants.ERROR_MESSAGE_INVALID_RESPONSE_CODES);
                                return;
                            }

                            // Only the first key of each entry is read. The shape is {"401":
                            // true}, where the key is the response code string and the value is
                            // the delete flag. Any non-blank key is accepted as a code.
                            if(responseCodeKeyIterator.hasNext()) {

                                String responseCode = responseCodeKeyIterator.next();
                                if(responseCode == null) {
                                    sendError(ApplicationConstants.ERROR_CODE_REQUIRED,
                                            ApplicationConstants.ERROR_MESSAGE_CODE_REQUIRED);
                                    return;
                                }
                                // A blank key such as " " gets the invalid-code code. A key with
                                // surrounding spaces such as " 401" passes and is stored with its
                                // spaces.
                                if(responseCode.trim().isEmpty()) {
                                    sendError(ApplicationConstants.ERROR_INVALID_CODE,
                                            ApplicationConstants.ERROR_MESSAGE_INVALID_CODE);
                                    return;
                                }

                                // {"401": null} is rejected here with the invalid-delete code.
                                if(responseCodeActionJsonObject.isNull(responseCode)) {
                                    sendError(ApplicationConstants.ERROR_INVALID_DELETE_VALUE,
                                            ApplicationConstants.ERROR_MESSAGE_INVALID_DELETE_VALUE);
                                    return;
                                }

                                if(!responseCodeActionJsonObject.has(responseCode)) {
                                    sendError(ApplicationConstants.ERROR_DELETE_REQUIRED,
                                            ApplicationConstants.ERROR_MESSAGE_DELETE_REQUIRED);
                                    return;
                                }

                                // The flag follows the getBoolean rules: "true" as a string is
                                // accepted, while {"401": "yes"} throws and ends in the catch.
                                boolean canDelete = responseCodeActionJsonObject.getBoolean(responseCode);

                                responseCodeActionsArr[i] = new ResponseCodeAction();
                                responseCodeActionsArr[i].setCode(responseCode);
                                responseCodeActionsArr[i].setCanDelete(canDelete);

                            }

                        }

                        // Set only after every entry has passed, so a failure on a later entry
                        // never leaves a half-filled list on conf.
                        conf.setResponseCodeActions(responseCodeActionsArr);

                    }
                    else {
                        sendError(ApplicationConstants.ERROR_RESPONSE_CODES_REQUIRED,
                                ApplicationConstants.ERROR_MESSAGE_RESPONSE_CODES_REQUIRED);
                        return;
                    }


                    //extras
                    if(configurationJsonObject.has("extras")) {

                        // Extras are optional. A present key must hold a non-empty object; JSON
                        // null and {} both get the invalid-extras code.
                        if(configurationJsonObject.isNull("extras")) {
                            sendError(ApplicationConstants.ERROR_INVALID_EXTRAS,
                                    ApplicationConstants.ERROR_MESSAGE_INVALID_EXTRAS);
                            return;
                        }

                        // A non-object value such as the string "x" makes getJSONObject throw and
                        // goes to the catch rather than getting the invalid-extras code.
                        JSONObject jsonObject = configurationJsonObject.getJSONObject("extras");

                        if(jsonObject == null || jsonObject.keys() == null || jsonObject.length() == 0) {
                            sendError(ApplicationConstants.ERROR_INVALID_EXTRAS,
                                    ApplicationConstants.ERROR_MESSAGE_INVALID_EXTRAS);
                            return;
                        }

                        // Kept as JSON text. The values inside are not checked, so any key and
                        // value pairs are accepted.
                        conf.setExtras(jsonObject.toString());

                    }


                    //headers
                    if(configurationJsonObject.has("headers")) {

                        // Headers follow the same rules as extras. Their values are not
                        // type-checked either, so {"Authorization": 5} is accepted.
                        if(configurationJsonObject.isNull("headers")) {
                            sendError(ApplicationConstants.ERROR_INVALID_HEADERS,
                                    ApplicationConstants.ERROR_MESSAGE_INVALID_HEADERS);
                            return;
                        }

                        JSONObject jsonObject = configurationJsonObject.getJSONObject("headers");

                        if(jsonObject == null || jsonObject.keys() == null || jsonObject.length() == 0) {
                            sendError(ApplicationConstants.ERROR_INVALID_HEADERS,
                                    ApplicationConstants.ERROR_MESSAGE_INVALID_HEADERS);
                            return;
                        }

                        // Stored as JSON text, the same way extras are.
                        conf.setHeaders(jsonObject.toString());

                    }

                    // Reached only when every field has passed. The configuration logged here may
                    // include headers.
                    appLogging.log(GeolocationParser.class,Level.INFO,"Parsed Configuration - " + conf);

                    // Code 37 covers every false return from saveConfiguration. Stored settings
                    // may already be partly replaced when it is sent.
                    boolean configResult = saveConfiguration(conf);
                    // The false return can come from a failed put, a missing schedule under a time
                    // rule, or an empty action list.
                    if(configResult == false) {
                        sendError(ApplicationConstants.ERROR_SAVING_CONFIGURATION,
                                ApplicationConstants.ERROR_MESSAGE_SAVING_CONFIGURATION);
                        return;
                    }

                }
                else {
                    sendError(ApplicationConstants.ERROR_INVALID_JSON,
                            ApplicationConstants.ERROR_MESSAGE_INVALID_JSON);
                    return;
                }

            } catch (JSONException e) {

                // Wrong-typed values, and null values read by getInt, getJSONArray or
                // getJSONObject without a prior isNull check, end here with code 36 and the
                // parser's message as the error text.
                appLogging.log(GeolocationParser.class,Level.ERROR,"Error while parsing configure() json");
                appLogging.log(GeolocationParser.class,e);

                sendError(ApplicationConstants.ERROR_INVALID_JSON,e.getMessage());

                return;

            }

        }
        else {//no configuration provided, clearing the settings

            // Whatever the deleted counts are, this path goes on to the success callback below.
            clearConfiguration();

        }

        //success callback
        if(this.geolocationParserListener != null) {
            // Sent with a null payload. Only the successful configure path and the clearing path
            // reach this line; every error returns earlier.
            this.geolocationParserListener.successCallback(null);
        }

    }

    /**
     * Permission is checked again after the request; if it is still not granted, code 44 is sent
     * and no fetch starts. The listener, interval and provider are set before every fetch, using
     * this parser's values from its last configure call, which are 0 when it was never configured.
     */
    public void getLocation(JSONArray parameters) {
        // This may start a permission request, but its result is not used. The check on the next
        // line decides whether a fetch happens.
        checkPermissions();

        if(ApplicationUtils.isLocationPermissionGranted(context)) {

            FetchLocation fetchLocation = FetchLocation.getInstance(context);
            // Each call gives the singleton a new CurrentLocationListener that holds this parser's
            // listener.
            fetchLocation.setLocationListener(new CurrentLocationListener(this.geolocationParserListener));
            // Uses the frequency and provider from this parser's last configure call. A configure
            // call that failed after those fields were set still changes them.
            fetchLocation.setLocationFrequencyInterval(trackingFrequency);
            fetchLocation.setLocationProviderType(locationProvider);
            // The result is not returned here. It reaches the caller only through
            // CurrentLocationListener.locationUpdate, and this method sends no success callback
            // itself.
            fetchLocation.getLocation();

            appLogging.log(GeolocationParser.class, Level.INFO, "Get location called");
        } else {
            // Sent when the permission is still missing after checkPermissions. No listener is
            // installed and no fetch starts.
            sendError(ApplicationConstants.ERROR_LOCATION_PERMISSION_NOT_GRANTED,
                    ApplicationConstants.ERROR_MESSAGE_LOCATION_PERMISSION_NOT_GRANTED);
        }
    }

    /**
     * The result is returned under the key isLocationServiceRunning. Nothing is sent when there is
     * no listener.
     */
    public void isTrackingServiceRunning() {
        appLogging.log(GeolocationParser.class, Level.INFO, "isTrackingServiceRunning called");

        // The service is queried even when there is no listener to receive the answer.
        boolean isTrackingServiceRunning = TrackingUtils.isTrackingServiceRunning(context);

        if(geolocationParserListener != null) {

            JSONObject successJsonObject = new JSONObject();
            try {
                successJsonObject.put("isLocationServiceRunning", isTrackingServiceRunning);
                geolocationParserListener.successCallback(successJsonObject);
            } catch (JSONException e) {

                appLogging.log(GeolocationParser.class, e);
                // If building the payload fails, the internal-error code is sent in place of the
                // success payload.
                sendError(ApplicationConstants.ERROR_SOME_INTERNAL_ERROR,
                        ApplicationConstants.ERROR_MESSAGE_SOME_INTERNAL_ERROR);

            }
        }
    }

    /**
     * is_explicit_stop is written false before the rules run. The start receiver alarm is
     * scheduled for the current time only when continueTracking is true, yet success is reported
     * either way.
     */
    public void startTracking() {

        // A null context skips everything, including the preference write and alarm scheduling,
        // and sends the start-tracking error code.
        if(context != null) {

            // The permission result is not checked, so tracking goes on being scheduled even when
            // location permission is missing.
            checkPermissions();

            // The current time is taken first and later used as the start receiver's alarm time.
            long alarmTimeInMillis = System.currentTimeMillis();

            appLogging.log(GeolocationParser.class, Level.INFO, "Scheduling location sync receiver - " + alarmTimeInMillis);

            SettingsSharedPreferences settingsSharedPreferences = new SettingsSharedPreferences(context);
            // putBoolean returns a count that is only logged. A failed write does not stop the
            // start or change the callback.
            int val = settingsSharedPreferences.putBoolean("is_explicit_stop", false);
            appLogging.log(GeolocationParser.class, Level.INFO, "Start tracking value inserted - " + val);

            //scheduling alarms
            TrackingRules rules = new TrackingRules(context);
            // scheduleAlarms runs before continueTracking is asked and does not depend on its
            // answer.
            rules.scheduleAlarms();
            if(rules.continueTracking()) {
                // Scheduled only when the rules allow tracking right now. Otherwise only the
                // alarms set above remain.
                TrackingUtils.scheduleTrackingStartReceiverAlarm(context, alarmTimeInMillis);
            }


            //success callback
            if (this.geolocationParserListener != null) {
                this.geolocationParserListener.successCallback(null);
            }
        } else {
            sendError(ApplicationConstants.ERROR_CODE_START_TRACKING,
                    ApplicationConstants.ERROR_MESSAGE_START_TRACKING);
        }

    }

    /**
     * This writes only the is_explicit_stop flag; no alarm or service is touched in this method.
     */
    public void stopTracking() {

        // With a null context nothing is written and the stop-tracking error code is sent.
        if(context != null) {
            SettingsSharedPreferences settingsSharedPreferences = new SettingsSharedPreferences(context);
            // As in startTracking, the returned count is only logged and success is reported
            // whatever its value.
            int val = settingsSharedPreferences.putBoolean("is_explicit_stop", true);
            appLogging.log(GeolocationParser.class, Level.INFO, "Stop tracking value inserted - " + val);

            //success callback
            if (this.geolocationParserListener != null) {
                this.geolocationParserListener.successCallback(null);
            }
        } else {
            sendError(ApplicationConstants.ERROR_CODE_STOP_TRACKING,
                    ApplicationConstants.ERROR_MESSAGE_STOP_TRACKING);
        }

    }

    public void triggerSync() {
        appLogging.log(GeolocationParser.class, Level.INFO, "Trigger sync called");

        // Without internet the sync is not scheduled at all, and the internet-unavailable code is
        // sent.
        if(!ApplicationUtils.isInternetAvailable(context)) {
            sendError(ApplicationConstants.ERROR_INTERNET_UNAVAILABLE,
                    ApplicationConstants.ERROR_MESSAGE_INTERNET_UNAVAILABLE);
            return;
        }

        // Schedules RequestSyncReceiver for the current time. Success means only that the alarm
        // was set, not that a sync has finished.
        ApplicationUtils.scheduleReceiverAlarm(context, RequestSyncReceiver.class, System.currentTimeMillis());
        if(geolocationParserListener != null) {
            geolocationParserListener.successCallback(null);
        }
    }

    /**
     * Reschedules only when the service is not running and the rules allow tracking. Success is
     * reported in every case.
     */
    public void triggerTracking() {
        appLogging.log(GeolocationParser.class, Level.INFO, "triggerTracking called");

        // When the service is already running nothing is rescheduled, but success is still
        // reported below.
        if(!TrackingUtils.isTrackingServiceRunning(context)) {
            TrackingRules rules = new TrackingRules(context);
            if(rules.continueTracking()) {
                appLogging.log(GeolocationParser.class, Level.INFO, "Rescheduling service");
                // Reschedules only when the rules allow tracking. Otherwise this call changes
                // nothing.
                rules.reschedule();
            }

        }

        //success callback
        if(geolocationParserListener != null) {
            geolocationParserListener.successCallback(null);
        }
    }

    /**
     * Delivers one fetched location, converted to JSON, to the listener captured when getLocation
     * was called. sendError goes through the outer parser's listener, which is the same object
     * because that field is assigned only in the constructor.
     */
    private class CurrentLocationListener implements LocationListener {
        /**
         * Holds the listener passed in when getLocation created this object. Errors, however, go
         * through the outer parser's sendError.
         */
        private GeolocationParserListener geolocationParserListener;

        CurrentLocationListener(GeolocationParserListener geolocationParserListener) {
            this.geolocationParserListener = geolocationParserListener;
        }

        @Override
        public void locationUpdate(Location location) {

            // With a null listener the update is dropped completely, including a null location, so
            // no error is sent either.
            if(this.geolocationParserListener != null) {

                if (location != null) {
                    // A new LocationRequest is built for each update and used only to turn the
                    // Location into JSON.
                    LocationRequest locationRequest = new LocationRequest(context);
                    JSONObject locationJSONObject = locationRequest.getLocationJsonObject(location);

                    appLogging.log(GeolocationParser.class, Level.INFO, "location json object - " + locationJSONObject);

                    // When the conversion yields null, neither a success callback nor an error
                    // callback is sent.
                    if (locationJSONObject != null) {
                        this.geolocationParserListener.successCallback(locationJSONObject);
                    }
                } else {
                    // A null location is reported with the location-not-found code through the
                    // outer parser's sendError.
                    sendError(ApplicationConstants.ERROR_LOCATION_NOT_FOUND,
                            ApplicationConstants.ERROR_MESSAGE_LOCATION_NOT_FOUND);
                }
            }
        }
    }

}
