/*
 * Static helpers shared by the sync services and receivers. They cover a connectivity check, a
 * test of whether a given service class of this app is running, and two schedulers. The schedulers
 * set a one-shot alarm at an absolute wall-clock time that either sends a broadcast to a receiver
 * or starts a service.
 */
package com.syrelio.cordova_plugin_background_sync.utils;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.List;

public class ApplicationUtils {

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // False when there is no active network at all, because getActiveNetworkInfo then returns
        // null.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static synchronized boolean isServiceRunning(Context context, Class service) {
        // Any null input counts as not running, so callers start the service instead of deferring.
        if (context == null ||
                context.getPackageName() == null ||
                service == null ||
                service.getName() == null) {
            return false;
        }

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service; a match needs both the class name and
        // this app's package.
        List<ActivityManager.RunningServiceInfo> runningServiceInfos = activityManager.getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo runningServiceInfo : runningServiceInfos) {
            if (runningServiceInfo != null && runningServiceInfo.service != null &&
                    runningServiceInfo.service.getClassName() != null
                    && runningServiceInfo.service.getClassName().equals(service.getName())
                    && runningServiceInfo.service.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public static synchronized void scheduleReceiverAlarm(Context context, Class receiver, long alarmTime) {
        Intent intent = new Intent(context, receiver);
        // Request code 0 plus the same component make the PendingIntent equal across calls, so
        // each new alarm replaces the earlier one for that receiver instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // From API 19 the plain set call may be delivered late, so setExact keeps the requested
        // time. RTC does not wake a sleeping device; such an alarm fires once the device wakes.
        if (Build.VERSION.SDK_INT >= 19) {
            alarmManager.setExact(AlarmManager.RTC, alarmTime, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC, alarmTime, pendingIntent);
        }
    }

    public static synchronized void scheduleServiceAlarm(Context context, Class service, long alarmTime) {
        Intent intent = new Intent(context, service);
        // Same replacement rule as the receiver alarm, but the alarm starts the service directly.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (Build.VERSION.SDK_INT >= 19) {
            alarmManager.setExact(AlarmManager.RTC, alarmTime, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC, alarmTime, pendingIntent);
        }
    }
}
