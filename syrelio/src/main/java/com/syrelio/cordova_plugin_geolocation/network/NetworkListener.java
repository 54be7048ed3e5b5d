/*
 * Receives NetworkCommunicator's outcome: the response body text, or a NetworkError.
 */
package com.syrelio.cordova_plugin_geolocation.network;

public interface NetworkListener {

    void success(String data);
    void communicationError(NetworkError error);
}
