/*
 * Packs the app's log files into a zip archive and uploads recent archives to a configured URL,
 * tracking each packed log file in a content-provider table. startSyncing drives the flow.
 * zipFiles records unseen log files with sync_status 1 and compresses them, getZippedFilesToSync
 * picks the archives, and the extras and headers settings become request parameters and headers. A
 * NetworkCommunicator then posts them with this object as its listener. success moves status-1
 * rows to 2 or 3 and may delete the uploaded archives, whose list is kept in the files field
 * between the request and the reply; communicationError only forwards the error.
 */
package com.syrelio.cordova_plugin_logging.network_service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Base64;

import com.syrelio.cordova_plugin_logging.database.AppContentProvider;
import com.syrelio.cordova_plugin_logging.database.settings.SettingsSharedPreferences;
import com.syrelio.cordova_plugin_logging.network.NetworkCommunicator;
import com.syrelio.cordova_plugin_logging.network.NetworkError;
import com.syrelio.cordova_plugin_logging.network.NetworkListener;
import com.syrelio.cordova_plugin_logging.utils.ApplicationConstants;
import com.syrelio.cordova_plugin_logging.utils.ApplicationUtils;
import com.syrelio.logging.AppLogging;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.HttpUrl;

import org.apache.log4j.Level;
import org.json.JSONException;
import org.json.JSONObject;

public class LogsSyncNetworkService implements NetworkListener {

    /**
     * Passed to ApplicationUtils.getDateTimeInFormat to build the timestamp part of each archive
     * name.
     */
    public static final String LOGS_FILE_TIME_FORMAT = "dd_MMM_yyyy_kk_mm_ss_SSS";
    public static final String ZIP_FILE_NAME_PREFIX = "zip_file_";
    public static final String ZIP_FILE_EXTENSION = ".zip";
    /**
     * Values of the reply's response.code that success treats as an accepted upload.
     */
    public static final int SUCCESS_CODE = 200;
    public static final int ALREADY_EXISTS = 806;
    /**
     * 24 hours in milliseconds (24 × 60 × 60 × 1000 = 86,400,000), used by deleteSyncedFiles as
     * the last_modified_time bound for removing rows.
     */
    public static final long FILE_DELETE_LAST_MODIFIED_TIME = 24 * 60 * 60 * 1000;
    private static final String AUTHORIZATION = "Authorization";
    private static final String BASIC = "Basic";
    private AppLogging appLogging = AppLogging.getInstance();
    private LogsSyncListener logsSyncListener;
    private Object waitLock;
    private Context context;
    /**
     * Archives chosen by the latest startSyncing call; success deletes these when the upload is
     * accepted, so another startSyncing before the reply would change which archives get deleted.
     */
    private ArrayList<File> files;
    private SettingsSharedPreferences settingsSharedPreferences;

    public LogsSyncNetworkService(Context context, LogsSyncListener logsSyncListener) {
        this.context = context;
        this.logsSyncListener = logsSyncListener;
        settingsSharedPreferences = new SettingsSharedPreferences(context);
    }

