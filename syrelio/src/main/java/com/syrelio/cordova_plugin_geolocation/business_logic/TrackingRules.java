/*
 * Decides whether background location tracking may continue and schedules the alarms that start,
 * stop and recheck it. Rules read today's row from the tracking schedule database, keyed by
 * Calendar.DAY_OF_WEEK, and thresholds from SettingsSharedPreferences, which the constructor
 * creates once from the context. continueTracking combines the schedule, explicit-stop and battery
 * checks, and calls reschedule when only the battery check fails. scheduleAlarms and
 * cancelScheduledAlarms share the "start_"/"end_" plus day-number identifiers, so cancelling days
 * 1 to 7 covers every identifier scheduleAlarms builds for a weekday.
 */
package com.syrelio.cordova_plugin_geolocation.business_logic;

import android.content.Context;

import com.syrelio.cordova_plugin_geolocation.database.settings.SettingsSharedPreferences;
import com.syrelio.cordova_plugin_geolocation.database.tracking_schedule.TrackingScheduleDatabaseOperation;
import com.syrelio.cordova_plugin_geolocation.model.TrackingSchedule;
import com.syrelio.cordova_plugin_geolocation.utils.DateTimeUtility;
import com.syrelio.cordova_plugin_geolocation.utils.TrackingUtils;
import com.syrelio.logging.AppLogging;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.log4j.Level;

public class TrackingRules {

    /**
     * Values stored under "trackingRule"; when none is stored, 3 is used, and continueTracking
     * applies the schedule checks for 1 and 3.
     */
    public static final int RULE_LOCATION_TRACKING_BY_TIME = 1;
    public static final int RULE_LOCATION_TRACKING_CUSTOM = 2;
    public static final int RULE_LOCATION_TRACKING_BY_TIME_AND_CUSTOM = 3;

    /**
     * Prefixes joined with the day number, e.g. "start_2" and "end_2" for Monday (Calendar.MONDAY
     * is 2), to name one start and one stop alarm per weekday.
     */
    public static final String START_ALARM_IDENTIFIER = "start_";
    public static final String END_ALARM_IDENTIFIER = "end_";

    /**
     * Default battery percentages when no thresholds are stored: at or below 10 tracking stops,
     * and above 10 up to 30 the low-battery interval applies.
     */
    public static final int BATTERY_LEVEL_LOW = 10;
    public static final int BATTERY_LEVEL_MEDIUM = 30;

    /**
     * -1 marks an unknown reading; the battery checks skip it, treating the level as acceptable.
     */
    public static final int BATTERY_CHARGING_STATUS_NOT_AVAILABLE = -1;
    public static final int BATTERY_LEVEL_NOT_AVAILABLE = -1;

    /**
     * Delays in milliseconds; in reschedule and after a device restart the running check is set
     * 120000 ms after the start alarm.
     */
    public static final long SERVICE_RESTART_CHECK_SCHEDULE = 120000L; // 2 minutes
    public static final long SERVICE_RESTART_SCHEDULE_AFTER_LOW_BATTERY = 600000L; // 10 minutes
    public static final long SERVICE_RESTART_SCHEDULE_AFTER_FORCE_STOP = 60000L; // 1 minute

    private static final int TOTAL_DAYS_IN_WEEK = 7;

    public static final String OFFLINE_MODE_DISABLED = "D";
    public static final String OFFLINE_MODE_LOW_BATTERY = "L";
    public static final String OFFLINE_MODE_EXPLICIT_STOP = "ES";
    public static final String OFFLINE_MODE_SHUT_DOWN = "P";
    public static final String OFFLINE_MODE_FORCE_STOP = "F";
    public static final String OFFLINE_MODE_SCHEDULE_STOP = "S";

    protected AppLogging appLogging = AppLogging.getInstance();
    protected Context context;
    protected SettingsSharedPreferences settingsSharedPreferences;

    /**
     * Fails fast with a NullPointerException on a null context, since every rule reads the
     * database or preferences through it.
     */
    public TrackingRules(Context context) throws NullPointerException {

        if (context == null) {
            throw new NullPointerException("Context required.");
        } else {
            this.context = context;
            settingsSharedPreferences = new SettingsSharedPreferences(this.context);
        }
    }

