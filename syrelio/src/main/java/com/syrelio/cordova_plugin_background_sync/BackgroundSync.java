/*
 * Entry point that Cordova calls with an action name and a JSON argument array. execute matches
 * the name against four known actions and hands each one to Cordova's thread pool, where a fresh
 * PluginParser is built with the activity and a ParserListener wrapping the caller's callback. The
 * parser reports back through that listener, which turns the outcome into an OK or ERROR plugin
 * result. execute returns right away, true for a known action and false otherwise, before the
 * background work has finished.
 */
package com.syrelio.cordova_plugin_background_sync;

import com.syrelio.cordova_plugin_background_sync.plugin_logic.PluginParser;
import com.syrelio.cordova_plugin_background_sync.plugin_logic.PluginParserListener;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is main class of the plugin.
 * <p>
 * Handles all calls from cordova/js and passes them to {@link PluginParser}
 * on the thread pool.
 */
public class BackgroundSync extends CordovaPlugin {

    /**
     * Action names compared with equals, so the caller's action string must match exactly,
     * including case.
     */
    private static final String METHOD_CONFIGURE = "configure";
    private static final String METHOD_ADD_REQUEST = "addRequest";
    private static final String METHOD_SYNC_REQUEST="syncRequest";
    private static final String METHOD_TRIGGER_SYNC="triggerSync";
    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // Stays true for the four known actions; it signals only that the action was accepted, not
        // that it succeeded.
        boolean nativeMethod = true;

        if (action.equals(METHOD_CONFIGURE)) {
            // Running on the thread pool keeps parser work off the calling thread; the result
            // reaches JavaScript later through ParserListener.
            cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    // Each call gets its own parser and listener, so no parser state carries over
                    // between actions.
                    PluginParser pluginParser = new PluginParser(cordova.getActivity(), new ParserListener(callbackContext));
                    pluginParser.configure(args);
                }
            });
        }  else if (action.equals(METHOD_ADD_REQUEST)) {
            cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    PluginParser pluginParser = new PluginParser(cordova.getActivity(), new ParserListener(callbackContext));
                    pluginParser.addRequest(args);
                }
            });
        }else if (action.equals(METHOD_TRIGGER_SYNC)) {
            cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    PluginParser pluginParser = new PluginParser(cordova.getActivity(), new ParserListener(callbackContext));
                    // Unlike the other actions, triggerSync receives none of the JSON arguments.
                    pluginParser.triggerSync();
                }
            });
        }
        else if (action.equals(METHOD_SYNC_REQUEST)) {
            cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    PluginParser pluginParser = new PluginParser(cordova.getActivity(), new ParserListener(callbackContext));
                    pluginParser.syncRequest(args);
                }
            });
        }
        else {
            // Returning false tells Cordova that this plugin does not handle the action.
            nativeMethod = false;
        }

        return nativeMethod;
    }

    /**
     * Bridges parser outcomes to the JavaScript callback that belongs to one execute call.
     */
    private class ParserListener implements PluginParserListener {
        private CallbackContext callbackContext;

        ParserListener(CallbackContext callbackContext) {
            this.callbackContext = callbackContext;
        }

        @Override
        public void errorCallback(JSONObject errorObject) {
            // An error result is sent only when a callback context exists; the error object
            // becomes the result payload.
            if (callbackContext != null) {
                PluginResult result = new PluginResult(PluginResult.Status.ERROR, errorObject);
                callbackContext.sendPluginResult(result);
            }
        }

        @Override
        public void successCallback() {
            // The OK result carries no payload, and because keepCallback is not set, Cordova
            // treats it as the call's final result.
            PluginResult result = new PluginResult(PluginResult.Status.OK);
            callbackContext.sendPluginResult(result);
        }
    }
}
