/*
 * Sends pending queued requests to the server in one batch and removes those the server's reply
 * marks as done. startSyncing loads up to the configured batch size from the request-queue
 * database and tags each stored JSON request with its row id under "rno". It wraps them as
 * {"request": [...]} and posts that text as the "breq" parameter, using the URL and headers held
 * in SettingsSharedPreferences. The reply comes back through success, which reads a "res" array of
 * per-request codes, matches each "rno" to a row in the batch kept in requestQueues, and deletes
 * the row when ResponseCodeDatabaseOperation allows that code.
 */
package com.syrelio.cordova_plugin_background_sync.network_service;

import android.content.Context;
import android.util.Base64;

import com.syrelio.cordova_plugin_background_sync.database.request_queue.RequestQueueDatabaseOperation;
import com.syrelio.cordova_plugin_background_sync.database.response_code.ResponseCodeDatabaseOperation;
import com.syrelio.cordova_plugin_background_sync.database.settings.SettingsSharedPreferences;
import com.syrelio.cordova_plugin_background_sync.model.RequestQueue;
import com.syrelio.cordova_plugin_background_sync.model.ResponseCodeAction;
import com.syrelio.cordova_plugin_background_sync.network.NetworkCommunicator;
import com.syrelio.cordova_plugin_background_sync.network.NetworkError;
import com.syrelio.cordova_plugin_background_sync.network.NetworkListener;
import com.syrelio.cordova_plugin_background_sync.utils.ApplicationConstants;
import com.syrelio.logging.AppLogging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import okhttp3.HttpUrl;

import org.apache.log4j.Level;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own NetworkListener, so one instance both sends a batch and handles its reply;
 * success reads the batch stored by the latest startSyncing call.
 */
public class RequestSyncNetworkService implements NetworkListener {

    private static final String AUTHORIZATION = "Authorization";
    private static final String BASIC = "Basic";
    private Context context = null;
    private RequestQueueListener requestQueueListener;
    /**
     * Batch loaded by the latest startSyncing call; success matches reply entries against it by
     * database row id, so it must still hold the sent batch when the reply arrives.
     */
    private ArrayList<RequestQueue> requestQueues;
    /**
     * Source of the batch size, the target URL and the stored header JSON.
     */
    private SettingsSharedPreferences settingsSharedPreferences;
    private Object waitLock;
    private AppLogging appLogging = AppLogging.getInstance();

    /**
     * @param context             : Context of the app
     * @param requestQueueListener : Callback instance
     */
    public RequestSyncNetworkService(Context context, RequestQueueListener requestQueueListener) {
        this.context = context;
        settingsSharedPreferences = new SettingsSharedPreferences(context);
        this.requestQueueListener = requestQueueListener;
    }

