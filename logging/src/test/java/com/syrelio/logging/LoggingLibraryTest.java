/*
 * Checks AppLogging and DBLogger under Robolectric against files in target/test-logs. The class
 * setup removes the old log.db so the database test can count exactly two rows. It also sets both
 * paths before any test asks for the AppLogging instance. Logs.log is not cleared between runs, so
 * the text checks only ask whether lines are present.
 */
package com.syrelio.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.BatteryManager;

import com.syrelio.logging.database.DBLogger;
import com.syrelio.logging.database.LogTable;

import org.apache.log4j.Level;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LoggingLibraryTest {

    private static final File DIR = new File("target/test-logs").getAbsoluteFile();

    @BeforeClass
    public static void paths() {
        DIR.mkdirs();
        // Without this delete, rows from earlier runs would stay in the table and break the count
        // of 2 below.
        new File(DIR, "log.db").delete();
        AppLogging.setLogPath(DIR.getPath());
        AppLogging.setLogFile(new File(DIR, "Logs.log").getPath());
    }

    private static String logText() throws Exception {
        // Reads whichever file AppLogging currently points at, so a test that moves the log file
        // must restore it before other tests call this.
        return new String(Files.readAllBytes(new File(AppLogging.getLogFile()).toPath()));
    }

    @Test
    public void logWritesMessagesAndStackTracesToTheLogFile() throws Exception {
        AppLogging.getInstance().log(LoggingLibraryTest.class, Level.INFO, "first message");
        AppLogging.getInstance().log(LoggingLibraryTest.class, new IllegalStateException("broken thing"));
        String text = logText();
        assertTrue(text, text.contains("INFO") && text.contains("first message"));
        // A printed stack trace starts with the exception's class name and message, which
        // log(Class, Throwable) writes as one ERROR message.
        assertTrue(text, text.contains("java.lang.IllegalStateException: broken thing"));
    }

    @Test
    public void everyLevelIsWrittenAndSettersMoveTheLogFileAfterTheFirstLine() throws Exception {
        // WARN, FATAL and TRACE are not among INFO, ERROR and DEBUG, so they take the generic
        // logger.log branch in AppLogging.log. TRACE still appears because the default levels are
        // ALL.
        AppLogging.getInstance().log(LoggingLibraryTest.class, Level.WARN, "a warning");
        AppLogging.getInstance().log(LoggingLibraryTest.class, Level.FATAL, "a fatal one");
        AppLogging.getInstance().log(LoggingLibraryTest.class, Level.TRACE, "a trace");
        String text = logText();
        assertTrue(text, text.contains("WARN") && text.contains("a warning"));
        assertTrue(text, text.contains("FATAL") && text.contains("a fatal one"));
        assertTrue(text, text.contains("TRACE") && text.contains("a trace"));

        File moved = new File(DIR, "Moved.log");
        moved.delete();
        // A path that differs from the current one clears AppLogging's configured flag, so the
        // next log call configures log4j again with Moved.log.
        AppLogging.setLogFile(moved.getPath());
        try {
            AppLogging.getInstance().log(LoggingLibraryTest.class, Level.INFO, "after the move");
            assertTrue(new String(Files.readAllBytes(moved.toPath())).contains("after the move"));
        } finally {
            // Restoring the path also clears the flag again, so a test running after this one
            // writes to Logs.log, as logText expects.
            AppLogging.setLogFile(new File(DIR, "Logs.log").getPath());
        }
    }

    @Test
    public void dbLoggerWritesRowsWithBatteryLevelAndTime() {
        Context context = RuntimeEnvironment.getApplication();
        // EXTRA_LEVEL 45 over EXTRA_SCALE 50 gives the 90 checked for the first row.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
        // Taken before the first write, so any time the row stores for its event must be at least
        // this value.
        long before = System.currentTimeMillis();
        DBLogger.logEvent(context, "started", null, "gps", null);
        DBLogger.logNetworkRequest(context, "sync");

        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(DIR, "log.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Ordering by the id column makes the first row the logEvent call and the second the
        // logNetworkRequest call.
        try (Cursor c = db.query(LogTable.TABLE_NAME, null, null, null, null, null, LogTable.COULUMN_ID)) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals(90, c.getInt(c.getColumnIndex(LogTable.C_BATTERY_LEVLE)));
            assertTrue(c.getLong(c.getColumnIndex(LogTable.C_TIME_LONG)) >= before);
            assertEquals("started", c.getString(c.getColumnIndex(LogTable.C_EVENT)));
            assertEquals("gps", c.getString(c.getColumnIndex(LogTable.C_LOC_REQUEST)));
            c.moveToNext();
            assertEquals("sync", c.getString(c.getColumnIndex(LogTable.C_NET_REQUEST)));
        } finally {
            db.close();
        }
    }
}
