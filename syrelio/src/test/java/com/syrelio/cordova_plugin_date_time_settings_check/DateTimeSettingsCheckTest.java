/*
 * Runs the DateTimeSettingsCheck plugin through a new CordovaHost for each test. It checks that
 * the plugin reports the Global AUTO_TIME and AUTO_TIME_ZONE settings as {"value":bool}, and that
 * it opens the system date settings screen or reports an error when that screen can't open.
 */
package com.syrelio.cordova_plugin_date_time_settings_check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import com.syrelio.host.CordovaHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateTimeSettingsCheckTest {

    private CordovaHost host;

    @Before
    public void setUp() throws Exception {
        host = new CordovaHost();
    }

    @Test
    public void isDateTimeAutoReadsAutoTime() {
        // Writing 1 and then 0 shows that the setting is read again on each call.
        Settings.Global.putInt(host.application.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        assertEquals("OK {\"value\":true}", host.resultOf(host.exec("DateTimeSettingsCheck", "isDateTimeAuto", "[]")));
        Settings.Global.putInt(host.application.getContentResolver(), Settings.Global.AUTO_TIME, 0);
        assertEquals("OK {\"value\":false}", host.resultOf(host.exec("DateTimeSettingsCheck", "isDateTimeAuto", "[]")));
    }

    @Test
    public void isTimeZoneAutoReadsAutoTimeZone() {
        // AUTO_TIME is set to 0, so a true answer can only come from AUTO_TIME_ZONE.
        Settings.Global.putInt(host.application.getContentResolver(), Settings.Global.AUTO_TIME, 0);
        Settings.Global.putInt(host.application.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 1);
        assertEquals("OK {\"value\":true}", host.resultOf(host.exec("DateTimeSettingsCheck", "isTimeZoneAuto", "[]")));
    }

    @Test
    public void displayDateTimeSettingsStartsTheDateSettingsScreen() {
        String id = host.exec("DateTimeSettingsCheck", "displayDateTimeSettings", "[]");
        Intent started = shadowOf(host.application).getNextStartedActivity();
        assertEquals(Settings.ACTION_DATE_SETTINGS, started.getAction());
        // Opening the screen sends no result at all, so resultsOf is used; resultOf would fail on
        // zero results.
        assertTrue(host.resultsOf(id).isEmpty());
    }

    @Test
    public void displayDateTimeSettingsReportsWhenNothingHandlesIt() {
        // With checkActivities on, Robolectric refuses intents that no activity resolves, so
        // starting the screen fails and the plugin must answer with an error.
        shadowOf(host.application).checkActivities(true);
        String id = host.exec("DateTimeSettingsCheck", "displayDateTimeSettings", "[]");
        assertTrue(host.resultOf(id).startsWith("ERROR"));
    }
}
