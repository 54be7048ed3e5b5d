/*
 * Gathers the plugin's fixed values in one place: defaults for each configurable setting, and the
 * keys those settings are stored under. It also holds the limits a setting must respect, numeric
 * error codes paired with messages, and three tag names. Settings are read by key with the
 * matching DEFAULT_ value as fallback, as LogsSyncService does with KEY_RETRY_TIME and
 * DEFAULT_RETRY_TIME.
 */
package com.syrelio.cordova_plugin_logging.utils;

import android.os.Environment;

import java.io.File;

public class ApplicationConstants {
    /**
     * Not final: it is computed once when the class loads, from the external storage root plus a
     * trailing separator, and can be reassigned.
     */
    public static String LOGS_DIR_PATH = Environment.getExternalStorageDirectory() + File.separator;

    public static final long BYTES_SIZE = 1024;

    /**
     * 3 × 60 × 60 × 1000 = 10,800,000 ms, three hours between syncs when no retryTime is stored.
     */
    public static final long DEFAULT_RETRY_TIME = (3 * 60 * 60 * 1000);

    public static final boolean DEFAULT_DELETE_SYNCED_FILES = true;

    public static final int DEFAULT_MAX_NO_OF_ARCHIVE_FILES_TO_SYNC = 2;

    public static final int DEFAULT_MAX_NO_OF_LOGS_FILES = 10;

    public static final int DEFAULT_LOGS_FILE_SIZE = 512;

    public static final String DEFAULT_LOGS_DIR_NAME = ".logs";

    public static final String KEY_EXTRAS = "extras";

    public static final String KEY_HEADERS = "headers";

    public static final String KEY_URL = "url";

    /**
     * LogsSyncService reads this key through SettingsSharedPreferences.getLong, falling back to
     * DEFAULT_RETRY_TIME when it is absent.
     */
    public static final String KEY_RETRY_TIME = "retryTime";

    public static final String KEY_DELETE_SYNCED_FILES = "deleteSyncedFiles";

    public static final String KEY_MAX_NO_OF_ARCHIVE_FILES_TO_SYNC = "maxNoOfArchiveFilesToSync";

    public static final String KEY_MAX_NO_OF_LOGS_FILES = "maxNoOfLogsFiles";

    public static final String KEY_LOGS_FILE_SIZE = "logsFileSize";

    public static final String KEY_LOGS_DIR_NAME = "logsDirName";

    /**
     * Error codes run consecutively from 0x01 to 0x13, each followed by its message constant; a
     * new error needs a code not already taken so that none collide.
     */
    public static final int ERROR_URL_REQUIRED = 0x01;

    public static final String ERROR_MESSAGE_URL_REQUIRED = "url missing";

    public static final int ERROR_INVALID_URL = 0x02;

    public static final String ERROR_MESSAGE_INVALID_URL = "Invalid url";

    public static final int ERROR_INVALID_RETRY_TIME = 0x03;

    public static final String ERROR_MESSAGE_INVALID_RETRY_TIME = "Invalid retryTime";

    public static final int ERROR_INVALID_LOGS_DIR_NAME = 0x04;

    public static final String ERROR_MESSAGE_INVALID_LOGS_DIR_NAME = "Invalid logsDirName";

    public static final int ERROR_INVALID_LOGS_FILE_SIZE = 0x05;

    public static final String ERROR_MESSAGE_INVALID_LOGS_FILE_SIZE = "Invalid logsFileSize";

    public static final int ERROR_INVALID_MAX_NO_OF_LOGS_FILES = 0x06;

    public static final String ERROR_MESSAGE_INVALID_MAX_NO_OF_LOGS_FILES = "Invalid maxNoOfLogsFiles";

    public static final int ERROR_INVALID_DELETE_SYNCED_FILES = 0x07;

    public static final String ERROR_MESSAGE_INVALID_DELETE_SYNCED_FILES = "Invalid deleteSyncedFiles";

    public static final int ERROR_INVALID_MAX_NO_OF_ARCHIVE_FILES_TO_SYNC = 0x08;

    public static final String ERROR_MESSAGE_INVALID_MAX_NO_OF_ARCHIVE_FILES_TO_SYNC = "Invalid maxNoOfArchiveFilesToSync";

