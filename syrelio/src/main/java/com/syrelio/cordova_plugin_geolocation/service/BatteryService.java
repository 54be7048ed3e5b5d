/*
 * Keeps a battery-status receiver registered for as long as the service lives and can run it as a
 * foreground service. onCreate reads the "foregroundService" setting and, if it is true, shows a
 * notification that opens the app's launch activity. onCreate then registers a
 * BatteryStatusReceiver for ACTION_BATTERY_CHANGED broadcasts. Each start command takes a partial
 * wake lock. onDestroy unregisters the receiver and releases that lock, so the receiver and the
 * lock last from the first start until the service is destroyed.
 */
package com.syrelio.cordova_plugin_geolocation.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.PowerManager;

import com.syrelio.cordova_plugin_geolocation.database.settings.SettingsSharedPreferences;
import com.syrelio.cordova_plugin_geolocation.receiver.BatteryStatusReceiver;
import com.syrelio.cordova_plugin_geolocation.utils.ApplicationUtils;
import com.syrelio.logging.AppLogging;

import org.apache.log4j.Level;

public class BatteryService extends Service {

    private static final String POWER_MANAGER_TAG = "LG_BATTERY_LEVEL";

    private AppLogging appLogging;

    /**
     * Created on the first start command and reused after that, so onDestroy releases the same
     * lock that was acquired.
     */
    private PowerManager.WakeLock powerManagerLock;

    private BatteryStatusReceiver batteryStatusReceiver;

    private PowerManager powerManager;
    protected SettingsSharedPreferences settingsSharedPreferences;


    public BatteryService() {
        appLogging = AppLogging.getInstance();
        settingsSharedPreferences = new SettingsSharedPreferences(this);
    }

    /**
     * Wake locks are reference-counted by default. The isHeld check keeps the count at one however
     * many start commands arrive, so the single release in onDestroy is enough to free the lock.
     */
    private void acquireWakeLock() {
        appLogging.log(BatteryService.class, Level.INFO, "Acquiring wake lock");
        powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        if (powerManagerLock == null)
            powerManagerLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, POWER_MANAGER_TAG);
        if (!powerManagerLock.isHeld()) powerManagerLock.acquire();
    }

    /**
     * The notification title comes from the "notificationTitle" setting and is empty if that
     * setting was never stored. Tapping the notification launches the app's own launch activity.
     */
    private void initializeAsForegroundService() {
        String notificationTitle = settingsSharedPreferences.getString("notificationTitle", "");
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, getPackageManager()
                .getLaunchIntentForPackage(getApplicationContext().getPackageName()), PendingIntent.FLAG_IMMUTABLE);
        Notification notification = ApplicationUtils.getForegroundNotificationBuilder(this)
                .setContentTitle(notificationTitle)
                .setContentText("Application is running")
                .setContentIntent(pendingIntent)
                .build();
        startForeground(3, notification);
    }

    private void registerBatteryLevelReceiver() {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        batteryStatusReceiver = new BatteryStatusReceiver();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver also gets the last battery
        // state right after it registers.
        this.registerReceiver(batteryStatusReceiver, intentFilter);
    }

    private void releaseWakeLock() {
        appLogging.log(BatteryService.class, Level.INFO, "Releasing wake lock");
        // Any exception from releasing is logged and not thrown, so onDestroy still reaches
        // super.onDestroy().
        try {
            if (powerManagerLock != null) {
                if (powerManagerLock.isHeld()) {
                    powerManagerLock.release();
                }
            }
        } catch (Exception e) {
            appLogging.log(BatteryService.class, Level.ERROR, e.getMessage());
        }
    }

    private void unregisterBatteryLevelReceiver() {
        // The field is only set in onCreate, and the null check skips unregistering when no
        // receiver was ever registered.
        if (batteryStatusReceiver != null)
            this.unregisterReceiver(batteryStatusReceiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service works only when it is started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appLogging.log(BatteryService.class, Level.INFO, "Battery service created");
        // The setting defaults to false, so the service stays in the background unless foreground
        // mode was stored.
        if (settingsSharedPreferences.getBoolean("foregroundService", false))
            initializeAsForegroundService();
        registerBatteryLevelReceiver();
    }

    @Override
    public void onDestroy() {
        appLogging.log(BatteryService.class, Level.INFO, "Destroying battery service");
        unregisterBatteryLevelReceiver();
        releaseWakeLock();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        appLogging.log(BatteryService.class, Level.INFO, "Battery service onStartCommand");
        acquireWakeLock();
        // START_STICKY asks the system to recreate the service after it is killed. The intent is
        // not read here, so a null intent on restart does not matter.
        return START_STICKY;
    }
}