    /**
     * Returns true only when today has a schedule row and a moment 5 seconds from now lies
     * strictly between that day's start and end. Times are built as unpadded "hour:minute"
     * strings, e.g. 9 and 5 give "9:5", and converted with DateTimeUtility.getTimeInMillis.
     */
    public boolean checkForOfficeTimings() {

        Calendar calendar = Calendar.getInstance();
        int currentDay = calendar.get(Calendar.DAY_OF_WEEK);

        TrackingScheduleDatabaseOperation trackingScheduleDatabaseOperation = new TrackingScheduleDatabaseOperation(context);
        TrackingSchedule trackingSchedule = trackingScheduleDatabaseOperation.getTrackingSchedule(currentDay);

        boolean canTrack = false;

        if (trackingSchedule != null) {

            try {

                long startTimeInMillis = DateTimeUtility.getTimeInMillis(trackingSchedule.getStartTimeHour() + ":" + trackingSchedule.getStartTimeMinute());
                long endTimeInMillis = DateTimeUtility.getTimeInMillis(trackingSchedule.getEndTimeHour() + ":" + trackingSchedule.getEndTimeMinute());

                // The 5-second lead makes tracking count as started up to 5 seconds before the
                // start time and as over within the last 5 seconds before the end; e.g. with end
                // 18:00, a check at 17:59:56 returns false.
                long currentTimeInMillis = System.currentTimeMillis() + 5000L;

                appLogging.log(TrackingRules.class, Level.INFO, "Current Time : " + (currentTimeInMillis) + "::Start Time:" + startTimeInMillis + "::End Time:" + endTimeInMillis);

                if (currentTimeInMillis > startTimeInMillis && currentTimeInMillis < endTimeInMillis) {
                    appLogging.log(TrackingRules.class, Level.INFO, " current time between start and end time continue the service");
                    canTrack = true;
                } else {
                    appLogging.log(TrackingRules.class, Level.INFO, " current time not between start and end time stopping the service");
                }

            } catch (NumberFormatException e) {
                // A NumberFormatException while converting the times is only logged, so the method
                // returns false.
                appLogging.log(TrackingRules.class, e);
            }
        }

        return canTrack;
    }

    /**
     * True when today has a schedule and its end time is at or before now; unlike
     * checkForOfficeTimings there is no 5-second lead, and a day without a row returns false.
     */
    public boolean isNowOfficeEndTime() {

        Calendar calendar = Calendar.getInstance();
        int currentDay = calendar.get(Calendar.DAY_OF_WEEK);

        TrackingScheduleDatabaseOperation trackingScheduleDatabaseOperation = new TrackingScheduleDatabaseOperation(context);
        TrackingSchedule trackingSchedule = trackingScheduleDatabaseOperation.getTrackingSchedule(currentDay);

        boolean isNowOfficeEndTime = false;

        if (trackingSchedule != null) {

            long currentTimeInMillis = System.currentTimeMillis();
            long endTimeInMillis = DateTimeUtility.getTimeInMillis(trackingSchedule.getEndTimeHour() + ":" + trackingSchedule.getEndTimeMinute());

            if (endTimeInMillis <= currentTimeInMillis) {
                isNowOfficeEndTime = true;
            }
        }

        return isNowOfficeEndTime;
    }

    /**
     * A day counts as non-working exactly when the database has no schedule row for today's
     * Calendar.DAY_OF_WEEK.
     */
    public boolean isNonWorkingDay() {

        Calendar calendar = Calendar.getInstance();
        int currentDay = calendar.get(Calendar.DAY_OF_WEEK);

        TrackingScheduleDatabaseOperation trackingScheduleDatabaseOperation = new TrackingScheduleDatabaseOperation(context);
        TrackingSchedule trackingSchedule = trackingScheduleDatabaseOperation.getTrackingSchedule(currentDay);

        return trackingSchedule == null;
    }

