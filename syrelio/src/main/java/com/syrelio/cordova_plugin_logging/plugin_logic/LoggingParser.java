package com.syrelio.cordova_plugin_logging.plugin_logic;

import android.content.Context;
import android.webkit.URLUtil;

import com.syrelio.cordova_plugin_logging.Logging;
import com.syrelio.cordova_plugin_logging.database.settings.SettingsDatabaseOperation;
import com.syrelio.cordova_plugin_logging.database.settings.SettingsSharedPreferences;
import com.syrelio.cordova_plugin_logging.model.Configuration;
import com.syrelio.cordova_plugin_logging.receiver.LogsSyncReceiver;
import com.syrelio.cordova_plugin_logging.utils.ApplicationConstants;
import com.syrelio.cordova_plugin_logging.utils.ApplicationUtils;
import com.syrelio.logging.AppLogging;

import java.io.File;

import org.apache.log4j.Level;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Validates a plugin configuration from JSON, stores it in shared preferences and drives the
 * logger and log sync from the stored values. Each public call ends in one success or one error
 * callback with a numeric code.
 */
public class LoggingParser {

    private Context context;
    private AppLogging appLogging = AppLogging.getInstance();
    private LoggingParserListener loggingParserListener;
    private static final int REQUEST_STORAGE_PERMISSION = 1000;

    public LoggingParser(Context context, LoggingParserListener loggingParserListener) {
        this.context = context;
        this.loggingParserListener = loggingParserListener;
    }

    /**
     * Returns true only when every required setting and each present optional one was written. A
     * null configuration returns false without touching storage.
     */
    private boolean saveConfiguration(Configuration configuration) {

        boolean success = false;
        if (configuration != null) {

            SettingsDatabaseOperation settingsDatabaseOperation = new SettingsDatabaseOperation();
            // Settings rows are cleared first, so values from an earlier configuration are removed
            // even though the new ones go to shared preferences.
            int number = settingsDatabaseOperation.clearSettings(context);
            appLogging.log(Logging.class, Level.INFO, "No. of settings rows deleted - " + number);

            SettingsSharedPreferences settingsSharedPreferences = new SettingsSharedPreferences(context);
            // A put counts as written when it returns 1 or more. The && chain stops at the first
            // failed put, so later keys are not written and the method returns false.
            if (settingsSharedPreferences.putString("url", configuration.getUrl()) >= 1  &&
                    settingsSharedPreferences.putLong("retryTime", configuration.getRetryTime()) >= 1 &&
                    settingsSharedPreferences.putString("logsDirName", configuration.getLogsDirName()) >= 1 &&
                    settingsSharedPreferences.putInt("logsFileSize", configuration.getLogsFileSize()) >= 1 &&
                    settingsSharedPreferences.putInt("maxNoOfLogsFiles", configuration.getMaxNoOfLogsFiles()) >= 1 &&
                    settingsSharedPreferences.putBoolean("deleteSyncedFiles", configuration.isDeleteSyncedFiles()) >= 1 &&
                    settingsSharedPreferences.putInt("maxNoOfArchiveFilesToSync", configuration.getMaxNoOfArchiveFilesToSync()) >= 1) {

                // Extras and headers are optional; they only count as failed when present and not stored
                int count = 1;
                if (configuration.getExtras() != null) {
                    count = settingsSharedPreferences.putString("extras", configuration.getExtras().toString());
                }

                if (count >= 1) {
                    count = 1;
                    if (configuration.getHeaders() != null) {
                        count = settingsSharedPreferences.putString("headers", configuration.getHeaders().toString());
                    }

                    if (count >= 1)
                        success = true;
                }

            }
        }

        return success;
    }

