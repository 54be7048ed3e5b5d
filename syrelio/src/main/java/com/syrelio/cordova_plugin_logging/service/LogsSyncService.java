/*
 * Runs one background upload of logs per start and then arranges the next one. Each start holds a
 * partial wake lock, then either hands the work to a network service or, with no connection, goes
 * straight to scheduling. Every outcome ends in rescheduleService followed by stopService. Those
 * set an alarm for the receiver at now plus the stored retry time, then stop the service. The
 * isStopping flag lets onDestroy tell such a planned stop from a destroy it did not request, so
 * only the latter adds its own reschedule; the wake lock is released in onDestroy in both cases.
 */
package com.syrelio.cordova_plugin_logging.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import com.syrelio.cordova_plugin_logging.database.settings.SettingsSharedPreferences;
import com.syrelio.cordova_plugin_logging.network.NetworkError;
import com.syrelio.cordova_plugin_logging.network_service.LogsSyncListener;
import com.syrelio.cordova_plugin_logging.network_service.LogsSyncNetworkService;
import com.syrelio.cordova_plugin_logging.receiver.LogsSyncReceiver;
import com.syrelio.cordova_plugin_logging.utils.ApplicationConstants;
import com.syrelio.cordova_plugin_logging.utils.ApplicationUtils;
import com.syrelio.logging.AppLogging;

import org.apache.log4j.Level;

public class LogsSyncService extends Service implements LogsSyncListener {
    private static final String WAKE_LOCK_TAG = "LogsSyncService";

    private AppLogging appLogging = AppLogging.getInstance();

    private PowerManager powerManager;

    /**
     * Set only by stopService, just before stopSelf; onDestroy reads it to avoid a second
     * reschedule after a planned stop.
     */
    private boolean isStopping = false;

    private PowerManager.WakeLock wakeLock;

    @Override
    public IBinder onBind(Intent intent) {
        // Null means the service cannot be bound; it is only ever started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.appLogging.log(LogsSyncService.class, Level.INFO, "Service created");
    }

    @Override
    public void onDestroy() {
        // A destroy that did not come through stopService, such as one the system initiates, still
        // leaves an alarm set so syncing resumes later.
        if(!this.isStopping) {
            this.rescheduleService();
        }
        this.releaseWakeLock();
        this.appLogging.log(LogsSyncService.class, Level.INFO, "Destroying service - " + this.isStopping);
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        this.appLogging.log(LogsSyncService.class, Level.INFO, "Low memory called");
        super.onLowMemory();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.appLogging.log(LogsSyncService.class, Level.INFO, "onStartCommand called");
        this.acquireWakeLock();
        if(ApplicationUtils.isInternetAvailable(this)) {
            this.startSyncing();
        } else {
            this.appLogging.log(LogsSyncService.class, Level.INFO, "Internet not available, rescheduling service");
            this.rescheduleService();
            this.stopService();
        }
        // START_STICKY asks the system to recreate the service if its process is killed before
        // stopSelf runs.
        return START_STICKY;
    }

    @Override
    public void onTrimMemory(int level) {
        this.appLogging.log(LogsSyncService.class, Level.INFO, "Trim memory level - " + level);
        super.onTrimMemory(level);
    }

    @Override
    public void syncDone() {
        this.appLogging.log(LogsSyncService.class, Level.INFO, "Sync done");
        this.rescheduleService();
        this.stopService();
    }

    @Override
    public void syncError() {
        this.appLogging.log(LogsSyncService.class, Level.INFO, "Sync error");
        this.rescheduleService();
        this.stopService();
    }

    @Override
    public void syncError(NetworkError networkError) {
        this.appLogging.log(LogsSyncService.class, Level.INFO, "Sync network error - " + networkError);
        this.rescheduleService();
        this.stopService();
    }

    private synchronized void acquireWakeLock() {
        this.appLogging.log(LogsSyncService.class, Level.INFO, "Acquiring wake lock");
        this.powerManager = (PowerManager) this.getSystemService(POWER_SERVICE);
        // Reuse the existing lock so a repeated start does not leak a held one
        if(this.wakeLock == null) {
            // A partial lock keeps the CPU running with the screen off; it is acquired without a
            // timeout, so it stays held until releaseWakeLock runs in onDestroy.
            this.wakeLock = this.powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LogsSyncService.WAKE_LOCK_TAG);
        }
        if(!this.wakeLock.isHeld()) {
            this.wakeLock.acquire();
        }
    }

    private synchronized void releaseWakeLock() {
        this.appLogging.log(LogsSyncService.class, Level.INFO, "Releasing wake lock");
        if(this.wakeLock != null && this.wakeLock.isHeld()) {
            this.wakeLock.release();
        }
    }

    private void rescheduleService() {
        long retryTime = new SettingsSharedPreferences(this).getLong(
                ApplicationConstants.KEY_RETRY_TIME,
                ApplicationConstants.DEFAULT_RETRY_TIME
        );
        // With the default retry time of 10,800,000 ms, a call at time T sets the alarm for T +
        // 10,800,000, three hours later.
        long retryTimeMillis = System.currentTimeMillis() + retryTime;
        this.appLogging.log(LogsSyncService.class, Level.INFO, "Rescheduling logs sync receiver - " + retryTimeMillis);
        // The same request code and intent are used each time, so each reschedule replaces the
        // pending alarm instead of adding a second one.
        ApplicationUtils.scheduleReceiverAlarm(this, LogsSyncReceiver.class, retryTimeMillis);
    }

    private void startSyncing() {
        this.appLogging.log(LogsSyncService.class, Level.INFO, "Starting logs sync network service");
        // This service is passed for both arguments; as the LogsSyncListener it gets syncDone or
        // one of the syncError callbacks, and each of them ends the run.
        new LogsSyncNetworkService(this, this).startSyncing();
    }

    private void stopService() {
        this.appLogging.log(LogsSyncService.class, Level.INFO, "Stopping service");
        // Must be set before stopSelf, because onDestroy runs afterwards and checks it.
        this.isStopping = true;
        this.stopSelf();
    }
}
