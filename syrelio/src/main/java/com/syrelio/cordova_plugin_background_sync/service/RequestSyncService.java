/*
 * Runs one pass of request syncing in the background. Each start takes a partial wake lock and
 * checks connectivity. It then either hands off to RequestSyncNetworkService, with itself as the
 * RequestQueueListener, or reschedules and stops. The listener callbacks end the pass: a finished
 * or failed sync schedules RequestSyncReceiver for retryTime later, while an empty queue stops
 * without rescheduling. The isStopping flag links stopService and onDestroy, so a destroy this
 * service did not request still sets up the next alarm, and the wake lock is released only in
 * onDestroy.
 */
package com.syrelio.cordova_plugin_background_sync.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import com.syrelio.cordova_plugin_background_sync.database.settings.SettingsSharedPreferences;
import com.syrelio.cordova_plugin_background_sync.network.NetworkError;
import com.syrelio.cordova_plugin_background_sync.network_service.RequestQueueListener;
import com.syrelio.cordova_plugin_background_sync.network_service.RequestSyncNetworkService;
import com.syrelio.cordova_plugin_background_sync.receiver.RequestSyncReceiver;
import com.syrelio.cordova_plugin_background_sync.utils.ApplicationConstants;
import com.syrelio.cordova_plugin_background_sync.utils.ApplicationUtils;
import com.syrelio.logging.AppLogging;

import org.apache.log4j.Level;

public class RequestSyncService extends Service implements RequestQueueListener {
    private AppLogging appLogging = AppLogging.getInstance();

    private static final String WAKE_LOCK_TAG = "RequestSyncService";
    /**
     * Created once per instance and held from onStartCommand until onDestroy.
     */
    private PowerManager.WakeLock wakeLock;
    private PowerManager powerManager;
    /**
     * Set only by stopService; if it is still false at destroy, something other than this service
     * ended it.
     */
    private boolean isStopping = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appLogging.log(RequestSyncService.class, Level.INFO, "Service created");
    }

    @Override
    public void onDestroy() {
        // Without this, an outside stop would leave no pending alarm from this service for the
        // next pass.
        if (!isStopping) {
            rescheduleService();
        }
        // Releasing here rather than in stopService keeps the CPU awake until the instance is
        // actually torn down.
        releaseWakeLock();
        appLogging.log(RequestSyncService.class, Level.INFO, "Destroying service - " + isStopping);
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        appLogging.log(RequestSyncService.class, Level.INFO, "Low memory called");
        super.onLowMemory();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        appLogging.log(RequestSyncService.class, Level.INFO, "onStartCommand called");

        // Taken before the connectivity check so the device stays awake for the network work,
        // which reports back through the listener callbacks below.
        acquireWakeLock();
        if (ApplicationUtils.isInternetAvailable(this)) {
            startSyncing();
        } else {
            appLogging.log(RequestSyncService.class, Level.INFO, "Internet not available, rescheduling service");
            rescheduleService();
            stopService();
        }
        // The intent is never read, so a sticky restart with a null intent takes the same path.
        return Service.START_STICKY;
    }

    @Override
    public void onTrimMemory(int level) {
        appLogging.log(RequestSyncService.class, Level.INFO, "Trim memory level - " + level);
        super.onTrimMemory(level);
    }

    @Override
    public void emptyQueue() {
        appLogging.log(RequestSyncService.class, Level.INFO, "Empty queue");
        // No reschedule here, and isStopping stops onDestroy from adding one, so an empty queue
        // ends the alarm cycle.
        stopService();
    }

    @Override
    public void syncDone() {
        appLogging.log(RequestSyncService.class, Level.INFO, "Sync done");
        rescheduleService();
        stopService();
    }

    @Override
    public void syncError() {
        appLogging.log(RequestSyncService.class, Level.INFO, "Sync error");
        rescheduleService();
        stopService();
    }

    @Override
    public void syncError(NetworkError error) {
        appLogging.log(RequestSyncService.class, Level.INFO, "Sync network error - " + error);
        rescheduleService();
        stopService();
    }

    /**
     * To acquire the wake lock
     */
    private synchronized void acquireWakeLock() {
        appLogging.log(RequestSyncService.class, Level.INFO, "Acquiring wake lock");

        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Reuse the existing lock so a repeated start does not leak a held one
        if (wakeLock == null)
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_TAG);

        // Wake locks count acquisitions by default; acquiring only when not held keeps a single
        // acquire matched by the single release in releaseWakeLock.
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    /**
     * To release the wake lock
     */
    private synchronized void releaseWakeLock() {
        appLogging.log(RequestSyncService.class, Level.INFO, "Releasing wake lock");

        // Null when the service is destroyed before any start command ran.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * To re-schedule the service for the next alarm
     */
    private void rescheduleService() {
        SettingsSharedPreferences settingsSharedPreferences = new SettingsSharedPreferences(this);
        long retryTimeInMillis = settingsSharedPreferences.getLong(ApplicationConstants.KEY_RETRY_TIME,
                ApplicationConstants.DEFAULT_RETRY_TIME);
        // Example: a stored retryTime of 600,000 puts the alarm ten minutes ahead; with
        // DEFAULT_RETRY_TIME as the fallback it is three hours.
        long nextAlarmTimeInMillis = System.currentTimeMillis() + retryTimeInMillis;
        appLogging.log(RequestSyncService.class, Level.INFO, "Rescheduling request sync receiver - " + nextAlarmTimeInMillis);
        // Targets the receiver rather than the service, so that when the alarm fires the receiver
        // can check whether a pass is still running.
        ApplicationUtils.scheduleReceiverAlarm(this, RequestSyncReceiver.class, nextAlarmTimeInMillis);
    }

    /**
     * To start syncing requests
     */
    private void startSyncing() {
        appLogging.log(RequestSyncService.class, Level.INFO, "Starting requests sync network service");
        // A fresh network service per pass, given this service as both context and listener.
        RequestSyncNetworkService requestsSyncNetworkService = new RequestSyncNetworkService(this, this);
        requestsSyncNetworkService.startSyncing();
    }

    /**
     * To stop the current service
     */
    private void stopService() {
        appLogging.log(RequestSyncService.class, Level.INFO, "Stopping service");
        // Set before stopSelf so that onDestroy, which stopSelf leads to, skips a second
        // reschedule.
        isStopping = true;
        stopSelf();
    }
}
