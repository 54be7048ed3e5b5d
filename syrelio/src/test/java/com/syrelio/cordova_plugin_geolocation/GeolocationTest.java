/*
 * Exercises the Geolocation plugin end to end through CordovaHost. configure stores settings, a
 * weekly schedule and response rules; tracking records fixes, a validation service marks them, and
 * a sync posts them to the StubServer. setUp clears FetchLocation's static singleton before
 * building a new host and StubServer, since each test is a new app, and tearDown stops the server.
 * Time moves only through passTime, which fires due alarms and creates, starts and stops services,
 * so tracking, validation and sync all happen inside passTime and move. Tests that track call
 * configure first.
 */
package com.syrelio.cordova_plugin_geolocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;

import com.syrelio.cordova_plugin_geolocation.business_logic.TrackingRules;
import com.syrelio.cordova_plugin_geolocation.business_logic.location_fetching.FetchLocation;
import com.syrelio.cordova_plugin_geolocation.database.AppContentProvider;
import com.syrelio.cordova_plugin_geolocation.database.location.LocationDatabaseOperation;
import com.syrelio.cordova_plugin_geolocation.database.location.LocationTable;
import com.syrelio.cordova_plugin_geolocation.database.request_queue.RequestQueueDatabaseOperation;
import com.syrelio.cordova_plugin_geolocation.database.settings.SettingsSharedPreferences;
import com.syrelio.cordova_plugin_geolocation.database.tracking_schedule.TrackingScheduleDatabaseOperation;
import com.syrelio.cordova_plugin_geolocation.model.GeoLocation;
import com.syrelio.cordova_plugin_geolocation.receiver.RequestSyncReceiver;
import com.syrelio.cordova_plugin_geolocation.receiver.TrackingStartCheckReceiver;
import com.syrelio.cordova_plugin_geolocation.receiver.TrackingStopReceiver;
import com.syrelio.cordova_plugin_geolocation.service.LocationValidationService;
import com.syrelio.cordova_plugin_geolocation.service.TrackingService;
import com.syrelio.host.CordovaHost;
import com.syrelio.host.Device;
import com.syrelio.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class GeolocationTest {

    /**
     * A schedule of seven entries, days 1 to 7, each from 00:00 to 23:59, so tracking is allowed
     * at almost any hour. Day 1, for example, becomes
     * {"1":{"startTime":"00:00","endTime":"23:59"}}.
     */
    private static final String ALL_WEEK;

    static {
        StringBuilder days = new StringBuilder();
        for (int day = 1; day <= 7; day++) {
            // A comma goes before every entry after the first, which keeps the array valid JSON.
            days.append(day > 1 ? "," : "").append("{\"").append(day).append("\":{\"startTime\":\"00:00\",\"endTime\":\"23:59\"}}");
        }
        ALL_WEEK = "[" + days + "]";
    }

    private CordovaHost host;
    private StubServer stub;

    @Before
    public void setUp() throws Exception {
        // Each test is a new app; FetchLocation's singleton would still hold the last test's.
        Field singleton = FetchLocation.class.getDeclaredField("fetchLocation");
        // The field is private and static, so it is opened by reflection and set with a null
        // instance.
        singleton.setAccessible(true);
        singleton.set(null, null);
        host = new CordovaHost();
        stub = new StubServer(0);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    private String exec(String action, String args) {
        return host.resultOf(host.exec("Geolocation", action, args));
    }

    private void configure() {
        // trackingFrequency 60000 is the lowest value the error test accepts, and 180000 applies
        // on low battery. responseCodesAction pairs each reply code with a boolean.
        assertEquals("OK \"OK\"", exec("configure", "[{\"url\":\"" + stub.url() + "/locations\",\"trackingFrequency\":60000,"
                + "\"trackingFrequencyForLowBattery\":180000,"
                + "\"syncRetryTime\":600000,\"trackingSchedule\":" + ALL_WEEK + ",\"notificationTitle\":\"Tracking\","
                + "\"responseCodesAction\":[{\"200\":true},{\"409\":true},{\"400\":false}]}]"));
    }

    /** Lets minutes pass while the device moves and its GPS gives a fix every 20 seconds. */
    private void move(int minutes) {
        // Three fixes a minute, each 0.001 degrees of latitude further than the last, with 20
        // simulated seconds after each; move(4) gives 12 fixes over 240 seconds.
        for (int i = 0; i < minutes * 3; i++) {
            Device.fix("gps", 12.97 + i * 0.001, 77.59, 10);
            host.passTime(20000);
        }
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) host.application.getSystemService(Context.ALARM_SERVICE));
    }

    /** Whether an alarm is set for target, leaving out the schedule's own alarms (with an action). */
    private boolean alarmFor(Class<?> target) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Schedule alarms carry an action such as start_<day>, so only alarms without an
            // action are matched, by the target's class name.
            if (intent.getAction() == null && intent.getComponent().getClassName().equals(target.getName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void configureStoresSettingsScheduleAndRulesAndEmptyArgumentsClearThem() {
        configure();
        // The url is kept in SharedPreferences, and the schedule is kept as seven rows, one for
        // each day.
        assertEquals(stub.url() + "/locations", new SettingsSharedPreferences(host.application).getString("url", null));
        assertEquals(7, new TrackingScheduleDatabaseOperation(host.application).getAllTrackingSchedules().size());

        // configure with no arguments clears everything: the url reads null, and the schedule
        // query gives null rather than an empty list.
        assertEquals("OK \"OK\"", exec("configure", "[]"));
        assertNull(new SettingsSharedPreferences(host.application).getString("url", null));
        assertNull(new TrackingScheduleDatabaseOperation(host.application).getAllTrackingSchedules());
    }

    @Test
    public void badArgumentsGiveTheNumberedErrors() {
        // Each case adds one field to the last, so the next missing or bad field fails: first
        // trackingFrequency is absent, then it is under 60000, then the schedule uses day 9.
        assertEquals("ERROR {\"code\":8,\"message\":\"trackingFrequency missing.\"}",
                exec("configure", "[{\"url\":\"" + stub.url() + "\"}]"));
        assertEquals("ERROR {\"code\":32,\"message\":\"trackingFrequency is too low. It should not be less than 60000.\"}",
                exec("configure", "[{\"url\":\"" + stub.url() + "\",\"trackingFrequency\":1000}]"));
        assertEquals("ERROR {\"code\":20,\"message\":\"Invalid day value. It must be between 1-7 inclusive.\"}",
                exec("configure", "[{\"url\":\"" + stub.url() + "\",\"trackingFrequency\":60000,\"notificationTitle\":\"T\","
                        + "\"trackingSchedule\":[{\"9\":{\"startTime\":\"00:00\",\"endTime\":\"23:59\"}}]}]"));
    }

    @Test
    public void getLocationAnswersWithTheFixOrTheNumberedErrors() {
        // getLocation waits for a fix, so the fix is given after exec, and the answer is read
        // after two seconds have passed.
        String id = host.exec("Geolocation", "getLocation", "[]");
        Device.fix("gps", 12.9716, 77.5946, 12);
        host.passTime(2000);
        String answer = host.resultOf(id);
        assertTrue(answer, answer.startsWith("OK {\"coords\":{\"latitude\":12.9716,\"longitude\":77.5946,\"accuracy\":12"));

        // With both location permissions denied, the call answers code 44 without waiting.
        shadowOf(host.application).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        assertTrue(exec("getLocation", "[]").startsWith("ERROR {\"code\":44,"));
    }

    @Test
    public void trackingRecordsValidatesAndSyncsFixesUntilStopped() throws Exception {
        configure();
        assertEquals("OK \"OK\"", exec("startTracking", "[]"));
        move(4);
        assertEquals("OK {\"isLocationServiceRunning\":true}", exec("isLocationServiceRunning", "[]"));
        // Four minutes at a 60000 ms frequency allow about four fixes; at least three must reach
        // the server, and the first must carry validity 3.
        assertTrue(stub.keptLocations.size() >= 3);
        assertEquals(3, stub.keptLocations.get(0).getInt("validity"));
        // After the replies, nothing is left queued to send.
        assertEquals(0, new RequestQueueDatabaseOperation(host.application).getRequests(50, true).size());

        assertEquals("OK \"OK\"", exec("stopTracking", "[]"));
        // Two more minutes of fixes after stopping must not start the service again.
        move(2);
        assertEquals("OK {\"isLocationServiceRunning\":false}", exec("isLocationServiceRunning", "[]"));
        assertFalse(alarmFor(TrackingService.class));

        // the stop receiver (the schedule's end, or the stop path) cancels the restart alarms
        host.application.sendBroadcast(new Intent(host.application, TrackingStopReceiver.class));
        // settle runs the broadcast without letting time pass, so no alarm fires in between.
        host.settle();
        assertFalse(alarmFor(TrackingStartCheckReceiver.class));
    }

    @Test
    public void bothTimeRulesTrackInsideTheScheduleAndAStopOutsideItSetsTheNextStart() {
        configure();
        // The rule value is written straight into preferences, bypassing configure; under the
        // all-week schedule, continueTracking must then be true.
        new SettingsSharedPreferences(host.application).putInt("trackingRule", 3);
        assertTrue(new TrackingRules(host.application).continueTracking());

        // only tomorrow is a working day: the service, started today, stops and sets tomorrow's start
        int tomorrow = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 7 + 1;
        // The new schedule holds only tomorrow, 09:00 to 18:00, so right now lies outside it.
        assertEquals("OK \"OK\"", exec("configure", "[{\"url\":\"" + stub.url() + "/locations\",\"trackingFrequency\":60000,"
                + "\"notificationTitle\":\"T\",\"responseCodesAction\":[{\"200\":true}],\"trackingSchedule\":[{\"" + tomorrow + "\":{\"startTime\":\"09:00\",\"endTime\":\"18:00\"}}]}]"));
        // The service is started directly, not through startTracking, to see what it does by
        // itself outside the schedule.
        host.application.startService(new Intent(host.application, TrackingService.class));
        host.passTime(10000);
        assertFalse(host.isRunning(TrackingService.class));
        boolean startSet = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            // The start alarm for a day is the one whose action is start_ followed by that day's
            // number.
            startSet |= ("start_" + tomorrow).equals(shadowOf(alarm.operation).getSavedIntent().getAction());
        }
        assertTrue(startSet);
    }

    @Test
    public void validationTakesFiveLocationsARunAndSetsTheNextRun() {
        // Seven stored fixes one minute apart, the oldest seven minutes ago, each using its time
        // as its location id.
        for (int i = 0; i < 7; i++) {
            GeoLocation location = new GeoLocation("gps");
            location.setLatitude(12.97 + i * 0.001);
            location.setLongitude(77.59);
            location.setAccuracy(10);
            location.setTime(System.currentTimeMillis() - (7 - i) * 60000L);
            location.setLocationId(String.valueOf(location.getTime()));
            LocationDatabaseOperation.getInstance().addLocation(host.application, location);
        }
        host.application.startService(new Intent(host.application, LocationValidationService.class));
        host.passTime(5000);
        Cursor left = host.application.getContentResolver().query(AppContentProvider.LOCATION_URI, null,
                LocationTable.COLUMN_LOCATION_VALIDITY + "=?", new String[]{"0"}, null);
        // One validation run takes five locations, so two of the seven keep validity 0; the run
        // also sets an alarm for the next run.
        assertEquals(2, left.getCount());
        left.close();
        assertTrue(alarmFor(LocationValidationService.class));
    }

    @Test
    public void triggerSyncSchedulesTheSyncNowOrReportsOffline() {
        // Even without configure, triggerSync answers OK and sets the sync receiver's alarm.
        assertEquals("OK \"OK\"", exec("triggerSync", "[]"));
        assertTrue(alarmFor(RequestSyncReceiver.class));
        // With no active network, triggerSync answers code 39 instead of setting the alarm.
        shadowOf((ConnectivityManager) host.application.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("ERROR {\"code\":39,\"message\":\"Internet is not available.\"}", exec("triggerSync", "[]"));
    }

    @Test
    public void triggerLocationServiceStartsTrackingWhenTheScheduleAllows() {
        configure();
        assertEquals("OK \"OK\"", exec("triggerLocationService", "[]"));
        // The test waits 62 seconds, a little over the 60000 ms trackingFrequency, before checking
        // that the service runs.
        host.passTime(62000);
        assertTrue(host.isRunning(TrackingService.class));
    }

    @Test
    public void lowBatteryMakesTrackingSlower() {
        configure();
        // At battery 20 the 180000 ms frequency should apply, so six minutes give about two fixes;
        // the range 1 to 3 allows for timing.
        Device.battery(20);
        exec("startTracking", "[]");
        move(6);
        int slow = stub.keptLocations.size();
        assertTrue("fixes recorded: " + slow, slow >= 1 && slow <= 3);
    }

    @Test
    public void lowBatteryStopsTrackingAndBootStartsItAgain() {
        configure();
        exec("startTracking", "[]");
        host.passTime(2000);
        assertTrue(host.isRunning(TrackingService.class));
        Device.battery(5);
        // At battery 5 the service must stop within one simulated second.
        host.passTime(1000);
        assertFalse(host.isRunning(TrackingService.class));

        Device.battery(80);
        // After battery is back to 80, a shutdown and then a boot broadcast must start tracking
        // again without another startTracking.
        host.application.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        host.application.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        host.passTime(2000);
        assertTrue(host.isRunning(TrackingService.class));
    }
}