    public boolean isExplicitStop() {

        boolean explicitStop = false;

        if (settingsSharedPreferences != null) {
            // Defaults to false when the "is_explicit_stop" flag was never stored.
            explicitStop = settingsSharedPreferences.getBoolean("is_explicit_stop", false);
        }

        return explicitStop;
    }

    /**
     * Returns true only when every check passes; when the time checks pass but the battery is low,
     * the caller gets false after reschedule has set the restart alarms.
     */
    public boolean continueTracking() {

        if (settingsSharedPreferences != null) {

            int trackingRule = settingsSharedPreferences.getInt("trackingRule", RULE_LOCATION_TRACKING_BY_TIME_AND_CUSTOM);

            // Rules 1 and 3 track inside the schedule; rule 2 always falls through to false.
            // Battery is checked last, so a reschedule happens only when the time conditions pass.
            if ((trackingRule == RULE_LOCATION_TRACKING_BY_TIME || trackingRule == RULE_LOCATION_TRACKING_BY_TIME_AND_CUSTOM) && checkForOfficeTimings() && !isNonWorkingDay() && !isExplicitStop()) {

                if (isBatteryStatusValid()) {

                    return true;
                } else {

                    reschedule();
                }
            }
        }

        return false;
    }

    /**
     * Sets the next start alarm one minute from now, or 600000 ms from now when the battery is at
     * or below its stop threshold, plus a running check 2 minutes after that; e.g. with a low
     * battery at time T the start alarm is T+600000 and the check T+720000.
     */
    public void reschedule() {

        long scheduleTime = System.currentTimeMillis() + 60000L;

        // Battery validity is read again here, so the delay is chosen the same way whichever
        // caller invokes reschedule.
        boolean isBatteryStatusValid = isBatteryStatusValid();

        if (!isBatteryStatusValid) {
            scheduleTime = System.currentTimeMillis() + getTrackingRestartTimeAfterLowBatteryStop();
        }

        appLogging.log(TrackingRules.class, Level.INFO, "Rescheduling tracking service - " + scheduleTime);

        TrackingUtils.scheduleTrackingStartReceiverAlarm(context, scheduleTime);
        TrackingUtils.scheduleTrackingServiceRunningCheckReceiverAlarm(context, scheduleTime + SERVICE_RESTART_CHECK_SCHEDULE);
    }

    public void trackingActionAfterDeviceRestart() {

        // Start alarm 100 ms from now and running check 120100 ms from now.
        long scheduleTime = System.currentTimeMillis() + 100;

        appLogging.log(TrackingRules.class, Level.INFO, "Restart time after device boot - " + scheduleTime);

        TrackingUtils.scheduleTrackingStartReceiverAlarm(context, scheduleTime);
        TrackingUtils.scheduleTrackingServiceRunningCheckReceiverAlarm(context, SERVICE_RESTART_CHECK_SCHEDULE + scheduleTime);
    }

    /**
     * Always the fixed 10-minute constant; no stored setting is read.
     */
    public long getTrackingRestartTimeAfterLowBatteryStop() {

        long trackingRestartTimeAfterLowBatteryStop = SERVICE_RESTART_SCHEDULE_AFTER_LOW_BATTERY;

        appLogging.log(TrackingRules.class, Level.INFO, "Tracking restart time after low battery stop return value - " + trackingRestartTimeAfterLowBatteryStop);

        return trackingRestartTimeAfterLowBatteryStop;
    }

    /**
     * Same preference read as in continueTracking; 3 is returned when nothing is stored.
     */
    public int getTrackingRule() {

        int trackingRule = RULE_LOCATION_TRACKING_BY_TIME_AND_CUSTOM;

        if (settingsSharedPreferences != null) {
            trackingRule = settingsSharedPreferences.getInt("trackingRule", RULE_LOCATION_TRACKING_BY_TIME_AND_CUSTOM);
        }

        return trackingRule;
    }

