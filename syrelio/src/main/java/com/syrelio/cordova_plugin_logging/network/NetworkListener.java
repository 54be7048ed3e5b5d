/*
 * Callbacks through which NetworkCommunicator reports an error object or the response body text.
 */
package com.syrelio.cordova_plugin_logging.network;

public interface NetworkListener {
    void communicationError(NetworkError networkError);

    void success(String responseMessage);
}
