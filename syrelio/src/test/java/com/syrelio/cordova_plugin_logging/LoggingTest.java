/*
 * Checks the Logging plugin through CordovaHost. configure sets the upload url, folder, file size,
 * backup count and extras, and log actions write lines at their own level into the log file.
 * Uploads zip the logs and post them to the StubServer, and the zip is then kept or deleted as
 * configured, with a next upload after retryTime. The tests share one folder because the storage
 * root is fixed when classes load, so configure removes leftover zip archives before each test
 * counts them. Uploads run only while simulated time passes.
 */
package com.syrelio.cordova_plugin_logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.syrelio.cordova_plugin_logging.utils.ApplicationConstants;
import com.syrelio.host.CordovaHost;
import com.syrelio.logging.AppLogging;
import com.syrelio.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LoggingTest {

    /**
     * One folder for all: the storage root (ApplicationConstants.LOGS_DIR_PATH) is fixed when the
     * class loads, so the tests share the folder and each clears the archives that others left.
     */
    private static final String DIR = "field-logs";
    private CordovaHost host;
    private StubServer stub;

    @Before
    public void setUp() throws Exception {
        host = new CordovaHost();
        stub = new StubServer(0);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    private void configure(String dir, boolean deleteSynced) {
        // Uploads go to /logs/upload unless another path is given.
        configure("/logs/upload", dir, deleteSynced);
    }

    private void configure(String path, String dir, boolean deleteSynced) {
        // logsFileSize 128 is the lowest value accepted (error 11), maxNoOfLogsFiles 2 keeps at
        // most Logs.log.2, and the extras go out with each upload.
        String id = host.exec("Logging", "configure", "[{\"url\":\"" + stub.url() + path + "\",\"retryTime\":600000,"
                + "\"logsDirName\":\"" + dir + "\",\"logsFileSize\":128,\"maxNoOfLogsFiles\":2,\"deleteSyncedFiles\":" + deleteSynced
                + ",\"extras\":{\"device\":\"d-7\"}}]");
        assertEquals("OK \"OK\"", host.resultOf(id));
        // Zips from earlier tests in the shared folder are removed here, so zip counts start at
        // zero.
        for (File zip : zips()) {
            zip.delete();
        }
    }

    private File[] zips() {
        // Lists only the .zip files in the current log folder; listFiles gives null if that folder
        // doesn't exist.
        return new File(AppLogging.getLogPath()).listFiles((d, name) -> name.endsWith(".zip"));
    }

    @Test
    public void configureMovesTheLogFileAndSizesToTheSettings() throws Exception {
        configure(DIR, true);
        assertEquals("OK \"OK\"", host.resultOf(host.exec("Logging", "logInfo", "[\"first\"]")));
        File log = new File(ApplicationConstants.LOGS_DIR_PATH + DIR, "Logs.log");
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("first"));

        // 128 KB files, two backups: the log rolls over and keeps no more than that
        String line = "x".repeat(1000);
        // 400 lines of 1000 characters come to about 400 KB, more than three 128 KB files, so the
        // log must roll past the second backup.
        for (int i = 0; i < 400; i++) {
            AppLogging.getInstance().log(LoggingTest.class, org.apache.log4j.Level.INFO, line);
        }
        // The margin up to 140 KB allows for the last line written before a roll.
        assertTrue(log.length() <= 140 * 1024);
        assertTrue(new File(log.getPath() + ".2").exists());
        // With two backups, the oldest file is dropped rather than kept as .3.
        assertTrue(!new File(log.getPath() + ".3").exists());
    }

    @Test
    public void eachLevelLeavesALineAtThatLevel() throws Exception {
        configure(DIR, true);
        // Each action is paired by index with the level name in levels.
        String[] actions = {"logInfo", "logDebug", "logError", "logWarn", "logFatal", "logTrace"};
        for (String action : actions) {
            assertEquals("OK \"OK\"", host.resultOf(host.exec("Logging", action, "[\"message of " + action + "\"]")));
        }
        String text = new String(Files.readAllBytes(new File(AppLogging.getLogFile()).toPath()));
        String[] levels = {"INFO", "DEBUG", "ERROR", "WARN", "FATAL", "TRACE"};
        for (int i = 0; i < actions.length; i++) {
            // Each line must name its level and the Logging class as its source.
            assertTrue(actions[i], text.contains("[" + levels[i] + "::com.syrelio.cordova_plugin_logging.Logging") );
            assertTrue(text.contains("message of " + actions[i]));
        }
    }

    @Test
    public void triggerSyncUploadsTheLogsAndDeletesTheArchive() {
        configure(DIR, true);
        host.exec("Logging", "logWarn", "[\"disk almost full\"]");
        assertEquals("OK \"OK\"", host.resultOf(host.exec("Logging", "triggerSync", "[]")));
        // Three seconds let the upload zip the log, post it and, with deleteSyncedFiles true,
        // remove the zip.
        host.passTime(3000);

        assertTrue(stub.keptLogs.get("Logs.log").contains("disk almost full"));
        // The extras given to configure reach the server next to the log files.
        assertEquals("d-7", stub.keptExtras.get("device"));
        assertEquals(0, zips().length);

        shadowOf((ConnectivityManager) host.application.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("ERROR {\"code\":18,\"message\":\"Internet is not available\"}", host.resultOf(host.exec("Logging", "triggerSync", "[]")));
    }

    @Test
    public void archivesStayWhenDeleteSyncedFilesIsFalseAndUploadRunsAgainAfterRetryTime() {
        configure(DIR, false);
        host.exec("Logging", "logInfo", "[\"kept\"]");
        host.passTime(3000);
        assertEquals(1, stub.received.size());
        // With deleteSyncedFiles false, the one archive stays after it has been uploaded.
        assertEquals(1, zips().length);

        // The next upload comes only after the retryTime of 600000 ms.
        host.passTime(600000);
        assertEquals(2, stub.received.size());
    }

    @Test
    public void anUnexpectedReplyStillSchedulesTheNextUpload() {
        // the cell lookup answers plain text, not {"response":{"code":...}}
        configure("/cell", DIR, true);
        // An upload runs even with no log call; the reply can't be read as a code, yet a second
        // upload still follows after retryTime.
        host.passTime(3000);
        assertEquals(1, stub.received.size());
        host.passTime(600000);
        assertEquals(2, stub.received.size());
    }

    @Test
    public void bootAndNetworkBroadcastsScheduleAnUploadNow() {
        configure(DIR, true);
        host.passTime(3000);
        host.application.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        host.passTime(3000);
        host.application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.passTime(3000);
        // One upload follows configure, one follows the boot broadcast and one follows the network
        // broadcast, which makes three.
        assertEquals(3, stub.received.size());
    }

    @Test
    public void badArgumentsGiveTheNumberedErrors() {
        // A missing url gives 1, a logsFileSize under 128 gives 11, and a
        // maxNoOfArchiveFilesToSync over 10 gives 14.
        assertEquals("ERROR {\"code\":1,\"message\":\"url missing\"}", host.resultOf(host.exec("Logging", "configure", "[{\"retryTime\":600000}]")));
        assertEquals("ERROR {\"code\":11,\"message\":\"logsFileSize value is too less. It should not be less than 128\"}",
                host.resultOf(host.exec("Logging", "configure", "[{\"url\":\"http://127.0.0.1/u\",\"logsFileSize\":5}]")));
        assertEquals("ERROR {\"code\":14,\"message\":\"maxNoOfArchiveFilesToSync value exceeds limit of 10\"}",
                host.resultOf(host.exec("Logging", "configure", "[{\"url\":\"http://127.0.0.1/u\",\"maxNoOfArchiveFilesToSync\":11}]")));
    }
}
