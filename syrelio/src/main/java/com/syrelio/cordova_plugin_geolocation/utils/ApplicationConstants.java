/*
 * Gathers the fixed values the geolocation plugin shares: JSON and result field names, request
 * parameter names, default configuration values including a seven-day default tracking schedule,
 * validation bounds, numbered error codes with their message texts, and the integer values of the
 * sync orders and tracking rules. All members are public static final fields, and none is computed
 * from another. The constants still depend on each other by value: messages quote key strings and
 * limit numbers as literal text, and each default has to fall inside its bound. Editing one value
 * therefore means checking the related ones by hand.
 */
package com.syrelio.cordova_plugin_geolocation.utils;

import com.syrelio.cordova_plugin_geolocation.model.TrackingSchedule;

/**
 * Contains constants used in application
 */
public class ApplicationConstants {

    // TAGS
    public static final String TAG_CODE = "code";
    public static final String TAG_MESSAGE = "message";
    /**
     * The TAG_ names are lowercase single words, while most KEY_ values are camelCase field names
     * that the error texts quote.
     */
    public static final String TAG_RESPONSE = "response";

    // KEYS
    public static final String KEY_AUTO_SYNC = "autoSync";
    /**
     * ERROR_MESSAGE_INVALID_ANALYSE_LOCATIONS_VALUE quotes this string, so a rename has to be made
     * in that text too.
     */
    public static final String KEY_ANALYSE_LOCATIONS = "analyseLocations";
    /**
     * This key is snake_case, like the other status and flag keys. Unlike the camelCase keys, no
     * error message in this class quotes it.
     */
    public static final String KEY_BATTERY_CHARGING_STATUS = "battery_charging_status";
    public static final String KEY_BATTERY_LEVEL = "battery_level";
    /**
     * Messages 171 and 180 quote this value.
     */
    public static final String KEY_BATTERY_LEVEL_TO_INCREASE_TRACKING_FREQUENCY = "batteryLevelToIncreaseTrackingFrequency";
    /**
     * The value differs from the constant's name. Messages 170 and 179 quote the value, so keep
     * them in step if it changes.
     */
    public static final String KEY_BATTERY_LEVEL_TO_STOP_TRACKING = "batteryLevelToStopLocationTracking";
    /**
     * This holds the same string as TAG_CODE.
     */
    public static final String KEY_CODE = "code";
    /**
     * The matching default is named DEFAULT_COMPUTE_REFERENCE_POINTS, not ..._LOCATIONS. Message
     * 18 quotes this string.
     */
    public static final String KEY_COMPUTE_REFERENCE_LOCATIONS = "computeReferenceLocations";
    /**
     * Messages 5 and 20 quote this key as a trackingSchedule field, with an allowed range of 1 to
     * 7.
     */
    public static final String KEY_DAY = "day";
    /**
     * Messages 4 and 29 treat this as a field of each responseCodesAction entry.
     */
    public static final String KEY_DELETE = "delete";
    /**
     * No default, limit or error message in this class refers to this key.
     */
    public static final String KEY_DISCARD_FUSED_LOCATION_PROVIDER = "discard_fused_location_provider";
    /**
     * Messages 7 and 22 quote this trackingSchedule field, which has to be later than startTime.
     */
    public static final String KEY_END_TIME = "endTime";
    public static final String KEY_EXTRAS = "extras";
    public static final String KEY_FOREGROUND_SERVICE = "foregroundService";
    /**
     * The constant name is used as it stands. No default or error message here refers to it.
     */
    public static final String KEY_FREQUNCY_INTERVAL = "frequencyInterval";
    /**
     * Error 43 and its message cover a bad value under this key.
     */
    public static final String KEY_HEADERS = "headers";
    /**
     * This key and the two below are snake_case flags with no default or error message in this
     * class.
     */
    public static final String KEY_IS_DEVICE_SHUTDOWN = "is_device_shutdown";
    public static final String KEY_IS_EXPLICIT_STOP = "is_explicit_stop";
    public static final String KEY_IS_OFFLINE_HIT_REQUIRED = "is_offline_hit_required";
    public static final String KEY_LOCATION_PROVIDER = "locationProvider";
    /**
     * The default is 15 and the cap is MAX_BATCH_SIZE_LIMIT (50). Errors 24 and 33 refer to it.
     */
    public static final String KEY_MAX_BATCH_SIZE = "maxBatchSize";
    /**
     * Code 47 reports this key as missing. DEFAULT_NOTIFICATION_TEXT is a separate value and not a
     * default for this key.
     */
    public static final String KEY_NOTIFICATION_TITLE = "notificationTitle";
    /**
     * Errors 2 and 27 cover this key as a whole, while 3, 4, 28 and 29 cover the code and delete
     * fields inside it.
     */
    public static final String KEY_RESPONSE_CODES_ACTION = "responseCodesAction";
    public static final String KEY_SERVICE_RESTART_TIME = "service_restart_time";
    /**
     * Messages 6 and 21 quote this trackingSchedule field, which has to be earlier than endTime.
     */
    public static final String KEY_START_TIME = "startTime";
    /**
     * Valid values are SYNC_ORDER_ASCENDING (1) and SYNC_ORDER_DESCENDING (2), and the default is
     * 2. Error 14 covers other values.
     */
    public static final String KEY_SYNC_ORDER = "syncOrder";
    /**
     * The default is 3600000 ms and the floor is MIN_RETRY_TIME. Errors 10 and 31 cover it.
     */
    public static final String KEY_SYNC_RETRY_TIME = "syncRetryTime";
    /**
     * The default is 300000 ms and the floor is MIN_TRACKING_FREQUENCY (60000). Errors 8, 11 and
     * 32 cover it.
     */
    public static final String KEY_TRACKING_FREQUENCY = "trackingFrequency";
    /**
     * The default is 900000 ms. Code 23 applies when this is below trackingFrequency.
     */
    public static final String KEY_TRACKING_FREQUENCY_FOR_LOW_BATTERY = "trackingFrequencyForLowBattery";
    public static final String KEY_TRACKING_RESTART_TIME_AFTER_LOW_BATTERY = "tracking_restart_time_after_low_battery";
    /**
     * Values 1, 2 and 3 map to the TRACKING_RULE_ constants, and the default is 1. Error 15 covers
     * other values.
     */
    public static final String KEY_TRACKING_RULE = "trackingRule";
    /**
     * Each entry carries day, startTime and endTime. A missing field gives codes 5 to 7 and a bad
     * value gives 20 to 22.
     */
    public static final String KEY_TRACKING_SCHEDULE = "trackingSchedule";
    /**
     * Code 1 covers a missing url and code 9 an invalid one.
     */
    public static final String KEY_URL = "url";
    /**
     * The default is true, and error 16 covers a bad value.
     */
    public static final String KEY_VALIDATE_LOCATIONS = "validateLocations";

