/*
 * Static helpers with no state of their own: recursive directory deletion, date formatting, and
 * checks for connectivity, permissions and running services. They also request permissions and
 * schedule alarms through AlarmManager. LogsSyncService relies on isInternetAvailable to decide
 * whether to sync, and on scheduleReceiverAlarm to plan its next run.
 */
package com.syrelio.cordova_plugin_logging.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.text.SimpleDateFormat;

public class ApplicationUtils {
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory() && dir.exists()) {
            // Depth-first: each child is deleted before its parent, since File.delete fails on a
            // non-empty directory; the first failure stops the walk and returns false, leaving the
            // remaining entries in place.
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // Reached for plain files and for directories once emptied; for a path that does not
        // exist, delete returns false.
        return dir.delete();
    }

    public static String getDateTimeInFormat(long time, String format) {
        // Stays null when the pattern is invalid, since SimpleDateFormat then throws and the
        // exception is only printed; callers get null rather than an error.
        String date = null;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
            // format accepts the long boxed as a Long and treats it as epoch milliseconds in the
            // default time zone; for example, pattern "yyyy" with 0 gives the epoch year in local
            // time.
            date = simpleDateFormat.format(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // Null means there is no active network; a network that exists but is still connecting
        // also counts as unavailable.
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        return (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean isServiceRunning(Context context, Class serviceClass) {
        // Any null input gives false rather than throwing.
        if (context == null || context.getPackageName() == null || serviceClass == null || serviceClass.getName() == null) {
            return false;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service != null && service.service != null && service.service.getClassName() != null) {
                // Both class name and package must match, so a service of the same name from
                // another app does not count.
                if (service.service.getClassName().equals(serviceClass.getName()) && service.service.getPackageName().equals(context.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isStoragePermissionGranted(Context context) {
        return isPermissionGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void requestPermissions(Context context, String[] permissions, int requestCode) {
        // The context is cast to Activity, so it must be one; the result comes back to that
        // activity's permission callback with the given requestCode.
        ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
    }

    public static void requestStoragePermission(Context context, int requestCode) {
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        requestPermissions(context, permissions, requestCode);
    }

    public static void scheduleReceiverAlarm(Context context, Class receiverClass, long triggerTimeMillis) {
        Intent alarmIntent = new Intent(context, receiverClass);
        // Request code 0 with FLAG_UPDATE_CURRENT gives an equal PendingIntent on each call for
        // the same receiver, so a new time replaces any pending alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // From KitKat onward, set may be deferred and batched, so setExact keeps the requested
        // time; RTC_WAKEUP wakes the device at that wall-clock time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTimeMillis, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTimeMillis, pendingIntent);
        }
    }

    public static void scheduleServiceAlarm(Context context, Class serviceClass, long triggerTimeMillis) {
        Intent alarmIntent = new Intent(context, serviceClass);
        // Same scheduling as scheduleReceiverAlarm, but the alarm starts the service directly
        // through PendingIntent.getService.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTimeMillis, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTimeMillis, pendingIntent);
        }
    }
}
