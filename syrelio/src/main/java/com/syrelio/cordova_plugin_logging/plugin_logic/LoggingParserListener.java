/*
 * Callbacks through which LoggingParser reports success or an error object.
 */
package com.syrelio.cordova_plugin_logging.plugin_logic;

import org.json.JSONObject;

public interface LoggingParserListener {

    void successCallback(JSONObject jsonObject);

    void errorCallback(JSONObject jsonObject);
}
