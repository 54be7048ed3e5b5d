/*
 * Exercises the location library under Robolectric. A CordovaHost supplies the application and
 * advances time, Device feeds fixes, cells, access points and phone numbers, and a StubServer
 * answers location queries and keeps the locations posted to it. Each test creates providers by
 * code through LocationProviderFactory or builds a component, collects what arrives with a
 * listener, then advances host time and checks counts and coordinates. A new host and stub are
 * made before each test, and the stub is stopped after it; the fixes list and the timeOuts counter
 * are shared by every component that uses componentListener.
 */
package com.syrelio.application_location_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.syrelio.application_location_manager.fused_location_components.components.LocationComponent;
import com.syrelio.application_location_manager.fused_location_components.components.LocationComponentNew;
import com.syrelio.application_location_manager.fused_location_components.listener.LocationComponentListener;
import com.syrelio.application_location_manager.ui.TestActivity;
import com.syrelio.application_location_manager.utils.ApplicationConstants;
import com.syrelio.application_location_manager.utils.CentralLocationFinder;
import com.syrelio.application_location_manager.utils.LocationFinder;
import com.syrelio.application_location_manager.utils.LocationProviderFactory;
import com.syrelio.application_location_manager.utils.base.LocationAsServiceListener;
import com.syrelio.application_location_manager.utils.base.LocationProviders;
import com.syrelio.host.CordovaHost;
import com.syrelio.host.Device;
import com.syrelio.logging.AppLogging;
import com.syrelio.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationLibraryTest {

    private CordovaHost host;
    private StubServer stub;
    /**
     * Filled by componentListener from both lastLocation and onLocationChanged, so a test can't
     * tell which path delivered a fix; tests clear it before each new component.
     */
    private final List<Location> fixes = new ArrayList<>();
    /**
     * Counts onTimeOut calls across all components in a test and is never reset, so the assertions
     * check running totals.
     */
    private int timeOuts;

    /** A listener that adds what it gets to a list. */
    private static LocationListener into(List<Location> list) {
        return new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                list.add(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
    }

    private final LocationComponentListener componentListener = new LocationComponentListener() {
        @Override
        public void lastLocation(Location location) {
            fixes.add(location);
        }

        @Override
        public void onLocationChanged(Location location) {
            fixes.add(location);
        }

        @Override
        public void onTimeOut() {
            timeOuts++;
        }
    };

    @Before
    public void setUp() throws Exception {
        host = new CordovaHost();
        stub = new StubServer(StubServer.LOCATION_PORT);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /** A single update from provider code, after the device's input, within its timeout. */
    private Location single(int code, Runnable input) {
        // The 25 one-second steps outlast the 20 s timeout, so a provider that finds nothing still
        // has time to report its null; the loop stops at the first report, and the check for
        // exactly one catches a second report in the same step.
        LocationProviders provider = new LocationProviderFactory(host.application).getLocationProvider(code);
        provider.setLocationTimeOut(20000);
        List<Location> got = new ArrayList<>();
        provider.setLocationListener(into(got));
        input.run();
        for (int i = 0; i < 25 && got.isEmpty(); i++) {
            host.passTime(1000);
        }
        assertEquals(1, got.size());
        return got.get(0);
    }

    @Test
    public void eachProviderCodeGivesALocationFromItsInput() {
        // Codes 0 and 2 answer from a GPS fix and code 1 from a network fix; the latitudes and
        // provider name come back unchanged.
        Location gps = single(0, () -> Device.fix("gps", 12.9, 77.6, 8));
        assertEquals(12.9, gps.getLatitude(), 1e-9);
        assertEquals("network", single(1, () -> Device.fix("network", 12.8, 77.5, 60)).getProvider());
        assertEquals(12.7, single(2, () -> Device.fix("gps", 12.7, 77.4, 9)).getLatitude(), 1e-9);

        Device.cell("404", "45", 20611, 1047);
        // Code 3 gets no fix and answers from the serving cell alone, here 12.9716 for cell 20611
        // in area 1047.
        Location cell = single(3, () -> { });
        assertEquals(12.9716, cell.getLatitude(), 1e-9);

        // Code 4 reads this stored list, so both the latitude and the 25 m accuracy come from the
        // strings in it.
        PreferenceManager.getDefaultSharedPreferences(host.application).edit().putString("demo_locations",
                "[{\"provider\":\"network\",\"lat\":\"13.1\",\"lon\":\"77.7\",\"accuracy\":\"25\"}]").commit();
        Location mock = single(4, () -> { });
        assertEquals(13.1, mock.getLatitude(), 1e-9);
        assertEquals(25f, mock.getAccuracy(), 0);

        Device.phone("919845012345");
        // Codes 5 and 6 both answer from the phone number, but with different coordinates, 12.9352
        // and 21.132727.
        assertEquals(12.9352, single(5, () -> { }).getLatitude(), 1e-9);
        assertEquals(21.132727, single(6, () -> { }).getLatitude(), 1e-9);
    }

    @Test
    public void cellAndNumberProvidersAnswerEachSingleRequest() {
        Device.cell("404", "45", 20611, 1047);
        Device.phone("919845012345");
        // The same provider object is reused: setting a new listener starts a new request, and
        // each request must get its own single answer within 11 s.
        for (int code : new int[]{3, 5}) {
            LocationProviders provider = new LocationProviderFactory(host.application).getLocationProvider(code);
            for (int request = 0; request < 2; request++) {
                List<Location> got = new ArrayList<>();
                provider.setLocationListener(into(got));
                host.passTime(11000);
                assertEquals("provider " + code + " request " + request, 1, got.size());
                assertNotNull(got.get(0));
            }
        }
    }

    @Test
    public void serviceCyclesReportTheirOwnFixesAndNothingOnceRemoved() {
        for (int code : new int[]{0, 1}) {
            String name = code == 0 ? "gps" : "network";
            LocationProviders provider = new LocationProviderFactory(host.application).getLocationProvider(code);
            // No fix below reaches 5 m, so each cycle reports a fix anyway instead of waiting for
            // one that passes.
            provider.accuracyAccepted = 5.0;
            List<Location> got = new ArrayList<>();
            LocationAsServiceListener listener = (location, from, interval) -> got.add(location);
            // Fixes 0.9 and 1.05 come before their cycle starts; the second report must be 1.1,
            // the fix that arrived during that cycle.
            Device.fix(name, 0.9, 1.9, 70);
            provider.setLocationServiceActions(listener, 3000);
            Device.fix(name, 1.0, 2.0, 10);
            host.passTime(4000);
            Device.fix(name, 1.05, 2.05, 60);
            provider.setLocationServiceActions(listener, 3000);
            Device.fix(name, 1.1, 2.1, 50);
            host.passTime(4000);
            assertEquals(1.1, got.get(1).getLatitude(), 1e-9);

            // The third cycle is removed before its 3000 ms end, so after 4 s the count is still
            // the two earlier reports.
            provider.setLocationServiceActions(listener, 3000);
            provider.removeLocationAsServiceListener();
            host.passTime(4000);
            assertEquals(name, 2, got.size());
        }
    }

    @Test
    public void providersGiveNullOnTimeoutOrForWhatTheServerDoesNotKnow() {
        // With no fix, an unknown cell 99999 or an unknown number, the provider still reports
        // once, with null.
        assertNull(single(0, () -> { }));
        Device.cell("404", "45", 99999, 1047);
        assertNull(single(3, () -> { }));
        Device.phone("910000000000");
        assertNull(single(5, () -> { }));

        // the demo provider's service with no demo locations
        List<Location> demo = new ArrayList<>();
        // Interval 0 and no demo_locations stored: the service still reports once, with null.
        new LocationProviderFactory(host.application).getLocationProvider(4)
                .setLocationServiceActions((location, from, interval) -> demo.add(location), 0);
        host.passTime(11000);
        assertEquals(1, demo.size());
        assertNull(demo.get(0));
    }

    /**
     * A one-hour timeout keeps a timeout out of the run, and the 1000 ms frequency lets each fix
     * two seconds apart be reported. After removeCallbacks, a third fix must not change the count
     * of two.
     */
    private void continuous(int providerType, String provider) {
        LocationComponent component = new LocationComponent(host.application);
        component.setContinuousLocationUpdate(true);
        component.setLocationProviderType(providerType);
        component.setLocationFrequency(1000);
        component.setTimeOut(3600000);
        component.setLocationComponentListener(componentListener);
        fixes.clear();
        component.getLocation();
        host.settle();
        Device.fix(provider, 1.0, 2.0, 5);
        host.passTime(2000);
        Device.fix(provider, 1.1, 2.1, 5);
        host.passTime(2000);
        assertEquals(2, fixes.size());
        assertEquals(1.1, fixes.get(1).getLatitude(), 1e-9);

        component.removeCallbacks();
        Device.fix(provider, 1.2, 2.2, 5);
        host.passTime(2000);
        assertEquals(2, fixes.size());
    }

    @Test
    public void continuousUpdatesWithGpsUntilRemoveCallbacks() {
        continuous(0, "gps");
    }

    @Test
    public void continuousUpdatesWithFusedUntilRemoveCallbacks() {
        continuous(2, "gps");
    }

    @Test
    public void singleFixHonoursAccuracyAndFallsBackToTheLastKnownLocation() {
        LocationComponent component = new LocationComponent(host.application);
        component.setSingleLocationFix(true);
        component.setLocationAccuracy(20f);
        component.setTimeOut(10000);
        component.setLocationComponentListener(componentListener);
        // asked again while the client still connects
        component.getLocation();
        component.getLocation();
        host.settle();
        // 50 m fails the 20 m threshold and is dropped; the following 10 m fix passes and is
        // reported.
        Device.fix("gps", 3.0, 4.0, 50);
        host.passTime(1000);
        assertTrue(fixes.isEmpty());
        Device.fix("gps", 3.1, 4.1, 10);
        host.passTime(1000);
        assertEquals(3.1, fixes.get(0).getLatitude(), 1e-9);

        // No fix arrives for this component, so with last known locations allowed it reports the
        // earlier 3.1 within its 5 s, and no timeout is counted.
        LocationComponent late = new LocationComponent(host.application);
        late.setSingleLocationFix(true);
        late.setLastKnownLocationAllowed(true);
        late.setTimeOut(5000);
        late.setLocationComponentListener(componentListener);
        fixes.clear();
        late.getLocation();
        host.passTime(6000);
        assertEquals(3.1, fixes.get(0).getLatitude(), 1e-9);
        assertEquals(0, timeOuts);

        // a fix without accuracy neither passes the threshold nor hides a measured one
        LocationComponent unsure = new LocationComponent(host.application);
        unsure.setSingleLocationFix(true);
        unsure.setLocationAccuracy(20f);
        unsure.setTimeOut(5000);
        unsure.setLocationComponentListener(componentListener);
        fixes.clear();
        unsure.getLocation();
        host.settle();
        // An accuracy of -1 counts as unmeasured, and 50 m fails the threshold, so the 5 s timeout
        // fires with nothing reported, making timeOuts 1.
        Device.fix("gps", 5.0, 6.0, -1);
        host.passTime(1000);
        Device.fix("gps", 5.1, 6.1, 50);
        host.passTime(5000);
        assertTrue(fixes.isEmpty());
        assertEquals(1, timeOuts);
        // the first component, done with its fix, can be asked again: it no longer requests, so it
        // times out
        component.getLocation();
        // 11 s is beyond the first component's 10 s timeout, so the count reaches 2.
        host.passTime(11000);
        assertEquals(2, timeOuts);
    }

    /**
     * Runs one LocationComponentNew request: a signal, a device fix at the given latitude and
     * accuracy, then exactly one report within 2 s.
     */
    private Location componentNew(double latitude, float accuracy) {
        List<Location> got = new ArrayList<>();
        new LocationComponentNew(host.application, "app", "key").getLocation(-1f, 10000, "919845012345", "MSISDN", into(got));
        Device.signal();
        host.settle();
        Device.fix("gps", latitude, 77.5, accuracy);
        host.passTime(2000);
        assertEquals(1, got.size());
        return got.get(0);
    }

    @Test
    public void componentNewReportsTheBetterOfDeviceAndServerAndPostsADeviceOnlyFix() {
        // no network, no serving cell: the server can't answer, so the device's fix
        assertEquals("gps", componentNew(12.4, 15).getProvider());
        // a cell the server doesn't know: the device's fix, which is posted to the middleware
        Device.cell("404", "45", 1, 1);
        assertEquals("gps", componentNew(12.5, 15).getProvider());
        // Two kept entries, one for each device-only fix so far; the second holds this call's
        // latitude as the string 12.5.
        assertEquals(2, stub.keptLocations.size());
        assertEquals("12.5", stub.keptLocations.get(1).optString("lat"));

        // the server knows the cell and an access point: 40 m beats the device's 400 m
        Device.cell("404", "45", 20611, 1047);
        Device.wifi("00:1a:2b:3c:4d:5e", -50);
        // 400 m is coarse, so the server's 40 m answer wins, and since it isn't device-only
        // nothing new is posted, leaving two kept entries.
        Location better = componentNew(12.97, 400);
        assertEquals("GEOLocationProvider", better.getProvider());
        assertEquals(40f, better.getAccuracy(), 0);
        assertEquals(2, stub.keptLocations.size());
    }

    @Test
    public void testActivityOpensAndLogsTheFixesItGets() throws Exception {
        // Builds and starts the activity, whose content root must be a LinearLayout; its fix then
        // has to appear in the file AppLogging writes.
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof LinearLayout);
        Device.fix("gps", 21.5, 79.1, 30);
        host.settle();
        String log = new String(Files.readAllBytes(new File(AppLogging.getLogFile()).toPath()));
        assertTrue(log.contains("Location found - Location[gps 21.5"));
    }

    @Test
    public void centralFinderAsksEveryProviderAndKnowsTheLastLocation() {
        List<Location> got = new ArrayList<>();
        // Providers 1 and 6 each report once: the network fix first, then the number-based
        // 21.132727.
        CentralLocationFinder finder = new CentralLocationFinder(host.application, into(got), new int[]{1, 6});
        finder.setLocationTimeOut(20000);
        finder.getLocation();
        Device.fix("network", 10.0, 20.0, 50);
        host.passTime(11000);
        assertEquals(2, got.size());
        assertEquals("network", got.get(0).getProvider());
        assertEquals(21.132727, got.get(1).getLatitude(), 1e-9);

        // the GPS fix reaches LocationChangedReceiver too, which keeps it for later
        Device.fix("gps", 10.5, 20.5, 8);
        host.settle();
        assertEquals(10.5, finder.getLastKnownLocation().getLatitude(), 1e-9);
        assertEquals("10.5", host.application.getSharedPreferences(ApplicationConstants.SHARED_PREFERENCE_FILE, 0)
                .getString(ApplicationConstants.LOCATION_PARAMETERS_LAT, null));
    }

    @Test
    public void locationFinderReportsTheBestFixOfItsProvidersEachPeriod() {
        List<Location> got = new ArrayList<>();
        // Every 5 s it reports the fix with the smallest accuracy of providers 0 and 1: first GPS
        // at 12 m over network at 40 m, then network at 15 m over GPS at 30 m.
        LocationFinder finder = new LocationFinder(host.application, 5000, new int[]{0, 1}, into(got));
        finder.startService();
        Device.fix("network", 10.0, 20.0, 40);
        Device.fix("gps", 10.1, 20.1, 12);
        host.passTime(6000);
        assertEquals(1, got.size());
        assertEquals("gps", got.get(0).getProvider());
        Device.fix("gps", 10.5, 20.5, 30);
        Device.fix("network", 10.6, 20.6, 15);
        host.passTime(5000);
        assertEquals(2, got.size());
        assertEquals(10.6, got.get(1).getLatitude(), 1e-9);
        finder.stopService();

        // started again, it reports again
        finder.startService();
        Device.fix("gps", 10.7, 20.7, 10);
        host.passTime(6000);
        assertEquals(3, got.size());
        assertEquals(10.7, got.get(2).getLatitude(), 1e-9);
        finder.stopService();
    }
}