    // PARAM
    public static final String PARAM_BREQ = "breq";
    public static final String PARAM_REQUEST = "request";
    /**
     * PARAM_ values are separate names from the KEY_ configuration fields.
     */
    public static final String PARAM_RNO = "rno";

    // LISTENER RESULT KEYS
    public static final String IS_LOCATION_SERVICE_RUNNING = "isLocationServiceRunning";

    // DEFAULT VALUES
    public static final TrackingSchedule[] DEFAULT_TRACKING_SCHEDULE =
            new TrackingSchedule[]{
                    new TrackingSchedule(1, 0, 1, 23, 59),
                    new TrackingSchedule(2, 0, 1, 23, 59),
                    new TrackingSchedule(3, 0, 1, 23, 59),
                    new TrackingSchedule(4, 0, 1, 23, 59),
                    new TrackingSchedule(5, 0, 1, 23, 59),
                    new TrackingSchedule(6, 0, 1, 23, 59),
                    new TrackingSchedule(7, 0, 1, 23, 59)
            };
    /**
     * The seven DEFAULT_TRACKING_SCHEDULE entries above repeat these four values for days 1 to 7,
     * i.e. 00:01 to 23:59. If these change, change the array as well.
     */
    public static final int DEFAULT_TRACKING_SCHEDULE_START_HOUR = 0;
    public static final int DEFAULT_TRACKING_SCHEDULE_START_MIN = 1;
    public static final int DEFAULT_TRACKING_SCHEDULE_END_HOUR = 23;
    /**
     * As minutes since midnight, the default window runs from 0*60+1 = 1 to 23*60+59 = 1439.
     */
    public static final int DEFAULT_TRACKING_SCHEDULE_END_MIN = 59;
    public static final boolean DEFAULT_AUTO_SYNC = true;
    public static final boolean DEFAULT_ANALYSE_LOCATIONS = true;
    public static final boolean DEFAULT_VALIDATE_LOCATIONS = true;
    /**
     * This default belongs to KEY_COMPUTE_REFERENCE_LOCATIONS, although its name ends in POINTS.
     */
    public static final boolean DEFAULT_COMPUTE_REFERENCE_POINTS = true;
    /**
     * Value is in milliseconds: 60 * 60 * 1000 = 3600000. A supplied syncRetryTime below
     * MIN_RETRY_TIME (600000) maps to ERROR_RETRY_TIME_TOO_FREQUENT.
     */
    public static final long DEFAULT_SYNC_RETRY_TIME = 3600000; // 1 hr
    /**
     * Value is in milliseconds: 5 * 60 * 1000 = 300000. This is above MIN_TRACKING_FREQUENCY
     * (60000), so the default passes the minimum check.
     */
    public static final int DEFAULT_TRACKING_FREQUENCY = 300000; // 5 min
    /**
     * Value is in milliseconds: 15 * 60 * 1000 = 900000. The low battery frequency may not be less
     * than trackingFrequency (message 23), and 900000 >= 300000 keeps the two defaults consistent.
     */
    public static final int DEFAULT_TRACKING_FREQUENCY_FOR_LOW_BATTERY = 900000; // 15 min
    /**
     * This stays within MAX_BATTERY_LEVEL_TO_STOP_TRACKING_LIMIT (30). It is also below the
     * default level to increase frequency (30).
     */
    public static final int DEFAULT_BATTERY_LEVEL_TO_STOP_TRACKING = 10; // 10 %
    /**
     * This is the default for KEY_FOREGROUND_SERVICE. Error 46 covers non-boolean input.
     */
    public static final boolean DEFAULT_FOREGROUND_SERVICE = false;
    /**
     * No key in this class is paired with this text.
     */
    public static final String DEFAULT_NOTIFICATION_TEXT = "Application is running";
    /**
     * 1 equals TRACKING_RULE_TIME.
     */
    public static final int DEFAULT_TRACKING_RULE = 1;
    /**
     * 2 equals SYNC_ORDER_DESCENDING.
     */
    public static final int DEFAULT_SYNC_ORDER = 2;
    /**
     * This stays within MAX_BATCH_SIZE_LIMIT (50).
     */
    public static final int DEFAULT_MAX_BATCH_SIZE = 15;
    /**
     * This stays within MAX_BATTERY_LEVEL_TO_INCREASE_TRACKING_FREQUENCY_LIMIT (50).
     */
    public static final int DEFAULT_BATTERY_LEVEL_TO_INCREASE_TRACKING_FREQUENCY = 30; // 30 %
    /**
     * The text of ERROR_MESSAGE_TRACKING_FREQUENCY_TOO_FREQUENT spells out 60000. Change both
     * together.
     */
    public static final long MIN_TRACKING_FREQUENCY = 60000L; // 1 min
    /**
     * The text of ERROR_MESSAGE_RETRY_TIME_TOO_FREQUENT spells out 600000. Change both together.
     */
    public static final long MIN_RETRY_TIME = 600000L; // 10 min
    /**
     * ERROR_MESSAGE_MAX_BATCH_SIZE_LIMIT_EXCEEDS repeats 50 as literal text.
     */
    public static final int MAX_BATCH_SIZE_LIMIT = 50;
    /**
     * ERROR_MESSAGE_MAX_BATTERY_LEVEL_TO_STOP_TRACKING_LIMIT_EXCEEDS repeats 30 as literal text.
     */
    public static final int MAX_BATTERY_LEVEL_TO_STOP_TRACKING_LIMIT = 30;
    /**
     * ERROR_MESSAGE_MAX_BATTERY_LEVEL_TO_INCREASE_TRACKING_FREQUENCY_LIMIT_EXCEEDS repeats 50 as
     * literal text.
     */
    public static final int MAX_BATTERY_LEVEL_TO_INCREASE_TRACKING_FREQUENCY_LIMIT = 50;

