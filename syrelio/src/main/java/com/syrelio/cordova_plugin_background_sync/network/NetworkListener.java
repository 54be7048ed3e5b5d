package com.syrelio.cordova_plugin_background_sync.network;

/**
 * This interface or listener is used on the Non-Blocking Call which is performed to post the data
 * to the server. This interface will be used on {@link NetworkCommunicator}
 */

public interface NetworkListener {

    /**
     * Response in case of Success
     *
     * @param responseData - The success response data sent by the server on success
     */
    void success(final String responseData);

    /**
     * Response in case of Error
     *
     * @param networkError - The error response object describing the failure
     */
    void communicationError(final NetworkError networkError);
}
