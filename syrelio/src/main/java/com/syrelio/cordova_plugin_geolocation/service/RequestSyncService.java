/*
 * Sends queued requests to the server while holding a partial wake lock and arranges the next
 * attempt through an alarm for RequestSyncReceiver. A start command first checks for internet
 * access. If there is access, it runs RequestSyncNetworkService with this service as its
 * RequestQueueListener. If not, it reschedules and stops right away. The listener callbacks decide
 * how the run ends: emptyQueue stops without rescheduling, while syncDone and both syncError
 * variants reschedule and then stop. The isStopping flag tells onDestroy whether the service ended
 * through stopService. If it did not, onDestroy reschedules, so a service destroyed by other means
 * still gets a next attempt.
 */
package com.syrelio.cordova_plugin_geolocation.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import com.syrelio.cordova_plugin_geolocation.database.settings.SettingsSharedPreferences;
import com.syrelio.cordova_plugin_geolocation.network.NetworkError;
import com.syrelio.cordova_plugin_geolocation.network_service.RequestQueueListener;
import com.syrelio.cordova_plugin_geolocation.network_service.RequestSyncNetworkService;
import com.syrelio.cordova_plugin_geolocation.receiver.RequestSyncReceiver;
import com.syrelio.cordova_plugin_geolocation.utils.ApplicationUtils;
import com.syrelio.cordova_plugin_geolocation.utils.ApplicationConstants;
import com.syrelio.logging.AppLogging;

import org.apache.log4j.Level;

public class RequestSyncService extends Service implements RequestQueueListener {

    private static final String WAKE_LOCK_TAG = "RequestSyncService";
    private PowerManager.WakeLock wakeLock;
    private PowerManager powerManager;

    /**
     * Set only by stopService. While it is false, onDestroy treats the destruction as unplanned
     * and schedules a retry.
     */
    private boolean isStopping = false;

    private AppLogging appLogging = AppLogging.getInstance();

    public RequestSyncService() {
    }

    /**
     * Synchronized together with releaseWakeLock on the service instance, so creating, acquiring
     * and releasing the lock do not overlap. The isHeld check keeps one hold on the
     * reference-counted lock.
     */
    private synchronized void acquireWakeLock() {
        appLogging.log(RequestSyncService.class, Level.INFO, "Acquiring wake lock");
        powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        if (wakeLock == null)
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_TAG);
        if (!wakeLock.isHeld()) wakeLock.acquire();
    }

    private synchronized void releaseWakeLock() {
        appLogging.log(RequestSyncService.class, Level.INFO, "Releasing wake lock");
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

    /**
     * The delay comes from the "syncRetryTime" setting, or
     * ApplicationConstants.DEFAULT_SYNC_RETRY_TIME when it is absent. For example, a delay of
     * 300,000 ms at time 1,000 ms schedules the alarm for 301,000 ms.
     */
    private void rescheduleService() {
        SettingsSharedPreferences settingsSharedPreferences = new SettingsSharedPreferences(this);
        long resyncTime = settingsSharedPreferences.getLong("syncRetryTime", ApplicationConstants.DEFAULT_SYNC_RETRY_TIME);
        long rescheduleTime = System.currentTimeMillis() + resyncTime;
        appLogging.log(RequestSyncService.class, Level.INFO, "Rescheduling request sync receiver - " + rescheduleTime);
        // Cancelling first leaves a single pending alarm for the receiver instead of adding
        // another one.
        ApplicationUtils.cancelReceiverAlarm(this, RequestSyncReceiver.class);
        ApplicationUtils.scheduleReceiverAlarm(this, RequestSyncReceiver.class, rescheduleTime);
    }

    private void startSyncing() {
        appLogging.log(RequestSyncService.class, Level.INFO, "Starting requests sync network service");
        RequestSyncNetworkService requestSyncNetworkService = new RequestSyncNetworkService(this, this);
        requestSyncNetworkService.startSyncing();
    }

    private void stopService() {
        appLogging.log(RequestSyncService.class, Level.INFO, "Stopping service");
        // This must be set before stopSelf so that onDestroy sees a planned stop and does not
        // reschedule a second time.
        isStopping = true;
        stopSelf();
    }

    @Override
    public void emptyQueue() {
        appLogging.log(RequestSyncService.class, Level.INFO, "Empty queue");
        stopService();
    }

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
        // This reschedules only when the service is destroyed without going through stopService.
        if (!isStopping) rescheduleService();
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
        acquireWakeLock();
        // Without internet the network service is never created. The run is rescheduled and the
        // service stops within this same call.
        if (ApplicationUtils.isInternetAvailable(this))
            startSyncing();
        else {
            appLogging.log(RequestSyncService.class, Level.INFO, "Internet not available, rescheduling service");
            rescheduleService();
            stopService();
        }
        // START_STICKY asks the system to recreate the service after it is killed. The intent is
        // not read here.
        return START_STICKY;
    }

    @Override
    public void onTrimMemory(int level) {
        appLogging.log(RequestSyncService.class, Level.INFO, "Trim memory level - " + level);
        super.onTrimMemory(level);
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
    public void syncError(NetworkError networkError) {
        appLogging.log(RequestSyncService.class, Level.INFO, "Sync network error - " + networkError);
        rescheduleService();
        stopService();
    }

}