    // returns 2 if the file has already been recorded in the database, 3 otherwise
    private int checkForFileSyncStatus(File file) {
        // Matches a row by modification time and size, because the creation_time column holds
        // file.length() as written by logEntryIntoDatabase. A file that grows or is touched after
        // being packed therefore counts as new and is packed again.
        String[] selectionArgs = new String[]{String.valueOf(file.lastModified()), String.valueOf(file.length())};
        Cursor cursor = null;
        int status;
        try {
            cursor = context.getContentResolver().query(AppContentProvider.URI_LOGS_SYNC_STATUS, null,
                    "last_modified_time =? and creation_time =? ", selectionArgs, null);
            // A null cursor, like any exception below, is treated as not recorded, so the file is
            // packed rather than skipped.
            if (cursor == null) {
                status = 3;
            } else {
                int count = cursor.getCount();
                // Any matching row means already recorded, whatever its sync_status.
                if (count > 0) {
                    status = 2;
                } else {
                    status = 3;
                }
            }
        } catch (Exception exception) {
            status = 3;
            appLogging.log(LogsSyncNetworkService.class, Level.INFO, "Exception while checking file status - "
                    + exception.getMessage());
            appLogging.log(LogsSyncNetworkService.class, exception);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return status;
    }

    private void deleteOldFileEntries(int status, long lastModifiedTime) {
        String[] selectionArgs = new String[]{String.valueOf(status), String.valueOf(lastModifiedTime)};
        // Removes rows with the given sync_status whose last_modified_time is at or below the
        // bound; the count is only logged.
        int count = context.getContentResolver().delete(AppContentProvider.URI_LOGS_SYNC_STATUS,
                "sync_status =? and last_modified_time <=? ", selectionArgs);
        appLogging.log(LogsSyncNetworkService.class, Level.INFO, "No. of old rows deleted - " + count);
    }

    private void deleteSyncedFiles() {
        deleteOldFileEntries(1, FILE_DELETE_LAST_MODIFIED_TIME);
        // Each archive in files is removed, not the log files packed inside it. A failed delete is
        // only logged and does not stop the loop or change the reported outcome.
        if (files != null && files.size() > 0) {
            for (File file : files) {
                boolean status = ApplicationUtils.deleteDir(file);
                appLogging.log(LogsSyncNetworkService.class, Level.INFO, "File deleted - "
                        + file.getAbsolutePath() + " status - " + status);
            }
        }
    }

    /**
     * Returns the .zip entries of a directory in listFiles order, with no sorting applied. Returns
     * null when the path is null, is not an existing directory or lists nothing, and an empty list
     * when the directory holds files but no archives.
     */
    private List<File> getAllZippedFiles(String path) {
        if (path != null) {
            File logsDir = new File(path);
            if (logsDir != null) {
                if (logsDir.exists() && logsDir.isDirectory()) {
                    File[] logsDirFiles = logsDir.listFiles();
                    if (logsDirFiles != null && logsDirFiles.length > 0) {
                        List<File> sortedFiles = new ArrayList<>();
                        for (File logsFile : logsDirFiles) {
                            String name = logsFile.getAbsolutePath();
                            if (name.endsWith(".zip")) {
                                sortedFiles.add(logsFile);
                            }
                        }
                        return sortedFiles;
                    }
                }
            }
        }
        return null;
    }

    private ArrayList<File> getZippedFilesToSync() {
        // Archives are read from LOGS_DIR_PATH plus the logsDirName setting (default .logs), a
        // path built separately from the AppLogging.getLogPath() folder that startSyncing writes
        // the new archive to.
        String dirPath = ApplicationConstants.LOGS_DIR_PATH + settingsSharedPreferences
                .getString("logsDirName", ".logs");
        List<File> zippedFiles = getAllZippedFiles(dirPath);
        if (zippedFiles != null && zippedFiles.size() > 0) {
            int maxFiles = settingsSharedPreferences.getInt("maxNoOfArchiveFilesToSync", ApplicationConstants.DEFAULT_MAX_NO_OF_ARCHIVE_FILES_TO_SYNC);
            ArrayList<File> result = new ArrayList<>();
            // Keeps the first maxFiles archives: with 5 archives and a limit of 3, the loop stops
            // after the third add. The size is checked only after an add, so it starts at 1; a
            // limit of 0 or below never matches and every archive is returned.
            for (File file : zippedFiles) {
                result.add(file);
                int currentSize = result.size();
                if (currentSize == maxFiles) {
                    break;
                }
            }
            return result;
        }
        return null;
    }

    /**
     * Records a packed log file with sync_status 1. The name, modification time and length (stored
     * as creation_time) are taken as the file is now, so checkForFileSyncStatus can recognise it
     * on later runs.
     */
    private void logEntryIntoDatabase(File file) {
        if (file != null) {
            if (!file.isDirectory()) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("file_name", file.getName());
                contentValues.put("last_modified_time", file.lastModified());
                contentValues.put("creation_time", file.length());
                contentValues.put("sync_status", 1);
                Uri uri = context.getContentResolver().insert(AppContentProvider.URI_LOGS_SYNC_STATUS, contentValues);
                appLogging.log(LogsSyncNetworkService.class, Level.INFO, "Row Inserted - " + uri);
            }
        }
    }