    /**
     * Sends a {code, message} object to the error callback, and does nothing without a listener.
     * If building the object fails, the callback still fires with whatever fields were set.
     */
    private void sendError(int code, String message) {

        if (loggingParserListener != null) {

            JSONObject errorJsonObject = new JSONObject();
            try {
                errorJsonObject.put("code", code);
                errorJsonObject.put("message", message);
            } catch (JSONException e) {
                appLogging.log(LoggingParser.class, Level.ERROR, "Exception while setting json object for sending error callback");
                appLogging.log(LoggingParser.class, e);
            }
            loggingParserListener.errorCallback(errorJsonObject);
        }
    }

    /**
     * Applies the stored settings to the static AppLogging setup, with the same defaults configure
     * uses when a key is missing.
     */
    private void setLogger() {

        SettingsSharedPreferences settingsSharedPreferences = new SettingsSharedPreferences(context);

        // logsFileSize is kept in kilobytes: the default 512 gives 512 * 1024 = 524288 bytes.
        AppLogging.setMaxFileSize(settingsSharedPreferences.getLong("logsFileSize", 512L) * 1024l);
        AppLogging.setLogPath(ApplicationConstants.LOGS_DIR_PATH + settingsSharedPreferences.getString("logsDirName", ".logs"));
        AppLogging.setLogFile(AppLogging.getLogPath() + File.separator + "Logs.log");
        AppLogging.setMaxBackupSize(settingsSharedPreferences.getInt("maxNoOfLogsFiles", 10));
        AppLogging.setLevel(Level.ALL);
        AppLogging.setRootLevel(Level.ALL);

        // Fetched again after the static setters, so later log calls here use the instance
        // AppLogging hands out now.
        appLogging = AppLogging.getInstance();
    }

    /**
     * Schedules LogsSyncReceiver for the current time so the sync check runs at once. Returns
     * false only when there is no context.
     */
    private boolean startSyncService() {

        boolean success = false;
        if (context != null) {

            long timeToStartService = System.currentTimeMillis();
            appLogging.log(Logging.class, Level.INFO, "Scheduling logs sync receiver - " + timeToStartService);
            ApplicationUtils.scheduleReceiverAlarm(context, LogsSyncReceiver.class, timeToStartService);

            success = true;
        }

        return success;
    }

