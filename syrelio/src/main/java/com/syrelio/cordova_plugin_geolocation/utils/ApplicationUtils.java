package com.syrelio.cordova_plugin_geolocation.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Utility class which contains common methods
 */
public class ApplicationUtils {

    private static final String FOREGROUND_CHANNEL_ID = "tracking";

    /**
     * The notification of the foreground services: from Android 8 on it is posted to the app's
     * channel, and it carries the app's icon, as startForeground requires.
     */
    public static Notification.Builder getForegroundNotificationBuilder(Context context) {
        Notification.Builder builder = new Notification.Builder(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(FOREGROUND_CHANNEL_ID,
                    context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, FOREGROUND_CHANNEL_ID);
        }
        return builder.setSmallIcon(context.getApplicationInfo().icon);
    }


    /**
     * Synchronizes & cancels alarm with context & pending intent
     *
     * @param context - Application context
     * @param alarmPendingIntent - Pending Intent for alarm
     */
    public static synchronized void cancelAlarm(Context context, PendingIntent alarmPendingIntent) {
        // AlarmManager removes every alarm whose PendingIntent matches this one. If nothing
        // matches, the call has no effect.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmPendingIntent);
    }

    /**
     * Synchronizes & cancels alarm for a receiver with context
     *
     * @param context - Application context
     * @param receiverClass - Receiver class for which pending intent is to be cancelled
     */
    public static synchronized void cancelReceiverAlarm(Context context, Class receiverClass) {
        // An Intent naming only the receiver class, with request code 0, mirrors the
        // three-argument scheduleReceiverAlarm, so the alarm set there is found here. An alarm
        // scheduled with an action is a different PendingIntent and survives this overload.
        PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, receiverClass), PendingIntent.FLAG_UPDATE_CURRENT);
        // All methods here are static synchronized on ApplicationUtils.class. This nested call
        // re-enters the lock already held, which Java allows.
        cancelAlarm(context, alarmPendingIntent);
    }

    /**
     * Synchronizes & cancels alarm for a receiver with action & context
     *
     * @param context - Application context
     * @param receiverClass - Receiver class for which pending intent is to be cancelled
     * @param action - Name of the action for which pending intent is to be cancelled
     */
    public static synchronized void cancelReceiverAlarm(Context context, Class receiverClass, String action) {
        Intent intent = new Intent(context, receiverClass);
        // The action takes part in PendingIntent matching, so it must equal the action used when
        // scheduling. For example, an alarm set with action A is not removed by a cancel with
        // action B.
        intent.setAction(action);
        PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        cancelAlarm(context, alarmPendingIntent);
    }

    /**
     * Synchronizes & cancels alarm for a service with context
     *
     * @param context - Application context
     * @param serviceClass - Service class for which pending intent is to be cancelled
     */
    public static synchronized void cancelServiceAlarm(Context context, Class serviceClass) {
        // Service and broadcast PendingIntents never match each other. A service alarm has to be
        // cancelled here, not through cancelReceiverAlarm.
        PendingIntent alarmPendingIntent = PendingIntent.getService(context, 0, new Intent(context, serviceClass), PendingIntent.FLAG_UPDATE_CURRENT);
        cancelAlarm(context, alarmPendingIntent);
    }

    /**
     * Synchronizes & cancels alarm for a service with action & context
     *
     * @param context - Application context
     * @param serviceClass - Service class for which pending intent is to be cancelled
     * @param action - Name of the action for which pending intent is to be cancelled
     */
    public static synchronized void cancelServiceAlarm(Context context, Class serviceClass, String action) {
        Intent intent = new Intent(context, serviceClass);
        // This must be the same action passed to scheduleServiceAlarm for that alarm.
        intent.setAction(action);
        PendingIntent alarmPendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        cancelAlarm(context, alarmPendingIntent);
    }

    /**
     * Synchronizes & returns location mode
     *
     * @param context - Application context
     * @return - (Settings.Secure.LOCATION_MODE_OFF, Settings.Secure.LOCATION_MODE_SENSORS_ONLY, Settings.Secure.LOCATION_MODE_BATTERY_SAVING, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY or -1)
     * @throws NullPointerException
     * @throws Settings.SettingNotFoundException
     */
    public static synchronized int getLocationMode(Context context) throws NullPointerException, Settings.SettingNotFoundException {
        // check if context is null or not
        if(context == null) {
            throw new NullPointerException("Context is null.");
        } else {
            
            // check for sdk version
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // getInt without a default throws SettingNotFoundException if the setting is
                // absent. That exception reaches the caller rather than being turned into -1.
                return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } else {
                // location mode setting is not available for sdk version below kitkat
                return -1;
            }
        }
    }

    /**
     * Synchronizes & checks whether airplane mode is on or off
     *
     * @param context - Application context
     * @return - true if airplane mode is on else false
     */
    public static synchronized boolean isAirplaneModeOn(Context context) {
        // Both reads default to 0, so a missing setting counts as airplane mode off.
        boolean isAirplaneModeOn = false;

        // handles for old and new airplane_mode_on keys
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isAirplaneModeOn = Settings.System.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        } else {
            isAirplaneModeOn = Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
        }

        return isAirplaneModeOn;
    }

    /**
     * Synchronizes & checks whether gps provider is enabled or not
     *
     * @param context - Application context
     * @return - true if gps provider is enabled else false
     */
    public static synchronized boolean isGpsProviderEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Synchronizes & checks whether internet is available or not
     *
     * @param context - Application context
     * @return - true if internet is available else false
     */
    public static synchronized boolean isInternetAvailable(Context context) {
        // getActiveNetworkInfo returns null when there is no active network, which is why the null
        // check below is needed. Only the device's connection state is read; no server is
        // contacted.
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return networkInfo!= null && networkInfo.isConnected();
    }

    /**
     * Synchronizes & checks whether high accuracy location mode is enabled or not.
     * For sdk versions below kitkat, result will always be false
     *
     * @param context - Application context
     * @return - true if high accuracy location mode is enabled else false
     * @throws NullPointerException
     * @throws Settings.SettingNotFoundException
     */
    public static synchronized boolean isLocationModeHighAccuracy(Context context) throws NullPointerException, Settings.SettingNotFoundException {
        
        // Below KitKat the mode is -1, which never equals LOCATION_MODE_HIGH_ACCURACY, so the
        // result is false. A null context or a missing setting throws instead of returning false.
        int locationMode = getLocationMode(context);
        return locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
    }

    /**
     * Synchronizes & checks whether location permission is granted or not
     *
     * @param context - Application context
     * @return - true if location permission is granted else false
     */
    public static synchronized boolean isLocationPermissionGranted(Context context) {
        // Fine and coarse must both be granted; either one alone gives false. This is the same
        // pair that requestLocationPermissions asks for.
        return isPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION) && isPermissionGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Synchronizes & checks whether network provider is enabled or not
     *
     * @param context - Application context
     * @return - true if network provider is enabled else false
     */
    public static synchronized boolean isNetworkProviderEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Synchronizes & checks whether permission is granted or not
     *
     * @param context - Application context
     * @param permission - permission to be checked
     * @return - true if permission is granted else false
     */
    public static synchronized boolean isPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Synchronizes & checks whether service is running or not
     *
     * @param context - Application context
     * @param serviceClass - Service class to be checked
     * @return - true if service is running or false otherwise
     */
    public static synchronized boolean isServiceRunning(Context context, Class serviceClass) {
        // Any null input or null name returns false instead of throwing.
        if (context == null || context.getPackageName() == null || serviceClass == null || serviceClass.getName() == null) return false;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE leaves the returned list uncapped. On newer Android versions only the
        // caller's own services are listed, which is all this check needs.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // check same service class name in same package or not
            if(service != null && service.service != null && service.service.getClassName() != null) {
                // Matching the package as well as the class name keeps a same-named service in
                // another app from counting.
                if (service.service.getClassName().equals(serviceClass.getName()) && service.service.getPackageName().equals(context.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Synchronizes & requests permission for all the location permissions
     *
     * @param context - Application context
     * @param requestCode - code to be returned in callback
     */
    public static synchronized void requestLocationPermissions(Context context, int requestCode) {
        // This returns before the user answers. The outcome arrives in the Activity's
        // onRequestPermissionsResult with this requestCode.
        requestPermissions(context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, requestCode);
    }

    /**
     * Synchronizes & requests permission for specified permissions
     *
     * @param context - Application context
     * @param permissions - permissions to be asked for
     * @param requestCode - code to be returned in callback
     */
    public static synchronized void requestPermissions(Context context, String[] permissions, int requestCode) {
        // The cast requires an Activity. Passing an application or service context throws
        // ClassCastException.
        ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
    }

    /**
     * Synchronizes & schedules alarm at specified time with pending intent
     *
     * @param applicationContext - Application context
     * @param alarmPendingIntent - Pending intent for the alarm
     * @param alarmTime - Time at which alarm is to be scheduled
     */
    public static synchronized void scheduleAlarm(Context applicationContext, PendingIntent alarmPendingIntent, long alarmTime) {
        // alarmTime is wall-clock milliseconds since the epoch (RTC_WAKEUP). For example,
        // System.currentTimeMillis() + 300000 is five minutes ahead. A time already past fires at
        // once.
        AlarmManager alarmManager = (AlarmManager) applicationContext.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Wakes up the phone and runs the alarm even if phone is in Doze mode.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, alarmPendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KitKat, set() is inexact and may be batched, so setExact is used to keep the
            // requested time.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime, alarmPendingIntent);
        } else {
            // Before KitKat, set() already fires at the exact time.
            alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, alarmPendingIntent);
        }
    }

    /**
     * Schedules alarm at specified time for a receiver
     *
     * @param applicationContext - Application context
     * @param receiverClass - Receiver class for which pending intent is to be scheduled
     * @param alarmTime - Time at which alarm is to be scheduled
     */
    public static synchronized void scheduleReceiverAlarm(Context applicationContext, Class receiverClass, long alarmTime) {
        // FLAG_UPDATE_CURRENT reuses the existing PendingIntent for this class and request code 0.
        // Because AlarmManager holds one alarm per PendingIntent, scheduling again replaces the
        // earlier alarm rather than adding a second one.
        PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(applicationContext, 0, new Intent(applicationContext, receiverClass), PendingIntent.FLAG_UPDATE_CURRENT);
        scheduleAlarm(applicationContext, alarmPendingIntent, alarmTime);
    }

    /**
     * Schedules alarm for a receiver at specified time for action
     *
     * @param applicationContext - Application context
     * @param receiverClass - Receiver class for which pending intent is to be scheduled
     * @param alarmTime - Time at which alarm is to be scheduled
     * @param action - Name of the action for which alarm is to be scheduled
     */
    public static synchronized void scheduleReceiverAlarm(Context applicationContext, Class receiverClass, long alarmTime, String action) {
        Intent intent = new Intent(applicationContext, receiverClass);
        intent.setAction(action);
        // With the action set, alarms for different actions on one receiver are separate
        // PendingIntents and can coexist.
        PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(applicationContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        scheduleAlarm(applicationContext, alarmPendingIntent, alarmTime);
    }

    /**
     * Schedules alarm for a service at specified time
     *
     * @param applicationContext - Application context
     * @param serviceClass - Service class for which pending intent is to be scheduled
     * @param alarmTime - Time at which alarm is to be scheduled
     */
    public static synchronized void scheduleServiceAlarm(Context applicationContext, Class serviceClass, long alarmTime) {
        // The same replacement rule applies here: one pending alarm per service class with no
        // action.
        PendingIntent alarmPendingIntent = PendingIntent.getService(applicationContext, 0, new Intent(applicationContext, serviceClass), PendingIntent.FLAG_UPDATE_CURRENT);
        scheduleAlarm(applicationContext, alarmPendingIntent, alarmTime);
    }

    /**
     * Schedules alarm for a service at specified time for action
     *
     * @param applicationContext - Application context
     * @param serviceClass - Service class for which pending intent is to be scheduled
     * @param alarmTime - Time at which alarm is to be scheduled
     * @param action - Name of the action for which alarm is to be scheduled
     */
    public static synchronized void scheduleServiceAlarm(Context applicationContext, Class serviceClass, long alarmTime, String action) {
        Intent intent = new Intent(applicationContext, serviceClass);
        intent.setAction(action);
        // There is one pending alarm per service class and action pair. A later call with the same
        // pair moves it to the new time.
        PendingIntent alarmPendingIntent = PendingIntent.getService(applicationContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        scheduleAlarm(applicationContext, alarmPendingIntent, alarmTime);
    }

}