    public static final int ERROR_INVALID_EXTRAS = 0x09;

    public static final String ERROR_MESSAGE_INVALID_EXTRAS = "Invalid extras";

    public static final int ERROR_RETRY_TIME_TOO_FREQUENT = 0x0A;

    /**
     * The 600000 in this text is written out by hand and equals MIN_RETRY_TIME, so the two must
     * change together.
     */
    public static final String ERROR_MESSAGE_RETRY_TIME_TOO_FREQUENT = "retryTime frequency is too low. It should not be less than 600000";

    /**
     * 10 × 60 × 1000 = 600,000 ms, ten minutes, against a default of three hours.
     */
    public static final long MIN_RETRY_TIME = (10 * 60 * 1000);

    public static final int ERROR_LOGS_FILE_SIZE_TOO_LESS = 0x0B;

    /**
     * Likewise, the 128 in this text is a literal equal to MIN_LOGS_FILE_SIZE, so the two must
     * change together.
     */
    public static final String ERROR_MESSAGE_LOGS_FILE_SIZE_TOO_LESS = "logsFileSize value is too less. It should not be less than 128";

    /**
     * Together with MAX_LOGS_FILE_SIZE this bounds logsFileSize between 128 and 2048; the default
     * of 512 lies inside that range.
     */
    public static final int MIN_LOGS_FILE_SIZE = 128;

    public static final int MAX_LOGS_FILE_SIZE = 2048;

    public static final int ERROR_LOGS_FILE_SIZE_LIMIT_EXCEEDS = 0x0C;

    /**
     * Built by concatenating compile-time constants, giving "logsFileSize value exceeds limit of
     * 2048", so the text follows MAX_LOGS_FILE_SIZE automatically.
     */
    public static final String ERROR_MESSAGE_LOGS_FILE_SIZE_LIMIT_EXCEEDS = "logsFileSize value exceeds limit of " + MAX_LOGS_FILE_SIZE;

    /**
     * The default of 10 stays under this cap of 50, just as
     * DEFAULT_MAX_NO_OF_ARCHIVE_FILES_TO_SYNC of 2 stays under its cap of 10.
     */
    public static final int MAX_NO_OF_LOGS_FILES = 50;

    public static final int ERROR_MAX_NO_OF_LOGS_FILES_LIMIT_EXCEEDS = 0x0D;

    public static final String ERROR_MESSAGE_MAX_NO_OF_LOGS_FILES_LIMIT_EXCEEDS = "maxNoOfLogsFiles value exceeds limit of " + MAX_NO_OF_LOGS_FILES;

    public static final int MAX_NO_OF_ARCHIVE_FILES_TO_SYNC = 10;

    public static final int ERROR_MAX_NO_OF_ARCHIVE_FILES_TO_SYNC_LIMIT_EXCEEDS = 0x0E;

    public static final String ERROR_MESSAGE_MAX_NO_OF_ARCHIVE_FILES_TO_SYNC_LIMIT_EXCEEDS = "maxNoOfArchiveFilesToSync value exceeds limit of " + MAX_NO_OF_ARCHIVE_FILES_TO_SYNC;

    public static final int ERROR_INVALID_JSON = 0x0F;

    public static final String ERROR_MESSAGE_INVALID_JSON = "Invalid JSON";

    public static final int ERROR_SAVING_CONFIGURATION = 0x10;

    public static final String ERROR_MESSAGE_SAVING_CONFIGURATION = "Some internal error occurred while configuring";

    public static final int ERROR_TRIGGER_SYNC_FAILED = 0x11;

    public static final String ERROR_MESSAGE_TRIGGER_SYNC_FAILED = "Some internal error occurred while starting logs syncing";

    public static final int ERROR_INTERNET_UNAVAILABLE = 0x12;

    public static final String ERROR_MESSAGE_INTERNET_UNAVAILABLE = "Internet is not available";

    public static final int ERROR_INVALID_HEADERS = 0x13;

    public static final String ERROR_MESSAGE_INVALID_HEADERS = "Invalid headers";

    public static final String LOG_FILE_NAME = "Logs.log";

    public static final String TAG_RESPONSE = "response";

    public static final String TAG_MESSAGE = "message";

    public static final String TAG_CODE = "code";
}
