/*
 * Sends queued location requests to the configured server in one batch and removes the queue rows
 * the server accepts. startSyncing reads the batch size and order from SettingsSharedPreferences
 * and loads rows through RequestQueueDatabaseOperation. It wraps each stored JSON request, tagged
 * with its row id under "rno", in a "locations" array, builds headers from the stored "headers"
 * JSON, and posts through NetworkCommunicator with this object as the NetworkListener. The reply
 * arrives in success or communicationError. success reads the "response" array, asks
 * ResponseCodeDatabaseOperation whether each returned code allows deletion, deletes those rows by
 * their "rno", and then reports syncDone or syncError to the RequestQueueListener.
 */
package com.syrelio.cordova_plugin_geolocation.network_service;

import android.content.Context;
import android.util.Base64;

import com.syrelio.cordova_plugin_geolocation.database.request_queue.RequestQueueDatabaseOperation;
import com.syrelio.cordova_plugin_geolocation.database.response_code.ResponseCodeDatabaseOperation;
import com.syrelio.cordova_plugin_geolocation.database.settings.SettingsSharedPreferences;
import com.syrelio.cordova_plugin_geolocation.model.Request;
import com.syrelio.cordova_plugin_geolocation.model.ResponseCodeAction;
import com.syrelio.cordova_plugin_geolocation.network.NetworkCommunicator;
import com.syrelio.cordova_plugin_geolocation.network.NetworkError;
import com.syrelio.cordova_plugin_geolocation.network.NetworkListener;
import com.syrelio.cordova_plugin_geolocation.utils.ApplicationConstants;
import com.syrelio.logging.AppLogging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import okhttp3.HttpUrl;

