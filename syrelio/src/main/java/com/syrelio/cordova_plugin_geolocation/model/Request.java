/*
 * Holds one stored request: its database row id, the request text, a request time and an integer
 * sync status, with plain getters and setters and a toString that quotes the text.
 */
package com.syrelio.cordova_plugin_geolocation.model;

public class Request {
    private int dbRowId;
    private String request;
    private long requestTime;
    private int syncStatus;

    public int getDbRowId() {
        return dbRowId;
    }

    public String getRequest() {
        return request;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public int getSyncStatus() {
        return syncStatus;
    }

    public void setDbRowId(int dbRowId) {
        this.dbRowId = dbRowId;
    }

    public void setRequest(String request) {
        this.request = request;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    public void setSyncStatus(int syncStatus) {
        this.syncStatus = syncStatus;
    }

    @Override
    public String toString() {
        return "Request{" +
                "dbRowId=" + dbRowId +
                ", request='" + request + '\'' +
                ", requestTime=" + requestTime +
                ", syncStatus=" + syncStatus +
                '}';
    }

    /**
     * syncStatus is an int and nothing here converts it to this enum; the ordinals run 0, 1 and 2
     * for UNSYNCED, SYNCING and SYNCED.
     */
    public enum SYNC_STATUS {UNSYNCED, SYNCING, SYNCED}
}
