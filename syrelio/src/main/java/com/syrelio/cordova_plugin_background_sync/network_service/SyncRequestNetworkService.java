/*
 * Sends queued requests one at a time, each to its own stored URL with its own stored headers, and
 * removes a request from the queue when its reply's code allows it. startSyncing asks the
 * request-queue database for PARALLEL_THREADS requests, builds each one's header map, and posts
 * the stored request text as JSON. Each post carries a NetworkResponse listener that remembers the
 * row id. That listener parses "code" and "status" from the reply, asks
 * ResponseCodeDatabaseOperation whether the row may be deleted, deletes the queued row and its
 * response-code rows, and reports to RequestQueueListener.
 */
package com.syrelio.cordova_plugin_background_sync.network_service;

import android.content.Context;
import android.util.Base64;

import com.syrelio.cordova_plugin_background_sync.database.request_queue.RequestQueueDatabaseOperation;
import com.syrelio.cordova_plugin_background_sync.database.response_code.ResponseCodeDatabaseOperation;
import com.syrelio.cordova_plugin_background_sync.model.RequestQueue;
import com.syrelio.cordova_plugin_background_sync.model.ResponseCodeAction;
import com.syrelio.cordova_plugin_background_sync.network.NetworkCommunicator;
import com.syrelio.cordova_plugin_background_sync.network.NetworkError;
import com.syrelio.cordova_plugin_background_sync.network.NetworkListener;
import com.syrelio.logging.AppLogging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import okhttp3.HttpUrl;

import org.apache.log4j.Level;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unlike RequestSyncNetworkService it is not itself a NetworkListener; each sent request gets its
 * own NetworkResponse, so replies are matched by the captured row id rather than by the
 * requestQueues field.
 */
public class SyncRequestNetworkService {

    private static final String AUTHORIZATION = "Authorization";
    private static final String BASIC = "Basic";
    /**
     * Passed as the first argument of getRequests, the same position where
     * RequestSyncNetworkService passes its batch size.
     */
    private static final int PARALLEL_THREADS = 1; // One by one request
    private Context context = null;
    private RequestQueueListener requestQueueListener;
    /**
     * Holds the requests loaded by the latest startSyncing call; only startSyncing reads it.
     */
    private ArrayList<RequestQueue> requestQueues;
    private Object waitLock;
    private AppLogging appLogging = AppLogging.getInstance();

    /**
     * @param context             : Context of the app
     * @param requestQueueListener : Callback instance
     */
    public SyncRequestNetworkService(Context context, RequestQueueListener requestQueueListener) {
        this.context = context;
        this.requestQueueListener = requestQueueListener;
    }

