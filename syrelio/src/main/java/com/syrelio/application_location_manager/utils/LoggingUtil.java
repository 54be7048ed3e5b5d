/*
 * Static helpers that append text lines to log files under basePath on external storage and read a
 * CSV location log back. Each append call resolves its file through createNewFile, which makes the
 * parent folder, then opens the file in append mode, writes one line and closes it. IOExceptions
 * are swallowed, so logging never throws to the caller. appendLocationLog(LocalizedLocation)
 * writes five comma-separated fields that parseLocationStoreFile can turn back into maps given
 * five matching keys.
 */
package com.syrelio.application_location_manager.utils;

import android.content.Context;
import android.os.Environment;

import com.syrelio.application_location_manager.utils.base.LocalizedLocation;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public final class LoggingUtil {

    /**
     * Every helper builds its path by plain concatenation with this, so the trailing slash is
     * required.
     */
    public static String basePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/team_pilot_location_guru/";

    /*
     * Functions for debugging the Location behaviour
     * */
    public static void appendLocationLog(String text, String fileName) {


        // fileName is appended as given, so a name containing slashes lands in a subfolder that
        // createNewFile creates only one level deep.
        String filePath = basePath + fileName;

        File logFile = createNewFile(filePath);

        try {
            //BufferedWriter for performance, true to set append to file flag
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
            buf.append(text);
            buf.newLine();
            buf.close();
        } catch (IOException e) {
        }
    }


    /**
     * Returns one map per line whose field count matches the key count, or null if the file cannot
     * be read, e.g. when it does not exist yet.
     */
    public static ArrayList<HashMap<String, String>> parseLocationStoreFile(String fileName, String locationStoreKeys) {
        ArrayList<HashMap<String, String>> locationStoreList = new ArrayList<HashMap<String, String>>();
        String filePath = basePath + fileName;
        File logFile = createNewFile(filePath);


        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader(logFile));
            String thisLine = null;
            String[] keyStrings = splitCSVString(locationStoreKeys);
            while ((thisLine = bufferedReader.readLine()) != null) {

                HashMap<String, String> locationData = new HashMap<String, String>();
                String[] data = splitCSVString(thisLine);
                // Lines with a different field count give an empty map and are dropped; e.g. keys
                // "provider,lat,lng" with line "gps,1.5,2.5" give {provider=gps, lat=1.5,
                // lng=2.5}, while "gps,1.5" is skipped.
                if (keyStrings.length == data.length) {
                    for (int index = 0; index < keyStrings.length; index++) {
                        locationData.put(keyStrings[index], data[index]);
                    }
                }
                if (locationData.size() > 0) {
                    locationStoreList.add(locationData);
                }
            }
            bufferedReader.close();
            return locationStoreList;
        } catch (IOException e) {

        }
        return null;
    }


    public static String[] splitCSVString(String string) {
        // String.split drops trailing empty strings, so "a,b," yields two fields and an empty line
        // yields one empty field.
        return string.split(",");
    }


    public static void appendApplicationLog(String text) {


        String fileName = "application_log.txt";
        String filePath = basePath + fileName;
        SimpleDateFormat dateFormatUtc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Timestamps use the device's default time zone.
        dateFormatUtc.setTimeZone(TimeZone.getDefault());
        text = dateFormatUtc.format(new Date(System.currentTimeMillis())) + " :: " + text;
        File logFile = createNewFile(filePath);



        try {
            //BufferedWriter for performance, true to set append to file flag
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
            buf.append(text);
            buf.newLine();
            buf.close();
        } catch (IOException e) {
        }
    }

    public static void appendApplicationExceptionLog(Exception ex) {


        final StringWriter writer = new StringWriter();
        if (ex != null) {
            // With a null exception the log gets only the timestamp and separator.
            ex.printStackTrace(new PrintWriter(writer));
        }
        String text = writer.toString();
        String fileName = "application_exception_log.txt";
        String filePath = basePath + fileName;
        SimpleDateFormat dateFormatUtc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormatUtc.setTimeZone(TimeZone.getDefault());
        text = dateFormatUtc.format(new Date(System.currentTimeMillis())) + " :: " + text;
        File logFile = createNewFile(filePath);



        try {
            //BufferedWriter for performance, true to set append to file flag
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
            buf.append(text);
            buf.newLine();
            buf.close();
        } catch (IOException e) {
        }
    }


    public static void appendLocationLog(LocalizedLocation location) {

        String text = "";
        SimpleDateFormat dateFormatUtc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormatUtc.setTimeZone(TimeZone.getDefault());
        if (location != null) {
            // The date pattern has no commas, so each record stays five fields: provider,
            // latitude, longitude, time, battery status.
            text = text + location.getProvider() + "," + location.getLatitude() + "," + location.getLongitude() + "," + dateFormatUtc.format(location.getTime()) + "," + location.getBattery_stat();
        } else {
            // A null location still writes a five-field record, with NULL placeholders and the
            // current time.
            text = text + "NULL,NULL,NULL," + dateFormatUtc.format(System.currentTimeMillis()) + ",NULL";
        }

        String fileName = "location_log.txt";
        String filePath = basePath + fileName;


        File logFile = createNewFile(filePath);

        try {
            //BufferedWriter for performance, true to set append to file flag
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
            buf.append(text);
            buf.newLine();
            buf.close();
        } catch (IOException e) {
        }
    }

    private static File createNewFile(String filePath) {
        String path = android.os.Environment.getExternalStorageState();
        // An unmounted state is not reported to the caller: the exception thrown here is caught at
        // once and the path is still built.
        if (!path.equals(Environment.MEDIA_MOUNTED)) {
            try {
                throw new IOException("SDCard is not Mounted. It's state is" + path + ".");
            } catch (IOException e) {

            }
        }
        File fParent = new File(filePath).getParentFile();

        if (!fParent.exists()) {
            // mkdir creates only the last folder level; it does not create the file itself, which
            // FileWriter creates on first append.
            fParent.mkdir();
        }

        File file = new File(filePath);

        return file;
    }

    public static void clearApplicationLog(Context context) {

        String fileName = "application_log.txt";
        final String filePath = basePath + fileName;
        try {
            // Mode "rw" creates the file if it is absent, then setLength(0) empties it while
            // keeping the file in place.
            RandomAccessFile raf = new RandomAccessFile(filePath, "rw");
            raf.setLength(0);
        } catch (Exception ex) {

        }

        return;
    }

    public static void clearApplicationExceptionLog() {
        String fileName = "application_exception_log.txt";
        final String filePath = basePath + fileName;
        File logFile = new File(filePath);
        // Unlike clearApplicationLog, this removes the file itself; the next append recreates it.
        logFile.delete();
        return;
    }

    public static void DeleteLogsFolder() {
        DeleteRecursive(new File(basePath));
    }

    public static void DeleteRecursive(File fileOrDirectory) {
        // Children are deleted first because File.delete does not remove a directory that still
        // has entries.
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles())
                DeleteRecursive(child);
        }

        fileOrDirectory.delete();
    }
}
