/*
 * Describes one queued request: a dbRowId number, the request body text, a header string, a
 * request type, the target URL and a requestTime value. All fields are filled one by one through
 * setters with no validation. A new instance therefore holds zero for dbRowId and requestTime and
 * null for every string until it is populated.
 */
package com.syrelio.cordova_plugin_background_sync.model;

/**
 * The model or POJO class holding the individual request to be handled by Background Sync Plugin
 */

public class RequestQueue {

    private int dbRowId;
    private String request;
    private String requestHeaders;
    private long requestTime;
    private String requestType;
    private String requestUrl;

    public int getDbRowId() {
        return dbRowId;
    }

    public String getRequest() {
        return request;
    }

    public String getRequestHeaders() {
        return requestHeaders;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public String getRequestType() {
        return requestType;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public void setDbRowId(int dbRowId) {
        this.dbRowId = dbRowId;
    }

    public void setRequest(String request) {
        this.request = request;
    }

    public void setRequestHeaders(String requestHeaders) {
        this.requestHeaders = requestHeaders;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    @Override
    public String toString() {
        // Body and header strings are written out verbatim, so logging this object records their
        // full contents, including any header values.
        return "RequestQueue{" +
                "dbRowId=" + dbRowId +
                ", requestType='" + requestType + '\'' +
                ", request='" + request + '\'' +
                ", requestTime=" + requestTime +
                ", requestUrl='" + requestUrl + '\'' +
                ", requestHeaders='" + requestHeaders + '\'' +
                '}';
    }
}
