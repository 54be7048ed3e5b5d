/*
 * Callbacks for the outcome of syncing queued requests: empty queue, error with or without
 * details, or completion.
 */
package com.syrelio.cordova_plugin_geolocation.network_service;

import com.syrelio.cordova_plugin_geolocation.network.NetworkError;

public interface RequestQueueListener {

    void emptyQueue();
    void syncError();
    void syncError(NetworkError networkError);
    void syncDone();

}
