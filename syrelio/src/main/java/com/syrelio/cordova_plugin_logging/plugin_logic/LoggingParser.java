/*
 * Turns the plugin's JSON calls into saved logging settings, log writes and sync scheduling, and
 * reports each outcome through a LoggingParserListener. configure checks the first object of the
 * array field by field and stops at the first bad value with an error callback. When every field
 * passes, it saves the settings; if storage permission is granted, it then rebuilds the logger
 * from them and schedules LogsSyncReceiver. log reapplies the saved settings before every write,
 * so it uses whatever configure stored, or the defaults. triggerSync checks connectivity and then
 * schedules the same receiver. configure and log are synchronized on the instance; triggerSync is
 * not.
 */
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
 * Keeps no parsed state between calls; each call reads the JSON or SharedPreferences afresh.
 */
public class LoggingParser {

    /**
     * Used for SharedPreferences, the settings database, permission checks and alarm scheduling;
     * startSyncService reports failure when it is null.
     */
    private Context context;
    /**
     * Replaced in setLogger after the static logger settings change, so calls made after setLogger
     * go through the instance it returns.
     */
    private AppLogging appLogging = AppLogging.getInstance();
    private LoggingParserListener loggingParserListener;
    /**
     * Request code handed to requestStoragePermission when configure finds storage permission
     * missing.
     */
    private static final int REQUEST_STORAGE_PERMISSION = 1000;

    /**
     * The listener may be null; every callback site checks for that, so a null listener just
     * silences results.
     */
    public LoggingParser(Context context, LoggingParserListener loggingParserListener) {
        this.context = context;
        this.loggingParserListener = loggingParserListener;
    }

