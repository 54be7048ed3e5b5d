package com.syrelio.cordova_plugin_geolocation.database.tracking_schedule;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.syrelio.cordova_plugin_geolocation.database.AppContentProvider;
import com.syrelio.cordova_plugin_geolocation.model.TrackingSchedule;
import com.syrelio.logging.AppLogging;

import java.util.ArrayList;

/**
 * Reads and writes tracking schedule rows through the content resolver at
 * AppContentProvider.TRACKING_SCHEDULE_URI rather than opening the database directly.
 */
public class TrackingScheduleDatabaseOperation {
    private AppLogging appLogging = AppLogging.getInstance();

    private Context context;

    /**
     * Constructor for TrackingScheduleDatabaseOperation.
     * @param context context used to reach the content resolver.
     */
    public TrackingScheduleDatabaseOperation(Context context) {
        this.context = context;
    }

    /**
     * Delete all rows from the tracking schedule table.
     * @return returns total no. of rows deleted, or -1 if there is no context.
     */
    public int clearData() {
        if(context != null) {
            return context.getContentResolver().delete(AppContentProvider.TRACKING_SCHEDULE_URI, null, null);
        }
        return -1;
    }

    /**
     * Fetch all the rows from the table.
     * @return return the tracking schedules present in Database.
     */
    public synchronized ArrayList<TrackingSchedule> getAllTrackingSchedules() {
        // No selection or sort order is given, so rows come back in whatever order the provider
        // returns them. The result is null, not an empty list, when the table is empty.
        Cursor cursor = context.getContentResolver().query(AppContentProvider.TRACKING_SCHEDULE_URI,
                null, null, null, null);
        return populateTrackingSchedules(cursor);
    }

    /**
     * Fetch the tracking schedule of the given day.
     * @param day the day of the week.
     * @return return the first matching tracking schedule, or NULL if there is none.
     */
    public TrackingSchedule getTrackingSchedule(int day) {
        Cursor cursor = context.getContentResolver().query(AppContentProvider.TRACKING_SCHEDULE_URI,
                null, TrackingScheduleTable.COLUMN_DAY + "=?", new String[]{String.valueOf(day)}, null);
        ArrayList<TrackingSchedule> schedules = populateTrackingSchedules(cursor);
        // If several rows share the same day, only the first one returned by the provider is used.
        // Null covers both a null cursor and a day with no rows.
        return schedules != null && schedules.size() > 0 ? schedules.get(0) : null;
    }

    /**
     * Insert the array of values in tracking schedule table.
     * @param values array containing instance of values to be entered.
     * @return returns total no. of entries entered, or -1 if there is no context.
     */
    public int insertValues(ContentValues[] values){
        if(context != null){
            return context.getContentResolver().bulkInsert(AppContentProvider.TRACKING_SCHEDULE_URI, values);
        }
        return -1;
    }

    /**
     * Utility function to convert a cursor object to a list of TrackingSchedule objects.
     * The cursor is closed afterwards.
     * @param cursor Cursor object to form the TrackingSchedule objects.
     * @return returns the resultant schedules or NULL if cursor is NULL or has no rows.
     */
    public ArrayList<TrackingSchedule> populateTrackingSchedules(Cursor cursor) {
        if(cursor != null) {
            try{
                // An empty cursor yields null rather than an empty list, so callers must
                // null-check the result.
                if(cursor.getCount() > 0) {
                    ArrayList<TrackingSchedule> schedules = new ArrayList<>();
                    if (cursor.moveToFirst()) {
                        do {
                            TrackingSchedule schedule = new TrackingSchedule();
                            // Column indexes are looked up by name, so this does not depend on the
                            // order of columns in the table.
                            schedule.setDay(cursor.getInt(cursor.getColumnIndex(TrackingScheduleTable.COLUMN_DAY)));
                            schedule.setStartTimeHour(cursor.getInt(cursor.getColumnIndex(TrackingScheduleTable.COLUMN_START_TIME_HOUR)));
                            schedule.setStartTimeMinute(cursor.getInt(cursor.getColumnIndex(TrackingScheduleTable.COLUMN_START_TIME_MINUTE)));
                            schedule.setEndTimeHour(cursor.getInt(cursor.getColumnIndex(TrackingScheduleTable.COLUMN_END_TIME_HOUR)));
                            schedule.setEndTimeMinute(cursor.getInt(cursor.getColumnIndex(TrackingScheduleTable.COLUMN_END_TIME_MINUTE)));
                            schedules.add(schedule);
                        } while (cursor.moveToNext());
                        // Returning from inside the try still runs the finally block, so the
                        // cursor is closed after every row has been read.
                        return schedules;
                    }
                }
            } finally {
                // The cursor is closed on every path, including when getInt throws partway through
                // the rows.
                cursor.close();
            }
        }
        return null;
    }
}
