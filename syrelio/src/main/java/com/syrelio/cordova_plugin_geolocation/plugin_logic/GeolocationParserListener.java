/*
 * Callback pair for passing a JSON result or a JSON error to a caller.
 */
package com.syrelio.cordova_plugin_geolocation.plugin_logic;

import org.json.JSONObject;

public interface GeolocationParserListener {

    public void successCallback(JSONObject response);

    public void errorCallback(JSONObject error);
}
