/*
 * Drives the location providers and LocationComponentNew against a simulated host, device and stub
 * server, and prints each location through a listener instead of checking it. Results arrive as
 * the host's passTime and settle calls advance time, so the prints appear during those calls.
 */
package com.syrelio.application_location_manager;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.syrelio.application_location_manager.fused_location_components.components.LocationComponentNew;
import com.syrelio.application_location_manager.utils.LocationProviderFactory;
import com.syrelio.application_location_manager.utils.base.LocationProviders;
import com.syrelio.host.CordovaHost;
import com.syrelio.host.Device;
import com.syrelio.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The location library's example (not a test: its name keeps it out of a plain test run). Gives
 * the device a fix, a cell, an access point and a number, asks each provider code 0-6 for one
 * location, then LocationComponentNew for the better of device and server, and prints them.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationExample {

    /**
     * Each listener labels its output with name so that lines from different providers can be told
     * apart; only onLocationChanged prints anything.
     */
    private static LocationListener printer(String name) {
        return new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                System.out.println("LOCATION " + name + " -> " + location);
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

    @Test
    public void run() throws Exception {
        CordovaHost host = new CordovaHost();
        StubServer stub = new StubServer(StubServer.LOCATION_PORT);
        Device.cell("404", "45", 20611, 1047);
        Device.wifi("00:1a:2b:3c:4d:5e", -50);
        Device.phone("919845012345");
        // Stored as a JSON array string under demo_locations in the default shared preferences;
        // commit writes it before any provider is created.
        PreferenceManager.getDefaultSharedPreferences(host.application).edit().putString("demo_locations",
                "[{\"provider\":\"gps\",\"lat\":\"13.0827\",\"lon\":\"80.2707\",\"accuracy\":\"20\"}]").commit();

        // Indexed by provider code: a name means the device gets a fix from that provider, while
        // the null codes 3 to 6 get none and must answer from the cell, number or stored entries
        // set above.
        String[] providerInputs = {"gps", "network", "gps", null, null, null, null};
        for (int code = 0; code <= 6; code++) {
            LocationProviders provider = new LocationProviderFactory(host.application).getLocationProvider(code);
            provider.setLocationTimeOut(20000);
            provider.setLocationListener(printer("provider code " + code));
            if (providerInputs[code] != null) {
                // Latitude and accuracy grow with the code, e.g. code 2 gives latitude 12.9916
                // with 10 + 2 = 12 m, so each printed fix shows which pass made it.
                Device.fix(providerInputs[code], 12.9716 + code / 100.0, 77.5946, 10 + code);
            }
            // Each provider gets 12 s of host time before the next one is created.
            host.passTime(12000);
        }

        // Asks with the same number given to the device, named as an MSISDN, and prints whatever
        // the component reports.
        new LocationComponentNew(host.application, "app", "key")
                .getLocation(-1f, 10000, "919845012345", "MSISDN", printer("LocationComponentNew"));
        Device.signal();
        host.settle();
        // A coarse 400 m device fix, so the printed result shows whether the server's answer was
        // preferred.
        Device.fix("gps", 12.9720, 77.5950, 400);
        host.passTime(2000);
        stub.stop();
    }
}