    /**
     * [Synchronized] <br/>
     * This method sends all pending requests (up to the max batch size)
     * in json format under the request key. If there are no
     * requests it calls the emptyQueue method of the listener.
     */
    public synchronized void startSyncing() {
        // The batch size comes from the "maxBatchSize" setting, or
        // ApplicationConstants.DEFAULT_MAX_BATCH_SIZE when it is not set.
        int maxBatchSize = settingsSharedPreferences.getInt("maxBatchSize", ApplicationConstants.DEFAULT_MAX_BATCH_SIZE);
        requestQueues = new RequestQueueDatabaseOperation(context).getRequests(maxBatchSize,
                false);

        // A null or empty result ends the call with emptyQueue and no network traffic.
        if (requestQueues == null || requestQueues.size() == 0) {
            if (requestQueueListener != null) {
                requestQueueListener.emptyQueue();
            }
            return;
        }
        JSONArray requests = new JSONArray();
        JSONObject request = null;
        for (RequestQueue requestQueueObj : requestQueues) {
            try {
                request = new JSONObject(requestQueueObj.getRequest());
                // The row id travels with each request so each entry in the reply can be tied back
                // to its database row in success.
                request.put("rno", "" + requestQueueObj.getDbRowId());
                requests.put(request);
            } catch (JSONException e) {
                appLogging.log(RequestSyncNetworkService.class, Level.INFO, "Error while creating request objects");
                appLogging.log(RequestSyncNetworkService.class, e);
                // A stored request that is not valid JSON is left out of the batch; the others are
                // sent.
                continue;
            }
        }
        // With rows 5 and 7 in the batch, the body becomes
        // {"request":[{...,"rno":"5"},{...,"rno":"7"}]}; if every stored request failed to parse,
        // an empty array is still wrapped and sent.
        JSONObject object = new JSONObject();
        try {
            object.put("request", requests);
        } catch (JSONException e) {
            appLogging.log(RequestSyncNetworkService.class, Level.INFO, "Error while creating request object");
            appLogging.log(RequestSyncNetworkService.class, e);
            // This return does not call the listener.
            return;
        }
        // Headers are stored as one JSON object whose keys are header names and whose values are
        // read as strings.
        String headers =
                settingsSharedPreferences.getString("headers", null);
        // Header values may hold credentials, so they are not written to the log
        appLogging.log(RequestSyncNetworkService.class, Level.INFO, "Headers - " + (headers != null ? "[redacted]" : null));
        // Stays null when no headers are stored or the stored object has no keys, and is then
        // passed to the communicator as null.
        HashMap<String, String> requestHeaders =
                null;
        if (headers != null) {
            try {
                JSONObject headerObject = new JSONObject(headers);
                if (headerObject != null) {
                    Iterator<String> headersIterator = headerObject.keys();
                    if (headersIterator != null && headersIterator.hasNext()) {
                        requestHeaders =
                                new HashMap<String, String>();
                        String key = null;
                        String value;
                        do {
                            key = headersIterator.next();
                            value = headerObject.getString(key);
                            if (key.equals(AUTHORIZATION)) {
                                // A stored value such as "Basic user:pass" is sent as "Basic "
                                // plus the Base64 of "user:pass". A value without a scheme is kept
                                // as is but still gets the prefix; one under another scheme, such
                                // as "Bearer x", is sent as it is.
                                String[] array = value.split(BASIC + " ");
                                // Example: "Basic user:pass" splits into "" and "user:pass", so
                                // the value becomes the Base64 of "user:pass" with no line breaks.
                                if (array != null && array.length > 1) {
                                    value = Base64.encodeToString((array[1].getBytes()),
                                            Base64.NO_WRAP);
                                }
                                // The encoded value has no space, so the prefix is added back; a
                                // trimmed value that still holds a space is kept untrimmed.
                                requestHeaders.put(key, value.trim().contains(" ") ? value : BASIC + " " + value.trim());
                            } else {
                                requestHeaders.put(key, value);
                            }
                        } while (headersIterator.hasNext());
                    }
                }
            } catch (JSONException e) {
                // Header JSON that cannot be parsed stops the sync with syncError before anything
                // is sent.
                appLogging.log(RequestSyncNetworkService.class, e);
                if (requestQueueListener != null) {
                    requestQueueListener.syncError();
                }
                return;
            }
        }
        NetworkCommunicator networkCommunicator = null;
        // Without a stored "url" nothing is sent and the listener gets syncError.
        String url = settingsSharedPreferences.getString("url", null);
        if (url != null) {
            HashMap<String,String> params = new HashMap<String, String>();
            // The whole batch travels as the text of one "breq" request parameter, unlike
            // SyncRequestNetworkService, which hands each request to setJsonData.
            params.put("breq", object.toString());
            networkCommunicator = new NetworkCommunicator(context);

            networkCommunicator.setUrl(HttpUrl.parse(url));
            networkCommunicator.setHeaders(requestHeaders);
            networkCommunicator.setRequestParameters(params);
            networkCommunicator.setMethodType(NetworkCommunicator.MethodType.POST);
            // The reply is delivered to success or communicationError on this same instance.
            networkCommunicator.setNetworkListener(this);
            networkCommunicator.execute();
        }
        else {
            if (requestQueueListener != null) {
                requestQueueListener.syncError();
            }
        }
    }