    /**
     * Returns true once the archive is closed, even when no file matched or all were already
     * recorded, which leaves an empty archive. Returns false when the folder is missing, is not a
     * directory or lists nothing, or when any exception occurs; the exception is only printed.
     */
    private boolean zipFiles(String logsDirPath, String zipFileName) {
        try {
            BufferedInputStream bufferedInputStream;
            int BUFFER = 2048;
            File logsDir = new File(logsDirPath);
            if (logsDir != null) {
                if (logsDir.isDirectory()) {
                    // The listing is taken before the archive is created, so the new zip, which
                    // startSyncing places in this same folder, is not among its own inputs.
                    File[] logFiles = logsDir.listFiles();
                    if (logFiles != null && logFiles.length > 0) {
                        FileOutputStream dest = new FileOutputStream(zipFileName);
                        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                                dest));
                        byte data[] = new byte[BUFFER];
                        // Matches any name containing .log, such as app.log and app.log.1, so
                        // rolled-over log files are included too.
                        final Pattern pattern = Pattern.compile("^.*[.][l][o][g].*$");
                        for (int i = 0; i < logFiles.length; i++) {
                            String absolutePath = logFiles[i].getAbsolutePath();
                            String fileName = logFiles[i].getName();
                            if (fileName.matches(pattern.pattern())) {
                                int status = checkForFileSyncStatus(logFiles[i]);
                                // Files already in the table are skipped; new ones are recorded
                                // before they are compressed.
                                if (status != 2) {
                                    logEntryIntoDatabase(logFiles[i]);
                                    appLogging.log(LogsSyncNetworkService.class, Level.INFO, "Compressing file : " + absolutePath);
                                    FileInputStream fi = new FileInputStream(
                                            absolutePath);
                                    bufferedInputStream = new BufferedInputStream(fi,
                                            BUFFER);
                                    // The entry name is the part after the last slash, so
                                    // /x/y/app.log becomes app.log and the archive holds no folder
                                    // structure.
                                    ZipEntry entry = new ZipEntry(absolutePath.substring(absolutePath.lastIndexOf("/") + 1));
                                    out.putNextEntry(entry);
                                    int count;

                                    // Copies in 2048-byte chunks until read returns -1, writing
                                    // only count bytes of the final partial chunk.
                                    while ((count = bufferedInputStream.read(data, 0,
                                            BUFFER)) != -1) {
                                        out.write(data, 0, count);
                                    }
                                    bufferedInputStream.close();
                                }
                            }
                        }

                        out.close();
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void communicationError(NetworkError networkError) {
        appLogging.log(LogsSyncNetworkService.class, Level.INFO, "Network Error - " + networkError);
        // No table row is changed here, so rows recorded for this attempt keep sync_status 1 and
        // are moved by the next reply handled in success.
        if (logsSyncListener != null) {
            logsSyncListener.syncError(networkError);
        }
    }

    // update the sync status in the database for all the synced files
    private void updateSyncStatus(int status) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("sync_status", status);
        // Only rows still at status 1 are moved. For example, after a reply with code 200 and
        // deletion on, every 1 becomes 2.
        String[] selectionArgs = new String[]{String.valueOf(1)};
        int count = context.getContentResolver().update(AppContentProvider.URI_LOGS_SYNC_STATUS, contentValues,
                "sync_status =? ", selectionArgs);
        appLogging.log(LogsSyncNetworkService.class, Level.INFO, "No. of rows updated - " + count);
    }

    public void startSyncing() {
        String currDateTime = ApplicationUtils.getDateTimeInFormat(System.currentTimeMillis(), LOGS_FILE_TIME_FORMAT);
        // If formatting yields null or blank text, the raw millisecond count names the archive
        // instead.
        if (currDateTime == null || currDateTime.trim().equals("")) {
            currDateTime = System.currentTimeMillis() + "";
        }
        // The log folder is read now: configure may have moved it since this class loaded.
        String zipFileName = AppLogging.getLogPath() + File.separator + ZIP_FILE_NAME_PREFIX + currDateTime + ZIP_FILE_EXTENSION;
        // A failed zip ends the run with syncError() before any archive is chosen. Once zipping
        // succeeds, the archive stays in the folder even if a later step fails.
        boolean zipStatus = zipFiles(AppLogging.getLogPath(), zipFileName);
        if (zipStatus) {
            // Stored in the field so that success can delete exactly these archives after the
            // reply.
            files = getZippedFilesToSync();
            if (files != null && files.size() > 0) {
                // The extras setting must be a JSON object, and each key becomes a request
                // parameter with its value read as a string. An object with no keys leaves
                // parameters null, and malformed JSON stops the run with syncError() and no
                // request.
                String urlString = settingsSharedPreferences.getString("extras", null);
                appLogging.log(LogsSyncNetworkService.class, Level.INFO, "Extras - " + urlString);
                HashMap<String, String> parameters = null;
                // convert to parameters
                if (urlString != null) {
                    try {
                        JSONObject json = new JSONObject(urlString);
                        if (json != null) {
                            Iterator iterator = json.keys();
                            if (iterator != null) {
                                if (iterator.hasNext()) {
                                    parameters = new HashMap<>();
                                    do {
                                        String key = (String) iterator.next();
                                        String value = json.getString(key);
                                        parameters.put(key, value);
                                    } while (iterator.hasNext());
                                }
                            }
                        }
                    } catch (JSONException e) {
                        appLogging.log(LogsSyncNetworkService.class, e);
                        if (logsSyncListener != null) {
                            logsSyncListener.syncError();
                        }
                        return;
                    }
                }
                // Headers are parsed by the same rules, except that a value under the exact key
                // Authorization is rewritten as described below.
                String headersString = settingsSharedPreferences.getString("headers", null);
                appLogging.log(LogsSyncNetworkService.class, Level.INFO, "Headers - " + headersString);
                HashMap<String, String> headers = null;
                // convert to headers
                if (headersString != null) {
                    try {
                        JSONObject json = new JSONObject(headersString);
                        if (json != null) {
                            Iterator iterator = json.keys();
                            if (iterator != null) {
                                if (iterator.hasNext()) {
                                    headers = new HashMap<>();
                                    do {
                                        String key = (String) iterator.next();
                                        String value = json.getString(key);
                                        // For Authorization, the text after "Basic " is
                                        // Base64-encoded and re-prefixed; "Basic user:pass"
                                        // becomes "Basic dXNlcjpwYXNz". A value without the
                                        // prefix is sent as "Basic " plus the trimmed raw value,
                                        // one under another scheme ("Bearer x") as it is.
                                        if (key.equals(AUTHORIZATION)) {
                                            String[] authorizationParts = value.split(BASIC + " ");
                                            if (authorizationParts != null && authorizationParts.length > 1) {
                                                String encoded = Base64.encodeToString(authorizationParts[1].getBytes(), Base64.NO_WRAP);
                                                value = encoded;
                                            }
                                            headers.put(key, value.trim().contains(" ") ? value : BASIC + " " + value.trim());
                                        } else {
                                            headers.put(key, value);
                                        }
                                    } while (iterator.hasNext());
                                }
                            }
                        }
                    } catch (JSONException e) {
                        appLogging.log(LogsSyncNetworkService.class, e);
                        if (logsSyncListener != null) {
                            logsSyncListener.syncError();
                        }
                        return;
                    }
                }
                // Without a url setting no request is made and syncError() is reported.
                urlString = settingsSharedPreferences.getString("url", null);
                if (urlString != null) {
                    // Posts the selected archives with the parameters and headers, either of which
                    // may be null. This object is registered as the NetworkListener, whose success
                    // and communicationError methods receive the reply.
                    NetworkCommunicator networkCommunicator = new NetworkCommunicator(context);
                    networkCommunicator.setUrl(HttpUrl.parse(urlString));
                    networkCommunicator.setMethodType(NetworkCommunicator.MethodType.POST);
                    networkCommunicator.setHeaders(headers);
                    networkCommunicator.setRequestParameters(parameters);
                    networkCommunicator.setFiles(files);
                    networkCommunicator.setNetworkListener(this);
                    networkCommunicator.execute();
                } else {
                    if (logsSyncListener != null) {
                        logsSyncListener.syncError();
                    }
                }
            } else {
                // Finding no archives to send also counts as an error.
                if (logsSyncListener != null) {
                    logsSyncListener.syncError();
                }
            }
        } else {
            if (logsSyncListener != null) {
                logsSyncListener.syncError();
            }
        }
    }

    /**
     * Expects a body shaped like {"response":{"code":200}}, where a code of 200 or 806 counts as
     * uploaded.
     */
    @Override
    public void success(String response) {
        appLogging.log(LogsSyncNetworkService.class, Level.INFO, "Response - " + response);
        // Stays false for a null body, malformed JSON, or a missing response or code. In those
        // cases syncError() is reported and status-1 rows are left unchanged.
        boolean uploaded = false;
        // parse the response
        if (response != null) {
            try {
                JSONObject responseJson = new JSONObject(response);
                if (responseJson.has("response")) {
                    JSONObject actualResponseObject = responseJson.getJSONObject("response");
                    if (actualResponseObject != null) {
                        if (actualResponseObject.has("code")) {
                            int code = actualResponseObject.getInt("code");
                            if (code == SUCCESS_CODE || code == ALREADY_EXISTS) {
                                uploaded = true;
                                // With deleteSyncedFiles on, which is the default, rows go to 2
                                // and the uploaded archives are deleted. With it off, rows go to 3
                                // and the archives stay.
                                boolean deleteSynced = settingsSharedPreferences
                                        .getBoolean("deleteSyncedFiles", true);
                                if (deleteSynced) {
                                    // update the sync status
                                    updateSyncStatus(2);
                                    // delete the already synced files
                                    deleteSyncedFiles();
                                } else {
                                    // update the sync status
                                    updateSyncStatus(3);
                                }
                            } else {
                                // update the sync status
                                updateSyncStatus(3);
                            }
                        }
                        if (actualResponseObject.has("message")) {
                            actualResponseObject.getString("message");
                        }
                    }
                }
            } catch (JSONException e) {
                appLogging.log(LogsSyncNetworkService.class, e);
            }
        }
        // syncDone() is reported only when a code of 200 or 806 was read; every other path ends in
        // syncError().
        if (logsSyncListener != null) {
            if (uploaded) {
                logsSyncListener.syncDone();
            } else {
                logsSyncListener.syncError();
            }
        }
    }
}