import org.apache.log4j.Level;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestSyncNetworkService implements NetworkListener {

    private Context context;
    private SettingsSharedPreferences settingsSharedPreferences;
    private RequestQueueListener requestQueueListener;
    private static final String AUTHORIZATION = "Authorization";
    private static final String BASIC = "Basic";
    /**
     * Holds the batch loaded by the latest startSyncing call and is overwritten on each call.
     * success does not read it; it matches rows only by the "rno" values in the reply.
     */
    private ArrayList<Request> requests;
    private static final String TAG_RESPONSE = "response";

    private static final String TAG_LOCATIONS = "locations";
    private AppLogging appLogging = AppLogging.getInstance();
    /**
     * success sets this to a new object at the start of the deletion block and back to null at its
     * end; nothing else in this class reads it.
     */
    private Object waitLock;

    /**
     * requestQueueListener may be null. Every callback site checks it first, so the service can
     * run with no one listening.
     */
    public RequestSyncNetworkService(Context context, RequestQueueListener requestQueueListener) {
        this.context = context;
        settingsSharedPreferences = new SettingsSharedPreferences(context);
        this.requestQueueListener = requestQueueListener;
    }

    @Override
    public void communicationError(NetworkError error) {
        appLogging.log(RequestSyncNetworkService.class, Level.INFO,
                "Network Error - " + error);
        if (requestQueueListener != null) {
            requestQueueListener.syncError(error);
        }
    }

    /**
     * Every early exit reports to the listener: emptyQueue when there is nothing to send, and
     * syncError when a row, the body, the headers or the url cannot be prepared.
     */
    public synchronized void startSyncing() {

        // Passed as the row limit to getRequests, so rows beyond it wait for a later call.
        int maxBatchSize = settingsSharedPreferences.getInt("maxBatchSize", ApplicationConstants.DEFAULT_MAX_BATCH_SIZE);

        int syncOrder = settingsSharedPreferences.getInt("syncOrder", ApplicationConstants.DEFAULT_SYNC_ORDER);
        // Only the value 2 reads the queue newest first. Any other stored value reads it oldest
        // first.
        boolean descendingOrder = syncOrder == ApplicationConstants.SYNC_ORDER_DESCENDING;

        RequestQueueDatabaseOperation requestQueueDatabaseOperation = new RequestQueueDatabaseOperation(context);
        requests = requestQueueDatabaseOperation.getRequests(maxBatchSize, descendingOrder);

        // This path reports emptyQueue rather than syncError, so the listener can tell an idle
        // queue from a failure.
        if (requests == null || requests.size() == 0) {
            if (requestQueueListener != null) {
                requestQueueListener.emptyQueue();
            }
            return;
        }

        JSONArray locations = new JSONArray();
        for (Request request : requests) {
            JSONObject location = null;
            try {
                // Each stored request must be a JSON object string. Its queue row id is added as
                // "rno" so the server can echo it back and success can delete that row. One
                // unparsable row aborts the whole batch, so none of its rows are sent.
                location = new JSONObject(request.getRequest());
                location.put("rno", request.getDbRowId());
                locations.put(location);
            } catch (JSONException e) {
                appLogging.log(RequestSyncNetworkService.class, Level.INFO,
                        "Error while creating location array");
                appLogging.log(RequestSyncNetworkService.class, e);

                if (requestQueueListener != null) {
                    requestQueueListener.syncError();
                }
                return;
            }
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(TAG_LOCATIONS, locations);
        } catch (JSONException e) {
            appLogging.log(RequestSyncNetworkService.class, Level.INFO,
                    "Error while creating location request object");
            appLogging.log(RequestSyncNetworkService.class, e);

            if (requestQueueListener != null) {
                requestQueueListener.syncError();
            }
            return;
        }

        appLogging.log(RequestSyncNetworkService.class, Level.INFO,
                "Request - " + jsonObject.toString());

        // The stored value is a JSON object of header name to value, such as
        // {"Authorization":"Basic u:p","X-Id":"7"}.
        String stringHeaders = settingsSharedPreferences.getString("headers", null);
        // header values may hold credentials, so only their presence is logged
        appLogging.log(RequestSyncNetworkService.class, Level.INFO,
                "Headers present - " + (stringHeaders != null));

        // Stays null when no headers are stored or the stored object has no keys, and is then
        // handed to NetworkCommunicator as null.
        HashMap<String, String> headers = null;
        if (stringHeaders != null) {
            try {
                JSONObject jsonHeaders = new JSONObject(stringHeaders);
                if (jsonHeaders != null) {
                    Iterator<String> headersIterator = jsonHeaders.keys();
                    if (headersIterator != null && headersIterator.hasNext()) {
                        headers = new HashMap<>();
                        // The loop is entered only when at least one key exists, so next() is
                        // never called on an empty iterator; it breaks after the last key.
                        while (true) {
                            String headerName = headersIterator.next();
                            String headerValue = jsonHeaders.getString(headerName);
                            if (headerName.equals(AUTHORIZATION)) {
                                // the stored "Basic" credentials are base64 encoded before sending
                                String[] splitArray = headerValue.split(BASIC + " ");
                                if (splitArray != null && splitArray.length > 1) {
                                    // For example, "Basic u:p" is sent as "Basic dTpw".
                                    headerValue = Base64.encodeToString(splitArray[1].getBytes(), Base64.NO_WRAP);
                                }
                                // If the stored value has no "Basic " part, it is sent as "Basic "
                                // plus the raw value, trimmed; one under another scheme, such as
                                // "Bearer x", is sent as it is.
                                headers.put(headerName, headerValue.trim().contains(" ") ? headerValue : BASIC + " " + headerValue.trim());
                            } else {
                                headers.put(headerName, headerValue);
                            }
                            if (!headersIterator.hasNext()) {
                                break;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                appLogging.log(RequestSyncNetworkService.class, e);
                if (requestQueueListener != null) {
                    requestQueueListener.syncError();
                }
                return;
            }
        }

        // Without a stored url nothing is sent and syncError is reported. For a malformed string,
        // HttpUrl.parse returns null rather than throwing.
        String url = settingsSharedPreferences.getString("url", null);
        if (url != null) {
            NetworkCommunicator communicator = new NetworkCommunicator(context);
            communicator.setUrl(HttpUrl.parse(url));
            communicator.setHeaders(headers);
            communicator.setJsonData(jsonObject.toString());
            communicator.setMethodType(NetworkCommunicator.MethodType.POST);
            // Registering this object routes the reply to success or communicationError.
            communicator.setNetworkListener(this);
            communicator.execute();
        } else {
            if (requestQueueListener != null) {
                requestQueueListener.syncError();
            }
        }
    }

    /**
     * The reply is expected in the form {"response":[{"rno":12,"code":"A","message":"..."}]},
     * where each entry refers to a queue row by the rno sent in startSyncing.
     */
    @Override
    public void success(String response) {
        appLogging.log(RequestSyncNetworkService.class, Level.INFO,
                "Response - " + response);

        ResponseCodeAction[] actions = null;
        // A parse error is only logged. actions then keeps the entries filled before the failure,
        // or stays null if the failure came before the array was built, and the outcome is decided
        // below.
        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);

                if (jsonObject.has(TAG_RESPONSE)) {
                    JSONArray results = jsonObject.getJSONArray(TAG_RESPONSE);

                    if (results != null) {
                        // Sized from the reply, so entry i of results fills actions[i].
                        actions = new ResponseCodeAction[results.length()];
                        for (int i = 0; i < results.length(); i++) {
                            JSONObject jsonObject1 = results.getJSONObject(i);
                            if (jsonObject1 != null) {
                                actions[i] = new ResponseCodeAction();
                                if (jsonObject1.has("rno")) {
                                    actions[i].setRequestNo(jsonObject1.getInt("rno"));
                                }
                                if (jsonObject1.has("code")) {
                                    actions[i].setCode(jsonObject1.getString("code"));
                                }
                                if (jsonObject1.has("message")) {
                                    actions[i].setMessage(jsonObject1.getString("message"));
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                appLogging.log(RequestSyncNetworkService.class, e);
            }
        }

        // Records only that the reply held at least one entry, not that any row was deleted. A
        // reply whose codes allow no deletion still ends in syncDone.
        boolean actionsExist = false;
        waitLock = new Object();
        synchronized (waitLock) {
            if (actions != null && actions.length > 0) {
                actionsExist = true;
                for (ResponseCodeAction action : actions) {
                    // An entry that failed to parse, and those after it, have no action.
                    if (action == null) continue;
                    String code = action.getCode();
                    ResponseCodeDatabaseOperation responseCodeDatabaseOperation = new ResponseCodeDatabaseOperation(context);
                    // Whether a row is removed depends only on the code the server returned for
                    // it; rows whose code canDelete rejects stay queued.
                    boolean deleteFlag = responseCodeDatabaseOperation.canDelete(code);
                    if (deleteFlag) {
                        int rowId = action.getRequestNo();

                        RequestQueueDatabaseOperation requestQueueDatabaseOperation = new RequestQueueDatabaseOperation(context);
                        // The row id comes from the reply, not from the requests field, so an
                        // entry with rno 12 deletes queue row 12.
                        int noOfRowsDeleted = requestQueueDatabaseOperation.deleteRequest(rowId);
                        appLogging.log(RequestSyncNetworkService.class, Level.INFO,
                                "NoOfRowsDeleted - " + noOfRowsDeleted + " for row id - " + rowId);
                    }
                }
            }
            waitLock = null;
        }

        // syncError follows when no actions array was built or the array is empty, for example a
        // null reply, a reply without "response", or "response":[].
        if (requestQueueListener != null) {
            if (actionsExist) {
                requestQueueListener.syncDone();
            } else {
                requestQueueListener.syncError();
            }
        }
    }
}
