package com.syrelio.cordova_plugin_background_sync.network_service;

import com.syrelio.cordova_plugin_background_sync.network.NetworkError;

/**
 * {@link RequestQueueListener} is the interface that will listen to the event of syncIntializer's request queue get executed
 * <pre>
 * <br><b>General Description :</b> 	This is a listener that will listen to the event of SyncInitializer will notify to app
 * <br/>                                about the queue execution of all the pending request in DB <br/>
 * </pre>
 */
public interface RequestQueueListener {

    /**
     * Called when no pending request is found, so nothing is sent.
     */
    public void emptyQueue();

    /**
     * This is the call back method that will notify application that the execution of all the pending request for sync is done.
     */
    public void syncDone();

    public void syncError();

    /**
     * Called with the failure details when the network call itself fails; queued rows are left
     * untouched.
     */
    public void syncError(NetworkError networkError);
}
