package com.syrelio.application_location_manager.network.base_network_communicators;

/**
 * Used to communicate result back to server request initiator
 */
public interface BaseNetworkProcessListener {

    /**
     * Initialize UI for getting ready for a new process
     *
     * @param metaData meta data sent to router through server so that currently busy UI ma be filtered out
     */
    void onPreExecute(Object metaData);

    /**
     * Communicate result back to server request initiator
     *
     * @param result   the result communicated. Json extracted basic response string
     * @param metaData meta data sent to router through server so that currently busy UI ma be filtered out
     */
    void onPostExecute(String result, Object metaData);

    /**
     * Cancellation callback. It takes the same metadata as onPreExecute and onPostExecute, with no
     * result string.
     */
    void onCancelled(Object metaData);
}
