package com.syrelio.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import com.syrelio.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * The start: runs a script of plugin actions in the Cordova host and prints every result.
 * Not a test (its name keeps it out of a plain test run); run it as the README shows, with
 * -Dhost.script=FILE. A script line is "Service action [json args]", "wait MILLIS" to let
 * simulated time pass, or a device input: "global NAME INT" sets a Settings.Global value,
 * "broadcast ACTION" sends a system broadcast (e.g. android.intent.action.BOOT_COMPLETED).
 * '#' starts a comment; ${stub} stands for the stub server's URL (port -Dstub.port, else any).
 */
@RunWith(RobolectricTestRunner.class)
public class HostRunner {

    @Test
    public void run() throws Exception {
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("host.script")));
        CordovaHost host = new CordovaHost();
        StubServer stub = new StubServer(Integer.getInteger("stub.port", 0));
        System.out.println("STUB server at " + stub.url());
        for (String line : lines) {
            line = line.trim().replace("${stub}", stub.url());
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split("\\s+", 3);
            if (parts[0].equals("global")) {
                Settings.Global.putInt(host.application.getContentResolver(), parts[1], Integer.parseInt(parts[2]));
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
    }
}
