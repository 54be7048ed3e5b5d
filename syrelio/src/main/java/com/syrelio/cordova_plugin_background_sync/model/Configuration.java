/*
 * Holds the sync settings: a target URL, a header string, a maximum batch size, a retry time and
 * the response-code rules for each request type. It is a plain mutable bean with no checks, so
 * unset fields stay null or zero. toString prints the nested RequestResponseCode array element by
 * element through Arrays.toString, which prints "null" when the array was never set.
 */
package com.syrelio.cordova_plugin_background_sync.model;

import java.util.Arrays;

/**
 * The model or POJO class holding the configuration to be used on Background Sync Plugin
 */

public class Configuration {

    private String headers;
    private int maxBatchSize;
    /**
     * The setter stores the caller's array and the getter hands back that same array, so changing
     * its elements elsewhere changes this configuration too.
     */
    private RequestResponseCode[] requestResponseCodes;
    private long retryTime;
    private String url;


    public String getHeaders() {
        return headers;
    }

    public int getMaxBatchSize() {
        return maxBatchSize;
    }

    public RequestResponseCode[] getRequestResponseCodes() {
        return requestResponseCodes;
    }

    public long getRetryTime() {
        return retryTime;
    }

    public String getUrl() {
        return url;
    }

    public void setHeaders(String headers) {
        this.headers = headers;
    }

    public void setMaxBatchSize(int maxBatchSize) {
        this.maxBatchSize = maxBatchSize;
    }

    public void setRequestResponseCodes(RequestResponseCode[] requestResponseCodes) {
        this.requestResponseCodes = requestResponseCodes;
    }

    public void setRetryTime(long retryTime) {
        this.retryTime = retryTime;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "Configuration{" +
                "url='" + url + '\'' +
                ", requestResponseCodes=" + Arrays.toString(requestResponseCodes) +
                ", retryTime=" + retryTime +
                ", maxBatchSize=" + maxBatchSize +
                ", headers='" + headers + '\'' +
                '}';
    }
}
