/*
 * Cordova plugin entry point that forwards seven JavaScript actions to a GeolocationParser. Each
 * call builds a new parser around the Cordova activity and a ParserListener that wraps the call's
 * CallbackContext, so parser results reach JavaScript only through that listener. Every action
 * except getLocation runs on Cordova's thread pool, so execute returns true at once and the result
 * arrives later; getLocation runs on the thread that called execute. No parser is kept between
 * calls.
 */
package com.syrelio.cordova_plugin_geolocation;

import com.syrelio.cordova_plugin_geolocation.plugin_logic.GeolocationParser;
import com.syrelio.cordova_plugin_geolocation.plugin_logic.GeolocationParserListener;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Geolocation extends CordovaPlugin {

    private static final String METHOD_CONFIGURE = "configure";
    private static final String METHOD_GET_LOCATION = "getLocation";
    private static final String METHOD_TRIGGER_SYNC = "triggerSync";
    private static final String METHOD_START_TRACKING = "startTracking";
    private static final String METHOD_STOP_TRACKING = "stopTracking";
    private static final String METHOD_IS_LOCATION_SERVICE_RUNNING = "isLocationServiceRunning";
    private static final String METHOD_TRIGGER_LOCATION_SERVICE = "triggerLocationService";

    @Override
    public boolean execute(String action, JSONArray data, final CallbackContext callbackContext) throws JSONException {

        if (action != null) {

            if (action.equals(METHOD_CONFIGURE)) {

                // Copies data into a final local so the background Runnable can capture it.
                final JSONArray args = data;
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {

                        // The parser is built inside run(), so both its construction and configure
                        // happen off the calling thread.
                        GeolocationParser geolocationParser = new GeolocationParser(cordova.getActivity(), new ParserListener(callbackContext));
                        geolocationParser.configure(args);
                    }
                });

                return true;
            } else if (action.equals(METHOD_TRIGGER_SYNC)) {

                // triggerSync takes no arguments; the action's data array is not passed on.
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {

                        GeolocationParser geolocationParser = new GeolocationParser(cordova.getActivity(), new ParserListener(callbackContext));
                        geolocationParser.triggerSync();
                    }
                });

                return true;
            } else if (action.equals(METHOD_GET_LOCATION)) {

                // Unlike the other actions, the parser is built and called directly here, on the
                // thread that invoked execute.
                GeolocationParser geolocationParser = new GeolocationParser(cordova.getActivity(), new ParserListener(callbackContext));
                geolocationParser.getLocation(data);

                return true;
            } else if (action.equals(METHOD_START_TRACKING)) {

                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {

                        GeolocationParser geolocationParser = new GeolocationParser(cordova.getActivity(), new ParserListener(callbackContext));
                        geolocationParser.startTracking();
                    }
                });

                return true;
            } else if (action.equals(METHOD_STOP_TRACKING)) {

                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {

                        GeolocationParser geolocationParser = new GeolocationParser(cordova.getActivity(), new ParserListener(callbackContext));
                        geolocationParser.stopTracking();
                    }
                });

                return true;
            } else if (action.equals(METHOD_IS_LOCATION_SERVICE_RUNNING)) {

                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {

                        GeolocationParser geolocationParser = new GeolocationParser(cordova.getActivity(), new ParserListener(callbackContext));
                        geolocationParser.isTrackingServiceRunning();
                    }
                });

                return true;
            } else if (action.equals(METHOD_TRIGGER_LOCATION_SERVICE)) {

                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {

                        GeolocationParser geolocationParser = new GeolocationParser(cordova.getActivity(), new ParserListener(callbackContext));
                        geolocationParser.triggerTracking();
                    }
                });

                return true;
            }
        }

        return false;
    }

    /**
     * Adapts GeolocationParserListener callbacks to one CallbackContext, turning each JSON result
     * into an OK or ERROR PluginResult.
     */
    private class ParserListener implements GeolocationParserListener {

        private CallbackContext callbackContext;

        ParserListener(CallbackContext callbackContext) {
            this.callbackContext = callbackContext;
        }

        @Override
        public void successCallback(JSONObject jsonObject) {

            // With a null result the call still succeeds but carries no payload; otherwise the
            // JSON object becomes the payload.
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);

            if (jsonObject != null) {
                pluginResult = new PluginResult(PluginResult.Status.OK, jsonObject);
            }

            callbackContext.sendPluginResult(pluginResult);
        }

        @Override
        public void errorCallback(JSONObject jsonObject) {

            // Error results are dropped when the listener holds no callback context; otherwise the
            // JSON object is sent as-is as the error payload.
            if (callbackContext != null) {
                PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, jsonObject);
                callbackContext.sendPluginResult(pluginResult);
            }
        }
    }
}
