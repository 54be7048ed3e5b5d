package com.syrelio.application_location_manager.network;

/**
 * Used to communicate result back to server request initiator
 */
public interface NetworkProcessListener {

    /**
     * Initialize UI for getting ready for a new process
     *
     * @param metaData meta data sent to router through server so that currently busy UI ma be filtered out
     */
    void onPreExecute(Object metaData);

    /**
     * Communicate result back to server request initiator
     *
     * @param communicationResult the result communicated
     * @param metaData            meta data sent to router through server so that currently busy UI ma be filtered out
     */
    void onPostExecute(CommunicationResult communicationResult, Object metaData);

    /**
     * Cancellation callback. It receives the same metadata object that the other two callbacks
     * take.
     */
    void onCancelled(Object metadata);
}
