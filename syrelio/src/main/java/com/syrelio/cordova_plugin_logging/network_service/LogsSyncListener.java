/*
 * Receives the outcome of a log upload: completion, or failure with or without a network error.
 */
package com.syrelio.cordova_plugin_logging.network_service;

import com.syrelio.cordova_plugin_logging.network.NetworkError;

public interface LogsSyncListener {
    void syncDone();

    void syncError();

    void syncError(NetworkError error);
}
