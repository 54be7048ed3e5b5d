/*
 * Builds a JSON body from a SubmitLocationRequest and posts it through a NetworkCommunicator to a
 * URL joined from three string resources, with appId and appKey headers. It then turns the server
 * reply into a CommunicationResult for the caller's NetworkProcessListener. The constructor
 * registers this object as the base network listener, and initialize() starts the request. setUrl
 * and addSecoHeaders only take effect if called before initialize(), because both values are read
 * there.
 */
package com.syrelio.application_location_manager.utils;

import android.content.Context;

import com.syrelio.application_location_manager.R;
import com.syrelio.application_location_manager.network.CommunicationResult;
import com.syrelio.application_location_manager.network.NetworkCommunicator;
import com.syrelio.application_location_manager.network.NetworkProcessListener;
import com.syrelio.application_location_manager.network.base_network_communicators.BaseCommunicationModel;
import com.syrelio.application_location_manager.network.base_network_communicators.BaseNetworkProcessListener;
import com.syrelio.logging.AppLogging;

import java.util.HashMap;

import org.apache.log4j.Level;
import org.json.JSONObject;

/**
 * This class is responsible for communicating with the Middleware Server.
 */
public class SetLocationToMiddleWareStub extends BaseCommunicationModel
        implements BaseNetworkProcessListener {

    public static final String CODE_SERVICE_DOWN_OR_UNAVAILABLE = "GN001";
    public static final String CODE_SERVICE_OVERLOADED = "GN002";
    public static final String CODE_SERVICE_DEPRECATED = "GN003";
    public static final String CODE_SERVICE_DOES_NOT_EXIST = "GN004";
    public static final String CODE_INVALID_REQUEST_METHOD = "GN005";
    public static final String CODE_SERVICE_ACCESS_RESTRICTED = "GN006";
    public static final String CODE_SERVICE_TPS_EXHAUSTED = "GN007";
    public static final String CODE_INTERNAL_SERVER_ERROR = "GN008";
    public static final String CODE_USER_NOT_REGISTERED = "GN009";

    /**
     * A reply counts as success only when its "code" text equals this value exactly. Every other
     * code, including the GN codes above, gives an ERROR result.
     */
    public static final String CODE_SUCCESS = "200";

    /**
     * Read in initialize(). It is true by default, and while it is true one extra header is added
     * to the request.
     */
    private boolean addSecoHeaders = true;

    private Context context;

    private NetworkCommunicator networkCommunicator;
    private NetworkProcessListener networkProcessListener;

    /**
     * Passed to the communicator when the request is built. It is also handed to
     * networkProcessListener when initialize() fails, so the caller can match callbacks to its
     * request.
     */
    private Object metaData;

    private String url;

    private String geoAppId;

    private String geoAppKey;

    private AppLogging appLogging = AppLogging.getInstance();

    private SubmitLocationRequest request;

    /**
     * Keeps what the request needs. The URL is a plain concatenation of the URL, CONTEXT_PATH and
     * API_SET_LOCATION resources with no separator added, so any slashes must already be in the
     * resource values.
     */
    public SetLocationToMiddleWareStub(Context context, String geoAppId,
                                       String geoAppKey, SubmitLocationRequest request,
                                       NetworkProcessListener networkProcessListener, Object metaData) {
        this.context = context;
        this.geoAppId = geoAppId;
        this.geoAppKey = geoAppKey;
        this.request = request;
        this.networkProcessListener = networkProcessListener;
        // This communicator is replaced by a new instance in initialize(), so the base-class
        // instance is not the one that sends the request.
        this.networkCommunicator = super.getNetworkCommunicator();
        this.metaData = metaData;
        url = context.getString(R.string.URL) + context.getString(R.string.CONTEXT_PATH) + context.getString(R.string.API_SET_LOCATION);
        // Registering this object routes the base class's network callbacks into onPreExecute,
        // onPostExecute and onCancelled below.
        super.setBaseNetworkProcessListener(this);
    }

    public void addSecoHeaders(boolean appSecoHeaders) {
        addSecoHeaders = appSecoHeaders;
    }

    /*
    * Method reads the attributes of the request and puts them into a JSONObject
    * @return String JSONObject, or null on failure
    * */

    public String getJson() {
        // Stays null if building the object throws. initialize() then sends nothing.
        String json = null;

        try {
            JSONObject jsonRequest = new JSONObject();
            // Android's JSONObject.put drops the key when the value is null, so a request with a
            // null lat, lon, time, type or identity is sent without that key.
            jsonRequest.put(SubmitLocationRequest.LAT, request.lat);
            jsonRequest.put(SubmitLocationRequest.LON, request.lon);
            jsonRequest.put(SubmitLocationRequest.LOCATION_TIME, request.locationTime);
            jsonRequest.put(SubmitLocationRequest.TYPE, request.type);
            jsonRequest
                    .put(SubmitLocationRequest.DESTINATION_SUBSCRIBER_IDENTITY,
                            request.destSubscriberIdentity);
            // A null address is sent as an empty string, so the "address" key is always present.
            jsonRequest.put(SubmitLocationRequest.ADDRESS, request.address != null ? request.address
                    : "");

            // errorMargin is sent only when it has non-blank text. For example, "  " is left out
            // and "12" is sent as "12".
            if (request.errorMargin != null && request.errorMargin.trim().length() > 0) {
                jsonRequest.put(SubmitLocationRequest.ERROR_MARGIN, request.errorMargin);
            }

            json = jsonRequest.toString();
        } catch (Exception e) {

            appLogging.log(SetLocationToMiddleWareStub.class, e);

        }

        return json;
    }

    /*
    * Method initializes NetworkCommunicator class and routes to Middleware Server
    * */
    @Override
    public void initialize() {

        try {
            String json = getJson();
            AppLogging.getInstance().log(SetLocationToMiddleWareStub.class, Level.INFO, "JSON " + json);

            // With a null body there is no request and no callback to networkProcessListener at
            // all.
            if (json != null) {

                HashMap<String, String> secoSecurityParameters = new HashMap<>();
                // The JSON text travels under the single parameter name "json", and the connection
                // type makes the communicator post it as JSON.
                secoSecurityParameters.put("json", json);
                AppLogging.getInstance().log(SetLocationToMiddleWareStub.class, Level.INFO, "set location Request service started for logging");
                networkCommunicator = new NetworkCommunicator(this, secoSecurityParameters, metaData, NetworkCommunicator.connection_types.HTTP_JSON_POST_CONNECTION);

                HashMap<String, String> headers = new HashMap<>();
                headers.put("appId", geoAppId);
                headers.put("appKey", geoAppKey);

                if (addSecoHeaders) {
                    headers.put("X-API-Key", "YOUR_API_KEY");
                }

                String url = this.url;

                AppLogging.getInstance().log(SetLocationToMiddleWareStub.class, Level.INFO, "URL " + url);
                // Only header names are logged, so the appId and appKey values do not reach the
                // log.
                AppLogging.getInstance().log(SetLocationToMiddleWareStub.class, Level.INFO, "Headers " + headers.keySet());

                networkCommunicator.setHeaders(headers);
                // The reply comes back to this object's onPostExecute, which converts it before
                // passing it on.
                networkCommunicator.execute(url);
            }
        } catch (Exception e) {
            // Any exception while building or starting the request is reported to the caller as a
            // null result with the same metaData.
            appLogging.log(SetLocationToMiddleWareStub.class, e);
            networkProcessListener.onPostExecute(null, metaData);
        }
    }

    /*
        * On cancel of any communication with the MiddleWare Server flow goes to this listener
        * */
    @Override
    public void onCancelled(Object metaData) {
        AppLogging.getInstance().log(SetLocationToMiddleWareStub.class, Level.INFO, "<<SetLocationToMiddleWareStub.onCancelled>>> ");
        networkProcessListener.onCancelled(metaData);
    }

    /*
    * On receiving the server response, flow is routed to this listener
    * */
    @Override
    public void onPostExecute(String responseJSON, Object metaData) {

        AppLogging.getInstance().log(SetLocationToMiddleWareStub.class, Level.INFO, "<<Response received from server>>> " + responseJSON);

        // Stays null if the reply is null, is not JSON, or lacks "code" or "status". The listener
        // is still called, with null.
        CommunicationResult communicationResult = null;

        try {
            JSONObject jsonObject = new JSONObject(responseJSON);
            // getString throws when a key is missing and converts numbers to text. So
            // {"code":200,"status":"OK"} gives SUCCESS with message "OK", and
            // {"code":"GN004","status":"x"} gives ERROR with error message "x".
            String requestCode = jsonObject.getString("code");
            String responseMessage = jsonObject.getString("status");

            if (requestCode != null) {
                if (requestCode.equals(CODE_SUCCESS)) {

                    communicationResult = new CommunicationResult();
                    communicationResult.setSuccessOrError("SUCCESS");
                    communicationResult.setSuccessMsg(responseMessage);

                } else {
                    communicationResult = new CommunicationResult();
                    communicationResult.setSuccessOrError("ERROR");
                    communicationResult.setErrorMessage(responseMessage);
                }
            }
        } catch (Exception e) {
            appLogging.log(SetLocationToMiddleWareStub.class, e);
        }

        if (networkProcessListener != null) {
            networkProcessListener.onPostExecute(communicationResult, metaData);
        }
    }

    /*
    * Marks flow on Starting of any communication with the MiddleWare Server
* */

    @Override
    public void onPreExecute(Object metaData) {
        AppLogging.getInstance().log(SetLocationToMiddleWareStub.class, Level.INFO, "<<SetLocationToMiddleWareStub.onPreExecute>>> ");
    }

    /**
     * Replaces the URL built from resources. It is used by the next initialize() call.
     */
    public void setUrl(String url) {
        this.url = url;
    }

}
