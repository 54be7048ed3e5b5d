package com.syrelio.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.syrelio.logging.AppLogging;
import com.syrelio.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;

/**
 * The start: runs a script of plugin actions in the Cordova host and prints every result.
 * Not a test (its name keeps it out of a plain test run); run it as the README shows, with
 * -Dhost.script=FILE. A script line is "Service action [json args]", "wait MILLIS" to let
 * simulated time pass, or a device input: "global NAME INT" sets a Settings.Global value,
 * "broadcast ACTION" sends a system broadcast (e.g. android.intent.action.BOOT_COMPLETED),
 * "gps|network|passive LAT LON ACCURACY" a location fix, "cell MCC MNC CELLID LAC" the serving
 * cell, "signal" the radio's signal strength report, "neighbor CELLID LAC RSSI" a neighbouring cell, "wifi BSSID LEVEL" an access point in the
 * scan results, "phone NUMBER" the SIM's number, "battery PERCENT" the battery level; "activity CLASS" opens an activity.
 * '#' starts a comment; ${stub} stands for the stub server's URL (port -Dstub.port, else 8099,
 * where the location settings in strings.xml point).
 */
@RunWith(RobolectricTestRunner.class)
public class HostRunner {

    @Test
    public void run() throws Exception {
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("host.script")));
        CordovaHost host = new CordovaHost();
        StubServer stub = new StubServer(Integer.getInteger("stub.port", StubServer.LOCATION_PORT));
        System.out.println("STUB server at " + stub.url());
        for (String line : lines) {
            line = line.trim().replace("${stub}", stub.url());
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split("\\s+", 3);
            if (parts[0].equals("global")) {
                Settings.Global.putInt(host.application.getContentResolver(), parts[1], Integer.parseInt(parts[2]));
            } else if (line.matches("(gps|network|passive) .*")) {
                String[] f = line.split("\\s+");
                Device.fix(f[0], Double.parseDouble(f[1]), Double.parseDouble(f[2]), Float.parseFloat(f[3]));
            } else if (parts[0].equals("cell")) {
                String[] f = line.split("\\s+");
                Device.cell(f[1], f[2], Integer.parseInt(f[3]), Integer.parseInt(f[4]));
            } else if (parts[0].equals("signal")) {
                Device.signal();
            } else if (parts[0].equals("neighbor")) {
                String[] f = line.split("\\s+");
                Device.neighbor(Integer.parseInt(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[3]));
            } else if (parts[0].equals("wifi")) {
                Device.wifi(parts[1], Integer.parseInt(parts[2]));
            } else if (parts[0].equals("battery")) {
                Device.battery(Integer.parseInt(parts[1]));
            } else if (parts[0].equals("phone")) {
                Device.phone(parts[1]);
            } else if (parts[0].equals("activity")) {
                Robolectric.buildActivity(Class.forName(parts[1]).asSubclass(Activity.class)).setup();
                System.out.println("OPENED " + parts[1]);
                host.settle();
            } else if (parts[0].equals("broadcast")) {
                host.application.sendBroadcast(new Intent(parts[1]));
            } else if (parts[0].equals("wait")) {
                System.out.println("WAIT " + parts[1]);
                host.passTime(Long.parseLong(parts[1]));
            } else {
                host.exec(parts[0], parts[1], parts.length > 2 ? parts[2] : "[]");
            }
            Intent started;
            while ((started = shadowOf(host.application).getNextStartedActivity()) != null) {
                System.out.println("STARTED ACTIVITY " + (started.getAction() != null ? started.getAction() : started.getComponent()));
            }
        }
        stub.stop();
        // Robolectric deletes its storage after the run: the app's log file is kept in target/.
        Path log = Paths.get("target", "host-Logs.log").toAbsolutePath();
        Files.copy(Paths.get(AppLogging.getLogFile()), log, StandardCopyOption.REPLACE_EXISTING);
        System.out.println("LOG FILE " + log);
    }
}