    /**
     * This is the method of NetworkListener, which receives the network response
     * and deletes the synced requests whose response code allows it.
     *
     * @param response response string from the server
     */
    @Override
    public void success(String response) {
        appLogging.log(RequestSyncNetworkService.class, Level.INFO, "Response - " + response);
        // Stays null when the reply is null, is not JSON, or has no "res" key, which leads to
        // syncError below.
        ResponseCodeAction[] responseCodeActions = null;
        if (response != null) {
            try {
                JSONObject responseObject = new JSONObject(response);
                if (responseObject.has("res")) {
                    JSONArray resArray = responseObject.getJSONArray("res");
                    if (resArray != null) {
                        // One slot per "res" entry; a parse failure partway through leaves the
                        // later slots null.
                        responseCodeActions = new ResponseCodeAction[resArray.length()];
                        for (int i = 0; i < resArray.length(); i++) {
                            JSONObject resObj = resArray.getJSONObject(i);

                            if (resObj != null) {
                                responseCodeActions[i] = new ResponseCodeAction();
                                if (resObj.has("rno")) {
                                    responseCodeActions[i].setRequestNo(resObj.getInt("rno"));
                                }
                                if (resObj.has("code")) {
                                    responseCodeActions[i].setCode(resObj.getString("code"));
                                }
                                if (resObj.has("message")) {
                                    responseCodeActions[i].setErrorMessage(resObj.getString("message"));
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                appLogging.log(RequestSyncNetworkService.class, e);
            }
        }
        // Becomes true once a non-empty "res" array was parsed, whether or not any row is actually
        // deleted.
        boolean syncStatus = false;
        waitLock = new Object();
        synchronized (waitLock) {
            if (responseCodeActions != null && responseCodeActions.length > 0) {
                syncStatus = true;
                for (ResponseCodeAction actionsObj : responseCodeActions) {
                    // An entry that failed to parse, and those after it, have no action.
                    if (actionsObj == null) continue;
                    // Each action is compared against every row of the batch, so a reply "rno"
                    // that is not in the batch deletes nothing.
                    for (RequestQueue requestQueueObj : requestQueues) {
                        if (actionsObj.getRequestNo() == requestQueueObj.getDbRowId()) {
                            ResponseCodeDatabaseOperation responseCodeDbObj =
                                    new ResponseCodeDatabaseOperation(context);
                            // Deletion depends on the row's request type paired with the returned
                            // code, as decided by ResponseCodeDatabaseOperation; rows that fail
                            // the check stay queued for a later sync.
                            if (responseCodeDbObj.canDelete(requestQueueObj.getRequestType(),
                                    actionsObj.getCode())) {
                                int rowId = requestQueueObj.getDbRowId();
                                RequestQueueDatabaseOperation requestQueueDbObj =
                                        new RequestQueueDatabaseOperation(context);
                                int rows = requestQueueDbObj.deleteRequest(rowId);
                                appLogging.log(RequestSyncNetworkService.class, Level.INFO, "NoOfRowsDeleted - " + rows + " for row id - " + rowId);
                            }
                        }
                    }
                }
            }
            waitLock = null;
        }
        // Example: for rows 5 and 7, the reply {"res":[{"rno":5,"code":"200"}]} checks only row 5
        // against code "200"; row 7 stays queued and the listener still gets syncDone.
        if (requestQueueListener != null) {
            if (syncStatus) {
                requestQueueListener.syncDone();
            } else {
                requestQueueListener.syncError();
            }
        }
    }

    @Override
    public void communicationError(NetworkError networkError) {
        // A transport failure deletes nothing, so the whole batch stays queued; the error object
        // is passed on to the listener.
        appLogging.log(RequestSyncNetworkService.class, Level.INFO, "Network Error - " + networkError);
        if (requestQueueListener != null) {
            requestQueueListener.syncError(networkError);
        }
    }
}