    // ERROR CODES
    public static final int ERROR_URL_REQUIRED = 1;
    /**
     * Codes run from 1 to 47 with no gaps or repeats. Each code pairs by name with an
     * ERROR_MESSAGE_ constant below, so a new code needs a unique value and a matching message.
     */
    public static final int ERROR_RESPONSE_CODES_REQUIRED = 2;

    /**
     * Codes 3 and 4 concern fields inside each responseCodesAction entry.
     */
    public static final int ERROR_CODE_REQUIRED = 3;
    public static final int ERROR_DELETE_REQUIRED = 4;
    public static final int ERROR_DAY_REQUIRED = 5;
    /**
     * Codes 5 to 7 are the trackingSchedule field checks, and codes 20 to 22 are their value
     * checks.
     */
    public static final int ERROR_START_TIME_REQUIRED = 6;
    public static final int ERROR_END_TIME_REQUIRED = 7;
    public static final int ERROR_TRACKING_FREQUENCY_REQUIRED = 8;
    public static final int ERROR_INVALID_URL = 9;
    public static final int ERROR_INVALID_RETRY_TIME = 10;
    public static final int ERROR_INVALID_TRACKING_FREQUENCY = 11;
    public static final int ERROR_INVALID_TRACKING_FREQUENCY_FOR_LOW_BATTERY = 12;
    public static final int ERROR_INVALID_AUTO_SYNC_VALUE = 13;
    public static final int ERROR_INVALID_SYNC_ORDER_VALUE = 14;
    public static final int ERROR_INVALID_TRACKING_RULE_VALUE = 15;
    public static final int ERROR_INVALID_VALIDATE_LOCATIONS_VALUE = 16;
    public static final int ERROR_INVALID_ANALYSE_LOCATIONS_VALUE = 17;
    public static final int ERROR_INVALID_COMPUTE_REFERENCE_LOCATIONS_VALUE = 18;
    public static final int ERROR_INVALID_TRACKING_SCHEDULE = 19;
    public static final int ERROR_INVALID_DAY_VALUE = 20;
    public static final int ERROR_INVALID_START_TIME_VALUE = 21;
    public static final int ERROR_INVALID_END_TIME_VALUE = 22;
    /**
     * Equal values pass this check. For example, 300000 and 300000 are accepted, while a low
     * battery value of 240000 against 300000 fails.
     */
    public static final int ERROR_TRACKING_FREQUENCY_FOR_LOW_BATTERY_LESS_THAN_TRACKING_FREQUENCY = 23;
    public static final int ERROR_INVALID_MAX_BATCH_SIZE = 24;
    public static final int ERROR_INVALID_BATTERY_LEVEL_TO_STOP_TRACKING = 25;
    public static final int ERROR_INVALID_BATTERY_LEVEL_TO_INCREASE_TRACKING_FREQUENCY = 26;
    public static final int ERROR_INVALID_RESPONSE_CODES = 27;
    public static final int ERROR_INVALID_CODE = 28;
    public static final int ERROR_INVALID_DELETE_VALUE = 29;
    public static final int ERROR_INVALID_EXTRAS = 30;
    /**
     * Codes 31 to 35 each pair with one MIN_ or MAX_ bound above.
     */
    public static final int ERROR_RETRY_TIME_TOO_FREQUENT = 31;
    public static final int ERROR_TRACKING_FREQUENCY_TOO_FREQUENT = 32;
    public static final int ERROR_MAX_BATCH_SIZE_LIMIT_EXCEEDS = 33;
    public static final int ERROR_MAX_BATTERY_LEVEL_TO_STOP_TRACKING_LIMIT_EXCEEDS = 34;
    public static final int ERROR_MAX_BATTERY_LEVEL_TO_INCREASE_TRACKING_FREQUENCY_LIMIT_EXCEEDS = 35;
    /**
     * Codes 36 onward report runtime or parsing failures rather than a single configuration field.
     */
    public static final int ERROR_INVALID_JSON = 36;
    public static final int ERROR_SAVING_CONFIGURATION = 37;
    public static final int ERROR_TRIGGER_SYNC_FAILED = 38;
    public static final int ERROR_INTERNET_UNAVAILABLE = 39;
    public static final int ERROR_LOCATION_NOT_FOUND = 40;
    /**
     * These two codes have an extra CODE_ in their names. Their messages are
     * ERROR_MESSAGE_START_TRACKING and ERROR_MESSAGE_STOP_TRACKING.
     */
    public static final int ERROR_CODE_START_TRACKING = 41;
    public static final int ERROR_CODE_STOP_TRACKING = 42;
    public static final int ERROR_INVALID_HEADERS = 43;
    /**
     * This pairs with ERROR_MESSAGE_LOCATION_PERMISSION_NOT_GRANTED, which asks the user to grant
     * permission and retry.
     */
    public static final int ERROR_LOCATION_PERMISSION_NOT_GRANTED = 44;
    public static final int ERROR_SOME_INTERNAL_ERROR = 45;
    public static final int ERROR_INVALID_FOREGROUND_SERVICE_VALUE = 46;
    public static final int ERROR_NOTIFICATION_TITLE_REQUIRED = 47;

