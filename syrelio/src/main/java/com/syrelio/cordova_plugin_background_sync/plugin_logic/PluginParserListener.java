/*
 * Receives each PluginParser call's single outcome: success, or an error code-and-message JSON.
 */
package com.syrelio.cordova_plugin_background_sync.plugin_logic;

import org.json.JSONObject;

public interface PluginParserListener {

	public void successCallback();
	public void errorCallback(JSONObject pluginResult);

}