    /**
     * Reads the last stored level from "battery_level"; -1 when none is stored.
     */
    public int getBatteryLevel() {

        int batteryLevel = BATTERY_LEVEL_NOT_AVAILABLE;

        if (settingsSharedPreferences != null) {
            batteryLevel = settingsSharedPreferences.getInt("battery_level", BATTERY_LEVEL_NOT_AVAILABLE);
        }

        appLogging.log(TrackingRules.class, Level.INFO, "Battery level return value - " + batteryLevel);

        return batteryLevel;
    }

    public int getMediumBatteryLevelToChangeTrackingInterval() {

        int batteryLevelToChangeTrackingInterval = BATTERY_LEVEL_MEDIUM;

        if (settingsSharedPreferences != null) {
            batteryLevelToChangeTrackingInterval = settingsSharedPreferences.getInt("batteryLevelToIncreaseTrackingFrequency", BATTERY_LEVEL_MEDIUM);
        }

        appLogging.log(TrackingRules.class, Level.INFO, "Medium battery level return value - " + batteryLevelToChangeTrackingInterval);

        return batteryLevelToChangeTrackingInterval;
    }

    /**
     * False only when the stored level is known and at or below the stop threshold; e.g. with the
     * default threshold 10, a level of 10 gives false while 11 and -1 give true.
     */
    public boolean isBatteryStatusValid() {

        if (settingsSharedPreferences != null) {

            int batteryLevelToStopTracking = settingsSharedPreferences.getInt("batteryLevelToStopLocationTracking", BATTERY_LEVEL_LOW);
            int currentBatteryLevel = getBatteryLevel();

            appLogging.log(TrackingRules.class, Level.INFO, "Is battery level valid - " + currentBatteryLevel + " batteryPercentToStopTracking - " + batteryLevelToStopTracking);

            if (currentBatteryLevel <= batteryLevelToStopTracking && currentBatteryLevel != BATTERY_LEVEL_NOT_AVAILABLE) {
                return false;
            }
        }

        return true;
    }