    // ERROR MESSAGES
    public static final String ERROR_MESSAGE_URL_REQUIRED = "url missing.";
    /**
     * Messages 2 to 4 name responseCodesAction, so a rename of that key needs all three edited.
     */
    public static final String ERROR_MESSAGE_RESPONSE_CODES_REQUIRED = "responseCodesAction missing.";
    public static final String ERROR_MESSAGE_CODE_REQUIRED = "code missing in responseCodesAction.";
    public static final String ERROR_MESSAGE_DELETE_REQUIRED = "delete missing in responseCodesAction.";
    /**
     * Messages 5 to 7 quote the trackingSchedule key and its field names literally.
     */
    public static final String ERROR_MESSAGE_DAY_REQUIRED = "day missing in trackingSchedule.";
    public static final String ERROR_MESSAGE_START_TIME_REQUIRED = "startTime missing in trackingSchedule.";
    public static final String ERROR_MESSAGE_END_TIME_REQUIRED = "endTime missing in trackingSchedule.";
    public static final String ERROR_MESSAGE_TRACKING_FREQUENCY_REQUIRED = "trackingFrequency missing.";
    public static final String ERROR_MESSAGE_INVALID_URL = "Invalid url.";
    public static final String ERROR_MESSAGE_INVALID_RETRY_TIME = "Invalid syncRetryTime.";
    public static final String ERROR_MESSAGE_INVALID_TRACKING_FREQUENCY = "Invalid trackingFrequency.";
    public static final String ERROR_MESSAGE_INVALID_TRACKING_FREQUENCY_FOR_LOW_BATTERY = "trackingFrequencyForLowBattery missing.";
    public static final String ERROR_MESSAGE_INVALID_AUTO_SYNC_VALUE = "Invalid autoSync value.";
    /**
     * The numbers quoted here must stay equal to SYNC_ORDER_ASCENDING and SYNC_ORDER_DESCENDING.
     */
    public static final String ERROR_MESSAGE_INVALID_SYNC_ORDER_VALUE = "Invalid syncOrder value. It should either be 1 for ascending or 2 for descending.";
    /**
     * The numbers quoted here must stay equal to the three TRACKING_RULE_ constants.
     */
    public static final String ERROR_MESSAGE_INVALID_TRACKING_RULE_VALUE = "Invalid trackingRule value. It should either be 1 for time based tracking or 2 for event based tracking or 3 for time based & event based both.";
    public static final String ERROR_MESSAGE_INVALID_VALIDATE_LOCATIONS_VALUE = "Invalid validateLocations value.";
    public static final String ERROR_MESSAGE_INVALID_ANALYSE_LOCATIONS_VALUE = "Invalid analyseLocations value.";
    public static final String ERROR_MESSAGE_INVALID_COMPUTE_REFERENCE_LOCATIONS_VALUE = "Invalid computeReferenceLocations value.";
    /**
     * Messages 19 to 22 all cover trackingSchedule content.
     */
    public static final String ERROR_MESSAGE_INVALID_TRACKING_SCHEDULE = "Invalid trackingSchedule.";
    /**
     * The range is inclusive: 1 to 7. This is the same range the default schedule covers.
     */
    public static final String ERROR_MESSAGE_INVALID_DAY_VALUE = "Invalid day value. It must be between 1-7 inclusive.";
    /**
     * The rule is strict: startTime equal to endTime is rejected by this wording.
     */
    public static final String ERROR_MESSAGE_INVALID_START_TIME_VALUE = "Invalid startTime value. It must be in 24 hour format & must be less than endTime value.";
    /**
     * Both this text and message 21 require a strict order: endTime has to be greater than
     * startTime.
     */
    public static final String ERROR_MESSAGE_INVALID_END_TIME_VALUE = "Invalid endTime value. It must be in 24 hour format & must be greater than startTime value.";
    /**
     * The wording allows equality, matching code 23's rule that only a smaller value is rejected.
     */
    public static final String ERROR_MESSAGE_TRACKING_FREQUENCY_FOR_LOW_BATTERY_LESS_THAN_TRACKING_FREQUENCY = "trackingFrequencyForLowBattery can't be less than trackingFrequency.";
    public static final String ERROR_MESSAGE_INVALID_MAX_BATCH_SIZE = "Invalid maxBatchSize.";
    public static final String ERROR_MESSAGE_INVALID_BATTERY_LEVEL_TO_STOP_TRACKING = "Invalid batteryLevelToStopLocationTracking.";
    public static final String ERROR_MESSAGE_INVALID_BATTERY_LEVEL_TO_INCREASE_TRACKING_FREQUENCY = "Invalid batteryLevelToIncreaseTrackingFrequency.";
    public static final String ERROR_MESSAGE_INVALID_RESPONSE_CODES = "Invalid responseCodesAction.";
    public static final String ERROR_MESSAGE_INVALID_CODE = "Invalid code value.";
    public static final String ERROR_MESSAGE_INVALID_DELETE_VALUE = "Invalid delete value.";
    public static final String ERROR_MESSAGE_INVALID_EXTRAS = "Invalid extras.";
    /**
     * By this wording exactly 600000 is allowed, while 599999 is not.
     */
    public static final String ERROR_MESSAGE_RETRY_TIME_TOO_FREQUENT = "syncRetryTime frequency is too low. It should not be less than 600000.";
    public static final String ERROR_MESSAGE_TRACKING_FREQUENCY_TOO_FREQUENT = "trackingFrequency is too low. It should not be less than 60000.";
    /**
     * By this wording 50 is accepted and 51 exceeds the limit.
     */
    public static final String ERROR_MESSAGE_MAX_BATCH_SIZE_LIMIT_EXCEEDS = "maxBatchSize value exceeds limit of 50.";
    /**
     * The limit quoted here, 30, equals DEFAULT_BATTERY_LEVEL_TO_INCREASE_TRACKING_FREQUENCY, but
     * the two are independent constants.
     */
    public static final String ERROR_MESSAGE_MAX_BATTERY_LEVEL_TO_STOP_TRACKING_LIMIT_EXCEEDS = "batteryLevelToStopLocationTracking value exceeds limit of 30.";
    public static final String ERROR_MESSAGE_MAX_BATTERY_LEVEL_TO_INCREASE_TRACKING_FREQUENCY_LIMIT_EXCEEDS = "batteryLevelToIncreaseTrackingFrequency value exceeds limit of 50.";
    public static final String ERROR_MESSAGE_INVALID_JSON = "Invalid JSON.";
    public static final String ERROR_MESSAGE_SAVING_CONFIGURATION = "Some internal error occurred while configuring.";
    public static final String ERROR_MESSAGE_TRIGGER_SYNC_FAILED = "Some internal error occurred while starting location syncing.";
    public static final String ERROR_MESSAGE_INTERNET_UNAVAILABLE = "Internet is not available.";
    public static final String ERROR_MESSAGE_LOCATION_NOT_FOUND = "Sorry, unable to find location.";
    /**
     * This text and the next end with a space, unlike the other messages.
     */
    public static final String ERROR_MESSAGE_START_TRACKING = "Some internal error occurred while starting location tracking. ";
    public static final String ERROR_MESSAGE_STOP_TRACKING = "Some internal error occurred while stopping location tracking. ";
    public static final String ERROR_MESSAGE_INVALID_HEADERS = "Invalid headers.";
    public static final String ERROR_MESSAGE_LOCATION_PERMISSION_NOT_GRANTED = "Location permission not granted. Please provide location permission and try again.";
    /**
     * This pairs with code 45, the generic internal error.
     */
    public static final String ERROR_MESSAGE_SOME_INTERNAL_ERROR = "Some internal error occurred. Please try again.";
    public static final String ERROR_MESSAGE_INVALID_FOREGROUND_SERVICE_VALUE = "Invalid foregroundService value.";
    public static final String ERROR_MESSAGE_NOTIFICATION_TITLE_REQUIRED = "notificationTitle missing.";

    // SYNC ORDERS & TRACKING RULES
    public static final int SYNC_ORDER_ASCENDING = 1;
    /**
     * The values quoted in ERROR_MESSAGE_INVALID_SYNC_ORDER_VALUE must be edited alongside these.
     */
    public static final int SYNC_ORDER_DESCENDING = 2;
    /**
     * The values quoted in ERROR_MESSAGE_INVALID_TRACKING_RULE_VALUE must be edited alongside
     * these.
     */
    public static final int TRACKING_RULE_TIME = 1;
    /**
     * Rule 1 is time based, 2 event based, and 3 both, as message 15 states.
     */
    public static final int TRACKING_RULE_EVENT = 2;
    /**
     * This is the only value that selects time and event tracking together.
     */
    public static final int TRACKING_RULE_TIME_AND_EVENT = 3;

}
