/*
 * Points AppLogging at a scratch directory under Robolectric, then writes one INFO line and one
 * stack trace through it. It then fakes a battery broadcast, records one DBLogger event, and
 * prints the log file and each row of the log database's table. Both path setters run before the
 * first getInstance call, so log4j's first configuration already writes to the scratch file. The
 * later database read expects log.db in that same directory.
 */
package com.syrelio.logging;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.BatteryManager;

import com.syrelio.logging.database.DBLogger;
import com.syrelio.logging.database.LogTable;

import org.apache.log4j.Level;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The logging library's example (not a test: its name keeps it out of a plain test run). Writes
 * a log line and a DBLogger row under -Dlog.dir (default target/example-logs) and prints both.
 */
@RunWith(RobolectricTestRunner.class)
public class LoggingExample {

    @Test
    public void run() throws Exception {
        // The path is made absolute, so the printed log file name and the later database path do
        // not depend on how the working directory is written.
        File dir = new File(System.getProperty("log.dir", "target/example-logs")).getAbsoluteFile();
        dir.mkdirs();
        AppLogging.setLogPath(dir.getPath());
        AppLogging.setLogFile(new File(dir, "Logs.log").getPath());

        AppLogging.getInstance().log(LoggingExample.class, Level.INFO, "example started");
        AppLogging.getInstance().log(LoggingExample.class, new IllegalStateException("example failure"));

        // The device's part: the battery broadcast that DBLogger reads its level from.
        Context context = RuntimeEnvironment.getApplication();
        // A level of 45 out of a scale of 50 is the 90 percent that LoggingLibraryTest reads back
        // from the battery column.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
        DBLogger.logEvent(context, "example", null, "gps", "12.97,77.59");

        System.out.println("log file " + AppLogging.getLogFile() + ":");
        System.out.println(new String(java.nio.file.Files.readAllBytes(new File(AppLogging.getLogFile()).toPath())));
        // The database is opened read-only only after logEvent has returned, so the row is already
        // written.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(dir, "log.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // The try-with-resources closes the cursor before the database is closed.
        try (Cursor cursor = db.query(LogTable.TABLE_NAME, null, null, null, null, null, null)) {
            System.out.println("log.db " + LogTable.TABLE_NAME + ":");
            while (cursor.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // getString is used for every column, whatever its stored type, so numbers are
                    // printed as text.
                    row.append(cursor.getColumnName(i)).append('=').append(cursor.getString(i)).append(' ');
                }
                System.out.println(row);
            }
        }
        db.close();
    }
}