    /**
     * True only for a known level strictly above the stop threshold and at most the interval
     * threshold; with defaults 10 and 30, level 25 gives true while 10, 31 and -1 give false.
     */
    public boolean canSetLowBatteryTrackingInterval(int currentBatteryLevel) {

        appLogging.log(TrackingRules.class, Level.INFO, "Can set low battery tracking interval for battery level - " + currentBatteryLevel);

        if (settingsSharedPreferences != null) {

            int batteryLevelToChangeTrackingInterval = settingsSharedPreferences.getInt("batteryLevelToIncreaseTrackingFrequency", BATTERY_LEVEL_MEDIUM);
            int batteryLevelToStopTracking = settingsSharedPreferences.getInt("batteryLevelToStopLocationTracking", BATTERY_LEVEL_LOW);

            appLogging.log(TrackingRules.class, Level.INFO, "Can set low battery tracking interval with batteryPercentToChangeTrackingInterval - " + batteryLevelToChangeTrackingInterval + " and batteryPercentToStopTracking - " + batteryLevelToStopTracking);

            if (currentBatteryLevel != BATTERY_LEVEL_NOT_AVAILABLE) {

                if (currentBatteryLevel > batteryLevelToStopTracking && currentBatteryLevel <= batteryLevelToChangeTrackingInterval) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Same test applied to the last stored battery level.
     */
    public boolean canSetLowBatteryTrackingInterval() {

        int currentBatteryLevel = getBatteryLevel();

        return canSetLowBatteryTrackingInterval(currentBatteryLevel);
    }

    /**
     * Cancels the start and stop alarms for days 1 to 7, the Calendar.DAY_OF_WEEK range, using the
     * same identifiers scheduleAlarms builds.
     */
    public void cancelScheduledAlarms() {

        for (int dayIndex = 1; dayIndex <= TOTAL_DAYS_IN_WEEK; dayIndex++) {

            String startAlarmIdentifier = START_ALARM_IDENTIFIER + dayIndex;
            String endAlarmIdentifier = END_ALARM_IDENTIFIER + dayIndex;

            appLogging.log(TrackingRules.class, Level.INFO, "Cancelling alarms with - StartAlarmIdentifier : " + startAlarmIdentifier + " :: EndAlarmIdentifier : " + endAlarmIdentifier);

            TrackingUtils.cancelTrackingStartReceiverAlarm(context, startAlarmIdentifier);
            TrackingUtils.cancelTrackingStopReceiverAlarm(context, endAlarmIdentifier);
        }
    }

    /**
     * For each stored schedule, sets a start and a stop alarm on that weekday, named by the day
     * number; a null list schedules nothing.
     */
    public void scheduleAlarms() {

        TrackingScheduleDatabaseOperation trackingScheduleDatabaseOperation = new TrackingScheduleDatabaseOperation(context);

        ArrayList<TrackingSchedule> trackingScheduleArrayList = trackingScheduleDatabaseOperation.getAllTrackingSchedules();

        if (trackingScheduleArrayList != null) {

            Calendar calendar = Calendar.getInstance();

            int currentDay = calendar.get(Calendar.DAY_OF_WEEK);
            // Reference time for deciding whether a schedule's window is already over this week.
            long currentTimeAlarm = calendar.getTimeInMillis();

            appLogging.log(TrackingRules.class, Level.INFO, "Current day - " + currentDay);

            for (TrackingSchedule trackingSchedule : trackingScheduleArrayList) {

                int day = trackingSchedule.getDay();
                int startHour = trackingSchedule.getStartTimeHour();
                int startMinute = trackingSchedule.getStartTimeMinute();
                int endHour = trackingSchedule.getEndTimeHour();
                int endMinute = trackingSchedule.getEndTimeMinute();

                Calendar startTimeCalendar = Calendar.getInstance();
                // Seconds and milliseconds are cleared so the alarm time falls on the whole
                // minute; DAY_OF_WEEK is set within the current week, so the date can lie before
                // today.
                startTimeCalendar.set(Calendar.SECOND, 0);
                startTimeCalendar.set(Calendar.MILLISECOND, 0);
                startTimeCalendar.set(Calendar.DAY_OF_WEEK, day);
                startTimeCalendar.set(Calendar.HOUR_OF_DAY, startHour);
                startTimeCalendar.set(Calendar.MINUTE, startMinute);

                Calendar endTimeCalendar = Calendar.getInstance();
                endTimeCalendar.set(Calendar.SECOND, 0);
                endTimeCalendar.set(Calendar.MILLISECOND, 0);
                endTimeCalendar.set(Calendar.DAY_OF_WEEK, day);
                endTimeCalendar.set(Calendar.HOUR_OF_DAY, endHour);
                endTimeCalendar.set(Calendar.MINUTE, endMinute);

                long startTimeAlarm = startTimeCalendar.getTimeInMillis();
                long endTimeAlarm = endTimeCalendar.getTimeInMillis();

                // A window whose end has passed moves both alarms one week ahead; e.g. on
                // Wednesday a Monday 09:00-18:00 row is scheduled for next Monday. A window that
                // ends later keeps its start time, which may already be past.
                if (endTimeAlarm < currentTimeAlarm) {

                    startTimeCalendar.add(Calendar.DAY_OF_WEEK, 7);
                    endTimeCalendar.add(Calendar.DAY_OF_WEEK, 7);

                    startTimeAlarm = startTimeCalendar.getTimeInMillis();
                    endTimeAlarm = endTimeCalendar.getTimeInMillis();
                }

                // Identifiers depend only on the day, so two rows for the same day produce the
                // same alarm names.
                String startAlarmIdentifier = START_ALARM_IDENTIFIER + day;
                String endAlarmIdentifier = END_ALARM_IDENTIFIER + day;

                appLogging.log(TrackingRules.class, Level.INFO, "Scheduling alarms with - StartTimeAlarm : " + startTimeAlarm + " :: EndTimeAlarm : " + endTimeAlarm + " :: StartAlarmIdentifier : " + startAlarmIdentifier + " :: EndAlarmIdentifier : " + endAlarmIdentifier);

                TrackingUtils.scheduleTrackingStartReceiverAlarm(context, startTimeAlarm, startAlarmIdentifier);
                TrackingUtils.scheduleTrackingStopReceiverAlarm(context, endTimeAlarm, endAlarmIdentifier);
            }
        }
    }
}