    /**
     * Returns true only when configuration is non-null and every write reports at least one stored
     * entry; a null configuration returns false without touching storage.
     */
    private boolean saveConfiguration(Configuration configuration) {

        boolean success = false;
        if (configuration != null) {

            SettingsDatabaseOperation settingsDatabaseOperation = new SettingsDatabaseOperation();
            // Clears the settings database before the new values are written to SharedPreferences;
            // the deleted-row count is only logged.
            int number = settingsDatabaseOperation.clearSettings(context);
            appLogging.log(Logging.class, Level.INFO, "No. of settings rows deleted - " + number);

            SettingsSharedPreferences settingsSharedPreferences = new SettingsSharedPreferences(context);
            // The && chain short-circuits: the first write that returns below 1 skips the rest, so
            // later keys keep their previous values and the method returns false.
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
                    // Reset to 1 so the headers step starts from a passing value; when headers are
                    // null nothing changes it.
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
     * Builds a {code, message} object and passes it to errorCallback; if a put throws, the partly
     * filled object is still sent. Does nothing when there is no listener.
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
     * Reads the saved settings, using the defaults for absent keys, and pushes them into the
     * static AppLogging configuration: file size, log directory, Logs.log inside that directory,
     * backup count and ALL levels.
     */
    private void setLogger() {

        SettingsSharedPreferences settingsSharedPreferences = new SettingsSharedPreferences(context);

        // The stored size is multiplied by BYTES_SIZE; a stored 5, for example, becomes 5 *
        // BYTES_SIZE.
        AppLogging.setMaxFileSize(settingsSharedPreferences.getLong("logsFileSize", ApplicationConstants.DEFAULT_LOGS_FILE_SIZE) * ApplicationConstants.BYTES_SIZE);
        // The directory is LOGS_DIR_PATH followed by the saved name, or .logs, the same default
        // that configure uses.
        AppLogging.setLogPath(ApplicationConstants.LOGS_DIR_PATH + settingsSharedPreferences.getString("logsDirName", ".logs"));
        AppLogging.setLogFile(AppLogging.getLogPath() + File.separator + "Logs.log");
        AppLogging.setMaxBackupSize(settingsSharedPreferences.getInt("maxNoOfLogsFiles", ApplicationConstants.DEFAULT_MAX_NO_OF_LOGS_FILES));
        AppLogging.setLevel(Level.ALL);
        AppLogging.setRootLevel(Level.ALL);

        appLogging = AppLogging.getInstance();
    }

    /**
     * Schedules LogsSyncReceiver with the current time as its trigger. It returns false only when
     * context is null, which triggerSync turns into ERROR_TRIGGER_SYNC_FAILED.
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
     * Only index 0 of the array is read, and extra elements are ignored. A null or empty array, or
     * an empty first object, yields ERROR_INVALID_JSON. Each validation failure sends one error
     * and returns, so successCallback fires only after the whole object has passed and been saved.
     */
    public synchronized void configure(JSONArray jsonArray) {

        appLogging.log(Logging.class, Level.INFO, "Received JSON array for configuration - " + jsonArray);
        if (jsonArray != null && jsonArray.length() > 0) {

            try {

                JSONObject joConfiguration = jsonArray.getJSONObject(0);
                appLogging.log(Logging.class, Level.INFO, "Received JSON object - " + joConfiguration);
                if (joConfiguration != null && joConfiguration.length() > 0) {

                    Configuration configuration = new Configuration();

                    String url;
                    // url is the only required key; it must be present and pass
                    // URLUtil.isValidUrl, or the call ends with the matching error.
                    if (joConfiguration.has("url")) {

                        url = joConfiguration.getString("url");
                        if (URLUtil.isValidUrl(url))
                            configuration.setUrl(url);
                        else {
                            sendError(ApplicationConstants.ERROR_INVALID_URL,
                                    ApplicationConstants.ERROR_MESSAGE_INVALID_URL);
                            return;
                        }
                    } else {
                        sendError(ApplicationConstants.ERROR_URL_REQUIRED,
                                ApplicationConstants.ERROR_MESSAGE_URL_REQUIRED);
                        return;
                    }

                    // The optional keys share one pattern: absent keeps the default, present but
                    // JSON null is an error, and a present value is range checked. has() is true
                    // for a JSON null, which is why isNull is tested separately.
                    long retryTime = ApplicationConstants.DEFAULT_RETRY_TIME;
                    if (joConfiguration.has("retryTime")) {

                        if (!joConfiguration.isNull("retryTime")) {

                            // A non-numeric value makes getLong throw, which lands in the catch
                            // below as ERROR_INVALID_JSON. Zero or a negative value is invalid; a
                            // positive value below MIN_RETRY_TIME is rejected as too frequent.
                            retryTime = joConfiguration.getLong("retryTime");
                            if (retryTime > 0) {

                                if (retryTime < ApplicationConstants.MIN_RETRY_TIME) {
                                    sendError(ApplicationConstants.ERROR_RETRY_TIME_TOO_FREQUENT,
                                            ApplicationConstants.ERROR_MESSAGE_RETRY_TIME_TOO_FREQUENT);
                                    return;
                                }
                            } else {
                                sendError(ApplicationConstants.ERROR_INVALID_RETRY_TIME,
                                        ApplicationConstants.ERROR_MESSAGE_INVALID_RETRY_TIME);
                                return;
                            }
                        } else {
                            sendError(ApplicationConstants.ERROR_INVALID_RETRY_TIME,
                                    ApplicationConstants.ERROR_MESSAGE_INVALID_RETRY_TIME);
                            return;
                        }
                    }
                    configuration.setRetryTime(retryTime);

                    String logsDirName = ".logs";
                    if (joConfiguration.has("logsDirName")) {

                        if (!joConfiguration.isNull("logsDirName")) {

                            logsDirName = joConfiguration.getString("logsDirName");
                            // A blank name such as three spaces is rejected after trimming.
                            if (logsDirName == null || logsDirName.trim().isEmpty()) {
                                sendError(ApplicationConstants.ERROR_INVALID_LOGS_DIR_NAME,
                                        ApplicationConstants.ERROR_MESSAGE_INVALID_LOGS_DIR_NAME);
                                return;
                            }
                        } else {
                            sendError(ApplicationConstants.ERROR_INVALID_LOGS_DIR_NAME,
                                    ApplicationConstants.ERROR_MESSAGE_INVALID_LOGS_DIR_NAME);
                            return;
                        }
                    }
                    configuration.setLogsDirName(logsDirName);

                    int logsFileSize = ApplicationConstants.DEFAULT_LOGS_FILE_SIZE;
                    if (joConfiguration.has("logsFileSize")) {

                        if (!joConfiguration.isNull("logsFileSize")) {

                            logsFileSize = joConfiguration.getInt("logsFileSize");
                            // The accepted range is MIN_LOGS_FILE_SIZE through MAX_LOGS_FILE_SIZE
                            // inclusive; zero or a negative value gets the invalid-size error, not
                            // the too-small one.
                            if (logsFileSize > 0) {

                                if (logsFileSize < ApplicationConstants.MIN_LOGS_FILE_SIZE) {
                                    sendError(ApplicationConstants.ERROR_LOGS_FILE_SIZE_TOO_LESS,
                                            ApplicationConstants.ERROR_MESSAGE_LOGS_FILE_SIZE_TOO_LESS);
                                    return;
                                } else if (logsFileSize > ApplicationConstants.MAX_LOGS_FILE_SIZE) {
                                    sendError(ApplicationConstants.ERROR_LOGS_FILE_SIZE_LIMIT_EXCEEDS,
                                            ApplicationConstants.ERROR_MESSAGE_LOGS_FILE_SIZE_LIMIT_EXCEEDS);
                                    return;
                                }
                            } else {
                                sendError(ApplicationConstants.ERROR_INVALID_LOGS_FILE_SIZE,
                                        ApplicationConstants.ERROR_MESSAGE_INVALID_LOGS_FILE_SIZE);
                                return;
                            }
                        } else {
                            sendError(ApplicationConstants.ERROR_INVALID_LOGS_FILE_SIZE,
                                    ApplicationConstants.ERROR_MESSAGE_INVALID_LOGS_FILE_SIZE);
                            return;
                        }
                    }
                    configuration.setLogsFileSize(logsFileSize);

                    int maxNoOfLogsFiles = ApplicationConstants.DEFAULT_MAX_NO_OF_LOGS_FILES;
                    if (joConfiguration.has("maxNoOfLogsFiles")) {

                        if (!joConfiguration.isNull("maxNoOfLogsFiles")) {

                            maxNoOfLogsFiles = joConfiguration.getInt("maxNoOfLogsFiles");
                            // The accepted range is 1 through MAX_NO_OF_LOGS_FILES inclusive; zero
                            // or a negative value gets the invalid error.
                            if (maxNoOfLogsFiles > 0) {

                                if (maxNoOfLogsFiles > ApplicationConstants.MAX_NO_OF_LOGS_FILES) {
                                    sendError(ApplicationConstants.ERROR_MAX_NO_OF_LOGS_FILES_LIMIT_EXCEEDS,
                                            ApplicationConstants.ERROR_MESSAGE_MAX_NO_OF_LOGS_FILES_LIMIT_EXCEEDS);
                                    return;
                                }
                            } else {
                                sendError(ApplicationConstants.ERROR_INVALID_MAX_NO_OF_LOGS_FILES,
                                        ApplicationConstants.ERROR_MESSAGE_INVALID_MAX_NO_OF_LOGS_FILES);
                                return;
                            }
                        } else {
                            sendError(ApplicationConstants.ERROR_INVALID_MAX_NO_OF_LOGS_FILES,
                                    ApplicationConstants.ERROR_MESSAGE_INVALID_MAX_NO_OF_LOGS_FILES);
                            return;
                        }
                    }
                    configuration.setMaxNoOfLogsFiles(maxNoOfLogsFiles);

                    // Defaults to true; among present values, only an explicit JSON null is
                    // rejected.
                    boolean deleteSyncedFiles = true;
                    if (joConfiguration.has("deleteSyncedFiles")) {

                        if (!joConfiguration.isNull("deleteSyncedFiles")) {

                            deleteSyncedFiles = joConfiguration.getBoolean("deleteSyncedFiles");
                        } else {
                            sendError(ApplicationConstants.ERROR_INVALID_DELETE_SYNCED_FILES,
                                    ApplicationConstants.ERROR_MESSAGE_INVALID_DELETE_SYNCED_FILES);
                            return;
                        }
                    }
                    configuration.setDeleteSyncedFiles(deleteSyncedFiles);

                    int maxNoOfArchiveFilesToSync = ApplicationConstants.DEFAULT_MAX_NO_OF_ARCHIVE_FILES_TO_SYNC;
                    if (joConfiguration.has("maxNoOfArchiveFilesToSync")) {

                        if (!joConfiguration.isNull("maxNoOfArchiveFilesToSync")) {

                            maxNoOfArchiveFilesToSync = joConfiguration.getInt("maxNoOfArchiveFilesToSync");
                            // The accepted range is 1 through MAX_NO_OF_ARCHIVE_FILES_TO_SYNC
                            // inclusive.
                            if (maxNoOfArchiveFilesToSync > 0) {

                                if (maxNoOfArchiveFilesToSync > ApplicationConstants.MAX_NO_OF_ARCHIVE_FILES_TO_SYNC) {
                                    sendError(ApplicationConstants.ERROR_MAX_NO_OF_ARCHIVE_FILES_TO_SYNC_LIMIT_EXCEEDS,
                                            ApplicationConstants.ERROR_MESSAGE_MAX_NO_OF_ARCHIVE_FILES_TO_SYNC_LIMIT_EXCEEDS);
                                    return;
                                }
                            } else {
                                sendError(ApplicationConstants.ERROR_INVALID_MAX_NO_OF_ARCHIVE_FILES_TO_SYNC,
                                        ApplicationConstants.ERROR_MESSAGE_INVALID_MAX_NO_OF_ARCHIVE_FILES_TO_SYNC);
                                return;
                            }
                        } else {
                            sendError(ApplicationConstants.ERROR_INVALID_MAX_NO_OF_ARCHIVE_FILES_TO_SYNC,
                                    ApplicationConstants.ERROR_MESSAGE_INVALID_MAX_NO_OF_ARCHIVE_FILES_TO_SYNC);
                            return;
                        }
                    }
                    configuration.setMaxNoOfArchiveFilesToSync(maxNoOfArchiveFilesToSync);

                    // extras stays unset when absent. When present, it must be a JSON object with
                    // at least one key, so {} is rejected; a non-object value makes getJSONObject
                    // throw into the JSONException branch.
                    if (joConfiguration.has("extras")) {

                        if (!joConfiguration.isNull("extras")) {

                            JSONObject extrasJsonObject = joConfiguration.getJSONObject("extras");
                            if (extrasJsonObject != null && extrasJsonObject.keys() != null && extrasJsonObject.length() != 0) {
                                // Stored on the configuration as the object's JSON text.
                                configuration.setExtras(extrasJsonObject.toString());
                            } else {
                                sendError(ApplicationConstants.ERROR_INVALID_EXTRAS,
                                        ApplicationConstants.ERROR_MESSAGE_INVALID_EXTRAS);
                                return;
                            }
                        } else {
                            sendError(ApplicationConstants.ERROR_INVALID_EXTRAS,
                                    ApplicationConstants.ERROR_MESSAGE_INVALID_EXTRAS);
                            return;
                        }
                    }

                    // Headers follow the same rules as extras: absent leaves them unset, and null,
                    // {} or a non-object value is an error.
                    if (joConfiguration.has("headers")) {

                        if (!joConfiguration.isNull("headers")) {

                            JSONObject headersJsonObject = joConfiguration.getJSONObject("headers");
                            if (headersJsonObject != null && headersJsonObject.keys() != null && headersJsonObject.length() != 0) {
                                configuration.setHeaders(headersJsonObject.toString());
                            } else {
                                sendError(ApplicationConstants.ERROR_INVALID_HEADERS,
                                        ApplicationConstants.ERROR_MESSAGE_INVALID_HEADERS);
                                return;
                            }
                        } else {
                            sendError(ApplicationConstants.ERROR_INVALID_HEADERS,
                                    ApplicationConstants.ERROR_MESSAGE_INVALID_HEADERS);
                            return;
                        }
                    }

                    appLogging.log(Logging.class, Level.INFO, "Parsed Configuration - " + configuration);

                    // Without storage permission, the settings are saved and permission is
                    // requested, but the logger is not rebuilt and no sync is scheduled here;
                    // successCallback still fires below.
                    if (saveConfiguration(configuration)) {

                        if (!ApplicationUtils.isStoragePermissionGranted(context)) {
                            ApplicationUtils.requestStoragePermission(context, REQUEST_STORAGE_PERMISSION);
                        } else {
                            setLogger();
                            startSyncService();
                        }
                    } else {
                        sendError(ApplicationConstants.ERROR_SAVING_CONFIGURATION,
                                ApplicationConstants.ERROR_MESSAGE_SAVING_CONFIGURATION);
                        return;
                    }
                } else {
                    sendError(ApplicationConstants.ERROR_INVALID_JSON,
                            ApplicationConstants.ERROR_MESSAGE_INVALID_JSON);
                    return;
                }

            } catch (JSONException e) {
                // Any type mismatch or failed getter above ends here; the exception's own message,
                // not a constant, goes to the error callback.
                appLogging.log(Logging.class, Level.ERROR, "Error while parsing configure() json");
                appLogging.log(Logging.class, e);
                sendError(ApplicationConstants.ERROR_INVALID_JSON, e.getMessage());
                return;
            }

            // Reached only when every check passed and the save succeeded, because each failure
            // path returns.
            if (loggingParserListener != null) {
                loggingParserListener.successCallback(null);
            }

        } else
            sendError(ApplicationConstants.ERROR_INVALID_JSON,
                    ApplicationConstants.ERROR_MESSAGE_INVALID_JSON);
    }

    /**
     * The message is element 0 of the array; an empty array makes getString throw, which produces
     * ERROR_INVALID_JSON. setLogger runs before every write, so the logger reflects the latest
     * saved settings, or the defaults when none are stored.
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
            sendError(ApplicationConstants.ERROR_INVALID_JSON, e.getMessage());
        }
    }

    /**
     * Checks connectivity first: without internet it sends ERROR_INTERNET_UNAVAILABLE; with
     * internet it schedules the sync receiver at the current time and reports success.
     */
    public void triggerSync() {

        appLogging.log(Logging.class, Level.INFO, "Trigger sync called");
        if (!ApplicationUtils.isInternetAvailable(context)) {
            sendError(ApplicationConstants.ERROR_INTERNET_UNAVAILABLE,
                    ApplicationConstants.ERROR_MESSAGE_INTERNET_UNAVAILABLE);
        } else {
            if (startSyncService()) {
                if (loggingParserListener != null)
                    loggingParserListener.successCallback(null);
            } else
                sendError(ApplicationConstants.ERROR_TRIGGER_SYNC_FAILED,
                        ApplicationConstants.ERROR_MESSAGE_TRIGGER_SYNC_FAILED);
        }
    }
}