    /**
     * Only the first array element is read. Missing optional keys take defaults. A key that is
     * present but null, out of range or of the wrong type stops with an error callback, and
     * nothing is saved.
     */
    public synchronized void configure(JSONArray jsonArray) {

        appLogging.log(Logging.class, Level.INFO, "Received JSON array for configuration - " + jsonArray);
        if (jsonArray != null && jsonArray.length() > 0) {

            try {

                // Throws JSONException, reported as code 15, when the first element is not a JSON
                // object.
                JSONObject joConfiguration = jsonArray.getJSONObject(0);
                appLogging.log(Logging.class, Level.INFO, "Received JSON object - " + joConfiguration);
                if (joConfiguration != null && joConfiguration.length() > 0) {

                    Configuration configuration = new Configuration();

                    String url;
                    // url is the only required key. Missing gives code 1; a value URLUtil rejects
                    // gives code 2.
                    if (joConfiguration.has("url")) {

                        url = joConfiguration.getString("url");
                        if (URLUtil.isValidUrl(url))
                            configuration.setUrl(url);
                        else {
                            sendError(2, "Invalid url");
                            return;
                        }
                    } else {
                        sendError(1, "url missing");
                        return;
                    }

                    // In milliseconds, since LogsSyncReceiver adds it to currentTimeMillis. The
                    // default 10800000 is 3 hours. Values below 600000 (10 minutes) give code 10;
                    // zero or negative gives code 3.
                    long retryTime = 10800000L;
                    if (joConfiguration.has("retryTime")) {

                        if (!joConfiguration.isNull("retryTime")) {

                            retryTime = joConfiguration.getLong("retryTime");
                            if (retryTime > 0) {

                                if (retryTime < 600000L) {
                                    sendError(10, "retryTime frequency is too low. It should not be less than 600000");
                                    return;
                                }
                            } else {
                                sendError(3, "Invalid retryTime");
                                return;
                            }
                        } else {
                            sendError(3, "Invalid retryTime");
                            return;
                        }
                    }
                    configuration.setRetryTime(retryTime);

                    // Blank names are rejected. setLogger appends the name to
                    // ApplicationConstants.LOGS_DIR_PATH.
                    String logsDirName = ".logs";
                    if (joConfiguration.has("logsDirName")) {

                        if (!joConfiguration.isNull("logsDirName")) {

                            logsDirName = joConfiguration.getString("logsDirName");
                            if (logsDirName == null || logsDirName.trim().isEmpty()) {
                                sendError(4, "Invalid logsDirName");
                                return;
                            }
                        } else {
                            sendError(4, "Invalid logsDirName");
                            return;
                        }
                    }
                    configuration.setLogsDirName(logsDirName);

                    // Kilobytes, accepted from 128 to 2048. Zero or negative gives code 5, below
                    // 128 gives code 11, above 2048 gives code 12.
                    int logsFileSize = 512;
                    if (joConfiguration.has("logsFileSize")) {

                        if (!joConfiguration.isNull("logsFileSize")) {

                            logsFileSize = joConfiguration.getInt("logsFileSize");
                            if (logsFileSize > 0) {

                                if (logsFileSize < 128) {
                                    sendError(11, "logsFileSize value is too less. It should not be less than 128");
                                    return;
                                } else if (logsFileSize > 2048) {
                                    sendError(12, "logsFileSize value exceeds limit of 2048");
                                    return;
                                }
                            } else {
                                sendError(5, "Invalid logsFileSize");
                                return;
                            }
                        } else {
                            sendError(5, "Invalid logsFileSize");
                            return;
                        }
                    }
                    configuration.setLogsFileSize(logsFileSize);

                    // Accepted from 1 to 50. Zero or negative gives code 6; above 50 gives code
                    // 13.
                    int maxNoOfLogsFiles = 10;
                    if (joConfiguration.has("maxNoOfLogsFiles")) {

                        if (!joConfiguration.isNull("maxNoOfLogsFiles")) {

                            maxNoOfLogsFiles = joConfiguration.getInt("maxNoOfLogsFiles");
                            if (maxNoOfLogsFiles > 0) {

                                if (maxNoOfLogsFiles > 50) {
                                    sendError(13, "maxNoOfLogsFiles value exceeds limit of 50");
                                    return;
                                }
                            } else {
                                sendError(6, "Invalid maxNoOfLogsFiles");
                                return;
                            }
                        } else {
                            sendError(6, "Invalid maxNoOfLogsFiles");
                            return;
                        }
                    }
                    configuration.setMaxNoOfLogsFiles(maxNoOfLogsFiles);

                    // Defaults to true; only an explicit null is rejected.
                    boolean deleteSyncedFiles = true;
                    if (joConfiguration.has("deleteSyncedFiles")) {

                        if (!joConfiguration.isNull("deleteSyncedFiles")) {

                            deleteSyncedFiles = joConfiguration.getBoolean("deleteSyncedFiles");
                        } else {
                            sendError(7, "Invalid deleteSyncedFiles");
                            return;
                        }
                    }
                    configuration.setDeleteSyncedFiles(deleteSyncedFiles);

                    // Accepted from 1 to 10. Zero or negative gives code 8; above 10 gives code
                    // 14.
                    int maxNoOfArchiveFilesToSync = 2;
                    if (joConfiguration.has("maxNoOfArchiveFilesToSync")) {

                        if (!joConfiguration.isNull("maxNoOfArchiveFilesToSync")) {

                            maxNoOfArchiveFilesToSync = joConfiguration.getInt("maxNoOfArchiveFilesToSync");
                            if (maxNoOfArchiveFilesToSync > 0) {

                                if (maxNoOfArchiveFilesToSync > 10) {
                                    sendError(14, "maxNoOfArchiveFilesToSync value exceeds limit of 10");
                                    return;
                                }
                            } else {
                                sendError(8, "Invalid maxNoOfArchiveFilesToSync");
                                return;
                            }
                        } else {
                            sendError(8, "Invalid maxNoOfArchiveFilesToSync");
                            return;
                        }
                    }
                    configuration.setMaxNoOfArchiveFilesToSync(maxNoOfArchiveFilesToSync);

                    // When present, must be a non-empty object and is stored as its JSON string.
                    // Null or empty gives code 9.
                    if (joConfiguration.has("extras")) {

                        if (!joConfiguration.isNull("extras")) {

                            JSONObject extrasJsonObject = joConfiguration.getJSONObject("extras");
                            if (extrasJsonObject != null && extrasJsonObject.keys() != null && extrasJsonObject.length() != 0) {
                                configuration.setExtras(extrasJsonObject.toString());
                            } else {
                                sendError(9, "Invalid extras");
                                return;
                            }
                        } else {
                            sendError(9, "Invalid extras");
                            return;
                        }
                    }

                    // Same rule as extras, with code 19.
                    if (joConfiguration.has("headers")) {

                        if (!joConfiguration.isNull("headers")) {

                            JSONObject headersJsonObject = joConfiguration.getJSONObject("headers");
                            if (headersJsonObject != null && headersJsonObject.keys() != null && headersJsonObject.length() != 0) {
                                configuration.setHeaders(headersJsonObject.toString());
                            } else {
                                sendError(19, "Invalid headers");
                                return;
                            }
                        } else {
                            sendError(19, "Invalid headers");
                            return;
                        }
                    }

                    appLogging.log(Logging.class, Level.INFO, "Parsed Configuration - " + configuration);

                    if (saveConfiguration(configuration)) {

                        // Without storage permission only the request is made and the logger and
                        // sync are not started, yet the success callback below still fires.
                        if (!ApplicationUtils.isStoragePermissionGranted(context)) {
                            ApplicationUtils.requestStoragePermission(context, REQUEST_STORAGE_PERMISSION);
                        } else {
                            setLogger();
                            startSyncService();
                        }
                    } else {
                        sendError(16, "Some internal error occurred while configuring");
                        return;
                    }
                } else {
                    sendError(15, "Invalid JSON");
                    return;
                }

            } catch (JSONException e) {
                // Any parse failure, including a value of the wrong type, ends as code 15 with the
                // exception message.
                appLogging.log(Logging.class, Level.ERROR, "Error while parsing configure() json");
                appLogging.log(Logging.class, e);
                sendError(15, e.getMessage());
                return;
            }

            // Reached only when every check passed and the settings were saved.
            if (loggingParserListener != null) {
                loggingParserListener.successCallback(null);
            }

        } else
            sendError(15, "Invalid JSON");
    }

    /**
     * The logger is re-applied from stored settings on every call, so messages follow the latest
     * configuration. A missing first element gives code 15.
     */
    public synchronized void log(JSONArray jsonArray, Level level) {

        try {

            String message = jsonArray.getString(0);

            setLogger();
            appLogging.log(Logging.class, level, message);

            if (loggingParserListener != null)
                loggingParserListener.successCallback(null);
        } catch (JSONException e) {
            appLogging.log(Logging.class, e);
            sendError(15, e.getMessage());
        }
    }

    /**
     * Offline gives code 18. Otherwise the sync receiver is scheduled at once, and code 17 comes
     * only when there is no context.
     */
    public void triggerSync() {

        appLogging.log(Logging.class, Level.INFO, "Trigger sync called");
        if (!ApplicationUtils.isInternetAvailable(context)) {
            sendError(18, "Internet is not available");
        } else {
            if (startSyncService()) {
                if (loggingParserListener != null)
                    loggingParserListener.successCallback(null);
            } else
                sendError(17, "Some internal error occurred while starting logs syncing");
        }
    }
}
