/*
 * A mutable holder for logging and upload options, with defaults used until the setters replace
 * them. toString prints every field for logging.
 */
package com.syrelio.cordova_plugin_logging.model;

public class Configuration {
    /**
     * extras and headers are typed Object, so toString shows whatever their own toString returns.
     */
    private Object extras;

    private Object headers;

    private String logsDirName = ".logs";

    /**
     * Default of 512; the class itself does not fix the unit.
     */
    private int logsFileSize = 512;

    /**
     * Default cap of 10 on the number of archive files per sync.
     */
    private int maxNoOfArchiveFilesToSync = 10;

    /**
     * Default cap of 50 log files.
     */
    private int maxNoOfLogsFiles = 50;

    /**
     * 3 * 60 * 60 * 1000 = 10,800,000, or three hours if read as milliseconds. Casting 1000 to
     * long makes the last multiplication long arithmetic.
     */
    private long retryTime = 3 * 60 * 60 * (long) 1000;

    private String url;

    /**
     * Defaults to true, so synced files are deleted unless the caller turns this off.
     */
    private boolean deleteSyncedFiles = true;

    public Object getExtras() {
        return extras;
    }

    public Object getHeaders() {
        return headers;
    }

    public String getLogsDirName() {
        return logsDirName;
    }

    public int getLogsFileSize() {
        return logsFileSize;
    }

    public int getMaxNoOfArchiveFilesToSync() {
        return maxNoOfArchiveFilesToSync;
    }

    public int getMaxNoOfLogsFiles() {
        return maxNoOfLogsFiles;
    }

    public long getRetryTime() {
        return retryTime;
    }

    public String getUrl() {
        return url;
    }

    public boolean isDeleteSyncedFiles() {
        return deleteSyncedFiles;
    }

    public void setDeleteSyncedFiles(boolean deleteSyncedFiles) {
        this.deleteSyncedFiles = deleteSyncedFiles;
    }

    public void setExtras(Object extras) {
        this.extras = extras;
    }

    public void setHeaders(Object headers) {
        this.headers = headers;
    }

    public void setLogsDirName(String logsDirName) {
        this.logsDirName = logsDirName;
    }

    public void setLogsFileSize(int logsFileSize) {
        this.logsFileSize = logsFileSize;
    }

    public void setMaxNoOfArchiveFilesToSync(int maxNoOfArchiveFilesToSync) {
        this.maxNoOfArchiveFilesToSync = maxNoOfArchiveFilesToSync;
    }

    public void setMaxNoOfLogsFiles(int maxNoOfLogsFiles) {
        this.maxNoOfLogsFiles = maxNoOfLogsFiles;
    }

    public void setRetryTime(long retryTime) {
        this.retryTime = retryTime;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The output includes the url and the headers object in full.
     */
    @Override
    public String toString() {
        return "Configuration{" +
                "url='" + url + '\'' +
                ", retryTime=" + retryTime +
                ", logsDirName='" + logsDirName + '\'' +
                ", logsFileSize=" + logsFileSize +
                ", maxNoOfLogsFiles=" + maxNoOfLogsFiles +
                ", maxNoOfArchiveFilesToSync=" + maxNoOfArchiveFilesToSync +
                ", deleteSyncedFiles=" + deleteSyncedFiles +
                ", extras=" + extras +
                ", headers=" + headers +
                '}';
    }
}
