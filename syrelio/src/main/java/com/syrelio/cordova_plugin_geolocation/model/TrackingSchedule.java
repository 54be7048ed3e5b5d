/*
 * Holds one day's tracking window as the day number plus separate hour and minute ints for its
 * start and end. Nothing checks the values, so each field holds whatever a caller sets.
 */
package com.syrelio.cordova_plugin_geolocation.model;

/**
 * The tracking window of one day of the week (1-7): tracking runs from the start time to the end
 * time of that day.
 */
public class TrackingSchedule {

    private int day;
    private int startTimeHour;
    private int startTimeMinute;
    private int endTimeHour;
    private int endTimeMinute;

    /**
     * Leaves every field 0, so day is 0, outside 1-7, until setDay is called.
     */
    public TrackingSchedule() {
    }

    /**
     * For example, (2, 9, 0, 17, 30) is a window from 9:00 to 17:30 on day 2.
     */
    public TrackingSchedule(int day, int startTimeHour, int startTimeMinute, int endTimeHour, int endTimeMinute) {
        this.day = day;
        this.startTimeHour = startTimeHour;
        this.startTimeMinute = startTimeMinute;
        this.endTimeHour = endTimeHour;
        this.endTimeMinute = endTimeMinute;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getStartTimeHour() {
        return startTimeHour;
    }

    public void setStartTimeHour(int startTimeHour) {
        this.startTimeHour = startTimeHour;
    }

    public int getStartTimeMinute() {
        return startTimeMinute;
    }

    public void setStartTimeMinute(int startTimeMinute) {
        this.startTimeMinute = startTimeMinute;
    }

    public int getEndTimeHour() {
        return endTimeHour;
    }

    public void setEndTimeHour(int endTimeHour) {
        this.endTimeHour = endTimeHour;
    }

    public int getEndTimeMinute() {
        return endTimeMinute;
    }

    public void setEndTimeMinute(int endTimeMinute) {
        this.endTimeMinute = endTimeMinute;
    }
}
