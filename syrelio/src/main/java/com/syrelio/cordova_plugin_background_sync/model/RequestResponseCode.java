/*
 * Pairs a request type string with the array of ResponseCodeAction rules for that type, and
 * Configuration holds an array of these pairs. The setter keeps the caller's array reference, and
 * toString expands it through Arrays.toString.
 */
package com.syrelio.cordova_plugin_background_sync.model;

import java.util.Arrays;

/**
 * The model or POJO class holding the various request and its response codes on Background Sync Plugin
 */

public class RequestResponseCode {

    private String requestType;
    /**
     * Nothing here enforces an order or unique codes within the array, so whatever reads it
     * decides which entry applies when codes repeat.
     */
    private ResponseCodeAction[] responseCodeActions;

    public String getRequestType() {
        return requestType;
    }

    public ResponseCodeAction[] getResponseCodeActions() {
        return responseCodeActions;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public void setResponseCodeActions(ResponseCodeAction[] responseCodeActions) {
        this.responseCodeActions = responseCodeActions;
    }

    @Override
    public String toString() {
        return "RequestResponseCode{" +
                "requestType='" + requestType + '\'' +
                ", responseCodeActions=" + Arrays.toString(responseCodeActions) +
                '}';
    }
}