    /**
     * [Synchronized] <br/>
     * This method gets list of requests from RequestQueueDatabaseOperation <br/> and sends each one that
     * has a URL. If there are no requests it calls the emptyQueue method of the listener.
     */
    public synchronized void startSyncing() {
        RequestQueueDatabaseOperation requestQueueDbObj = new RequestQueueDatabaseOperation(context);
        requestQueues = requestQueueDbObj.getRequests(PARALLEL_THREADS, true);

        // A null or empty result ends the call with emptyQueue and nothing is sent.
        if (requestQueues == null || requestQueues.size() == 0) {
            if (requestQueueListener != null) {
                requestQueueListener.emptyQueue();
            }
            return;
        }

        boolean requestSent = false;
        NetworkCommunicator networkCommunicator;
        for (RequestQueue requestQueueObj : requestQueues) {
            appLogging.log(SyncRequestNetworkService.class, Level.INFO, "Request to sync - " + requestQueueObj);
            // A request with no URL is skipped and stays in the database, since only a reply can
            // lead to its deletion; if no loaded request has a URL, the listener gets syncError.
            if (requestQueueObj.getRequestUrl() != null) {

                // Headers come from the queued request itself, stored as a JSON object of header
                // names to string values.
                String headers = requestQueueObj.getRequestHeaders();
                // Header values may hold credentials, so they are not written to the log
                appLogging.log(SyncRequestNetworkService.class, Level.INFO, "Headers - " + (headers != null ? "[redacted]" : null));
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
                                        // Same rewrite as in RequestSyncNetworkService: "Basic
                                        // user:pass" is sent as "Basic " plus the Base64 of
                                        // "user:pass"; a value under another scheme is sent as
                                        // it is.
                                        String[] array = value.split(BASIC + " ");
                                        if (array != null && array.length > 1) {
                                            value = Base64.encodeToString(
                                                    (array[1].getBytes()), Base64.NO_WRAP);
                                        }
                                        requestHeaders.put(key, value.trim().contains(" ") ? value : BASIC + " " + value.trim());
                                    } else {
                                        requestHeaders.put(key, value);
                                    }
                                } while (headersIterator.hasNext());
                            }
                        }
                    } catch (JSONException e) {
                        // Header JSON that cannot be parsed ends the whole loop with syncError;
                        // requests already sent in earlier iterations still get their own replies.
                        appLogging.log(SyncRequestNetworkService.class, e);
                        if (requestQueueListener != null) {
                            requestQueueListener.syncError();
                        }
                        return;
                    }
                }

                networkCommunicator = new NetworkCommunicator(context);

                networkCommunicator.setUrl(HttpUrl.parse(requestQueueObj.getRequestUrl()));
                networkCommunicator.setHeaders(requestHeaders);
                // The stored request text is sent as the JSON body, without the "rno" tag that the
                // batch service adds.
                networkCommunicator.setJsonData(requestQueueObj.getRequest());
                networkCommunicator.setMethodType(NetworkCommunicator.MethodType.POST);
                // Each listener captures this row's id, so its reply can delete only this row.
                networkCommunicator.setNetworkListener(new NetworkResponse(requestQueueObj.getDbRowId()));
                networkCommunicator.execute();

                requestSent = true;
            }
        }
        if (!requestSent) {
            appLogging.log(SyncRequestNetworkService.class, Level.INFO, "No requests done");
            if (requestQueueListener != null) {
                requestQueueListener.syncError();
            }
        }
    }

    /**
     * This class is used for getting the response of a single synced request
     */
    private class NetworkResponse implements NetworkListener {

        /**
         * Row id of the queued request this listener answers for; it keys both deletions in
         * success.
         */
        private int rowId;

        /**
         * @param rowId database row id of the request being synced
         */
        NetworkResponse(int rowId) {
            this.rowId = rowId;
        }

        @Override
        public void communicationError(NetworkError networkError) {
            // A transport failure deletes nothing, so the request stays queued for a later call.
            appLogging.log(SyncRequestNetworkService.class, Level.INFO, "Network Error - " + networkError);
            if (requestQueueListener != null) {
                requestQueueListener.syncError(networkError);
            }
        }

        @Override
        public void success(String response) {
            appLogging.log(SyncRequestNetworkService.class, Level.INFO, "Response - " + response);
            ResponseCodeAction responseCodeActions = null;
            if (response != null) {
                try {
                    JSONObject responseObject = null;
                    // Created before the reply is parsed, so a non-null reply that is not JSON
                    // still leaves a non-null action with no code set; the deletion check below
                    // then runs and the call ends in syncDone, and only a null reply reaches
                    // syncError.
                    responseCodeActions = new ResponseCodeAction();
                    responseObject = new JSONObject(response);
                    if (responseObject.has("code")) {
                        // Example: {"code":"200","status":"OK"} sets code "200" and stores "OK" as
                        // the error message, which is not used further here.
                        responseCodeActions.setCode(responseObject.getString("code"));
                    }
                    if (responseObject.has("status")) {
                        responseCodeActions.setErrorMessage(responseObject.getString("status"));
                    }
                } catch (JSONException e) {
                    appLogging.log(SyncRequestNetworkService.class, e);
                }
            }
            boolean syncStatus = false;
            waitLock = new Object();
            synchronized (waitLock) {
                if (responseCodeActions != null) {
                    syncStatus = true;
                    ResponseCodeDatabaseOperation responseCodeDbObj =
                            new ResponseCodeDatabaseOperation(context);
                    // Here canDelete is given this request's row id together with the returned
                    // code.
                    if (responseCodeDbObj.canDelete(rowId, responseCodeActions.getCode())) {
                        RequestQueueDatabaseOperation requestQueueDbObj =
                                new RequestQueueDatabaseOperation(context);
                        int rows = requestQueueDbObj.deleteRequest(rowId);
                        appLogging.log(SyncRequestNetworkService.class, Level.INFO, "NoOfRowsDeleted - " + rows + " for row id - " + rowId);
                        // After the queued row is deleted, the response-code store's delete is
                        // called with the same row id, and both row counts are logged.
                        rows = new ResponseCodeDatabaseOperation(context).delete(rowId);
                        appLogging.log(SyncRequestNetworkService.class, Level.INFO, "NoOfResponseCodesRowsDeleted - " + rows + " for row id - " + rowId);
                    }
                }
                waitLock = null;
            }
            // Each reply reports on its own, so the listener gets one syncDone or syncError per
            // sent request.
            if (requestQueueListener != null) {
                if (syncStatus) {
                    requestQueueListener.syncDone();
                } else {
                    requestQueueListener.syncError();
                }
            }
        }
    }
}
