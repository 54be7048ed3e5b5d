/*
 * Turns a GEOLocationRequest into a JSON body, posts it to the unified location endpoint and hands
 * a parsed result back to the caller's NetworkProcessListener. The constructor registers this
 * object as the base listener, and initialize builds the NetworkCommunicator with this object as
 * its listener. So onPreExecute, onPostExecute and onCancelled arrive here, and each forwards to
 * the caller's listener with the same metaData. A caller builds the stub and then calls
 * initialize, which builds the body with getJSON, sets the headers and starts the request. A
 * successful reply reaches the caller as a CommunicationResult whose message is
 * "lat,lng,accuracy".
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GEOLocationStub extends BaseCommunicationModel implements BaseNetworkProcessListener{
    Context context;
    NetworkProcessListener networkProcessListener;
    GEOLocationRequest request;
    NetworkCommunicator networkCommunicator;

    private AppLogging appLogging = AppLogging.getInstance();

    private String geoAppKey;
    private String geoAppId;

    /**
     * Opaque value passed to the communicator and echoed back unchanged in every callback, so the
     * caller can match a reply to its request.
     */
    Object metaData;

    public GEOLocationStub(Context con, String geoAppId, String geoAppKey, GEOLocationRequest request, Object metaD, NetworkProcessListener networkProcessListener){
        this.context = con;
        this.geoAppId = geoAppId;
        this.geoAppKey = geoAppKey;
        this.request = request;
        this.networkProcessListener = networkProcessListener;

        // Replaced in initialize by a fresh communicator bound to this stub.
        this.networkCommunicator = super.getNetworkCommunicator();
        this.metaData = metaD;

        super.setBaseNetworkProcessListener(this);
    }

    /**
     * Builds {"UnifiedLocationRequest":{...}} from the request, or returns null if org.json
     * rejects a value. Null fields are dropped because JSONObject.put removes a key given null.
     * cellTowers is always written, as [] when the array is empty, while wifiAccessPoints appears
     * only when it has at least one entry. Example: one tower and no access points give the home
     * codes, radio type, carrier, error margin, destSubscriberIdentity and a one-element
     * cellTowers array.
     */
    public String getJSON(){
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject unifiedLocationObject = new JSONObject();


            unifiedLocationObject.put(GEOLocationRequest.MCC, request.mcc);
            unifiedLocationObject.put(GEOLocationRequest.MNC, request.mnc);

            unifiedLocationObject.put(GEOLocationRequest.RADIO_TYPE, request.radioType.toLowerCase());
            unifiedLocationObject.put(GEOLocationRequest.CARRIER, request.carrierName);
            unifiedLocationObject.put(GEOLocationRequest.ERROR_MARGIN, request.errorMargin);

            //destSubscriberIdentity Object
            JSONObject destSubscriberIdentityObject = new JSONObject();
            destSubscriberIdentityObject.put(GEOLocationRequest.DEST_SUBSCRIBER_IDENTITY, request.destSubscriberIdentitiy);
            destSubscriberIdentityObject.put(GEOLocationRequest.LOCATABLE_ENTITY_TYPE, request.type);
            unifiedLocationObject.put(GEOLocationRequest.DEST_SUBSCRIBER_IDENTITY_OBJECT, destSubscriberIdentityObject);

            JSONArray cellTowerArray = new JSONArray();
            // A null cellTowers throws NullPointerException here, which the JSONException catch
            // does not handle but initialize's catch does.
            for (int i = 0; i < request.cellTowers.length; i++) {
                JSONObject cellTower = new JSONObject();
                cellTower.put(GEOLocationRequest.CellTower.CELL_ID, request.cellTowers[i].cellId);
                cellTower.put(GEOLocationRequest.CellTower.CELL_LAC, request.cellTowers[i].lac);
                cellTower.put(GEOLocationRequest.CellTower.CELL_MCC, request.mcc);
                cellTower.put(GEOLocationRequest.CellTower.CELL_MNC, request.mnc);
                cellTower.put(GEOLocationRequest.CellTower.CELL_SIGNAL_STRENGTH, request.cellTowers[i].signalStrength);
                cellTowerArray.put(cellTower);
            }
            unifiedLocationObject.put(GEOLocationRequest.CELL_TOWERS_ARRAY, cellTowerArray);


            if(request.wifiAccessPoints != null && request.wifiAccessPoints.length > 0){
                JSONArray wifiAccessPointsArray = new JSONArray();
                for(int i = 0; i < request.wifiAccessPoints.length; i++){
                    JSONObject wifiAccessPoint = new JSONObject();

                    wifiAccessPoint.put(GEOLocationRequest.WifiAccessPoint.WIFI_MAC_ADDRESS, request.wifiAccessPoints[i].macAddress);
                    wifiAccessPoint.put(GEOLocationRequest.WifiAccessPoint.WIFI_SIGNAL_STRENGTH, request.wifiAccessPoints[i].signalStrength);

                    wifiAccessPointsArray.put(wifiAccessPoint);

                }
                unifiedLocationObject.put(GEOLocationRequest.WIFI_ACCESS_POINTS_ARRAY, wifiAccessPointsArray);
            }

            jsonObject.put(GEOLocationRequest.UNIFIED_LOCATION_REQUEST_OBJECT, unifiedLocationObject);

            return jsonObject.toString();
        }
        catch(JSONException e){
            appLogging.log( GEOLocationStub.class, e );
        }
        return null;
    }

    @Override
    public void initialize(){
        // Any exception here, including one from getJSON on a null radioType or cellTowers, is
        // reported to the caller as onPostExecute(null, metaData).
        try {
            String json = getJSON();
            AppLogging.getInstance().log( GEOLocationStub.class, Level.INFO, "JSON " + json );
            // When getJSON returned null, nothing is sent and the caller's listener is not called.
            if( json != null ) {
                // The body is handed over as the single entry named json.
                HashMap nameValuePairs = new HashMap<>();
                nameValuePairs.put("json",json);

                AppLogging.getInstance().log( GEOLocationStub.class, Level.INFO, "GEOLocation Request ----- "+nameValuePairs);

                // Built on each call with this stub as its listener, so each call of initialize
                // gets a communicator of its own.
                networkCommunicator = new NetworkCommunicator(this, nameValuePairs, metaData, NetworkCommunicator.connection_types.HTTP_JSON_POST_CONNECTION);

                HashMap reqHeaders = new HashMap<>();
                reqHeaders.put("Content-type", "application/json");
                reqHeaders.put("appId", geoAppId);
                reqHeaders.put("appKey", geoAppKey);
                reqHeaders.put("X-API-Key", "YOUR_API_KEY");

                // Endpoint is the base URL, context path and unified location path from string
                // resources, joined without separators, so any slash must already be part of those
                // resources.
                String url = context.getString( R.string.URL ) + context.getString(R.string.CONTEXT_PATH) + context.getString(R.string.API_UNIFIED_LOCATION);
                AppLogging.getInstance().log( GEOLocationStub.class, Level.INFO, "URL " + url);
                // Only header names are logged so keys stay out of the log
                AppLogging.getInstance().log( GEOLocationStub.class, Level.INFO, "Headers " + reqHeaders.keySet().toString() );
                networkCommunicator.setHeaders( reqHeaders );
                networkCommunicator.execute( url );
            }
        }
        catch (Exception e){
            appLogging.log( GEOLocationStub.class, e );
            networkProcessListener.onPostExecute( null, metaData );
        }
    }

    /**
     * Forwards cancellation with the metaData the communicator passes back.
     */
    @Override
    public void onCancelled( Object metaData ){
        AppLogging.getInstance().log( GEOLocationStub.class, Level.INFO, "GEOLocation Response. OnCancelled ----- ");
        networkProcessListener.onCancelled(metaData);
    }

    /**
     * Accepts a reply with status "success" and integer code 200. For example,
     * {"status":"success","code":200,"location":{"lat":1.5,"lng":2.5},"accuracy":30} becomes a
     * SUCCESS result with message "1.5,2.5,30". Any other status, a body org.json cannot parse, or
     * one lacking location, lat, lng or accuracy is passed on as null.
     */
    @Override
    public void onPostExecute(String result, Object metaData) {
        AppLogging.getInstance().log(GEOLocationStub.class, Level.INFO, "GEOLocation Response ----- " + result);
        try{
                JSONObject json = new JSONObject( result );
                if(json.has( "status" )){
                    if( json.getString( "status" ).equals( "success" ) ){
                        if( json.has( "code" ) && json.getInt( "code" ) == 200) {
                            JSONObject location = json.getJSONObject("location");
                            CommunicationResult communicationResult = new CommunicationResult();
                            communicationResult.setSuccessOrError("SUCCESS");
                            communicationResult.setSuccessMsg(location.getString("lat") + "," + location.getString("lng") + "," + json.getString("accuracy"));
                            networkProcessListener.onPostExecute(communicationResult, metaData);
                        }
                    }
                    else {
                        networkProcessListener.onPostExecute(null, metaData);
                    }
                }
            }
            catch(JSONException e){
                appLogging.log( GEOLocationStub.class, e );
                networkProcessListener.onPostExecute( null, metaData );
        }
    }

    /**
     * Forwards the start notice with the communicator's metaData.
     */
    @Override
    public void onPreExecute(Object metaData) {
        AppLogging.getInstance().log( GEOLocationStub.class, Level.INFO, "GEOLocation Response. OnPreExecute ----- ");
        networkProcessListener.onPreExecute( metaData );
    }
}
