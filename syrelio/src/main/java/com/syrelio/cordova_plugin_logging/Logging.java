/*
 * Exposes logging to the JavaScript side of a Cordova app by turning each recognized action name
 * into work on Cordova's thread pool. Every accepted call builds its own LoggingParser from the
 * activity and a ParserListener that wraps the caller's callback context. It then calls configure,
 * log at a log4j level, or triggerSync. execute returns as soon as the work is queued, and the
 * real outcome reaches JavaScript later when the parser calls the listener. No state is shared
 * between calls in this class.
 */
package com.syrelio.cordova_plugin_logging;

import com.syrelio.cordova_plugin_logging.plugin_logic.LoggingParser;
import com.syrelio.cordova_plugin_logging.plugin_logic.LoggingParserListener;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.apache.log4j.Level;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Logging extends CordovaPlugin {

    /**
     * Matching uses String.equals, so the action names sent from JavaScript must match these
     * exactly, including case.
     */
    private static final String METHOD_CONFIGURE = "configure";
    private static final String METHOD_LOG_INFO = "logInfo";
    private static final String METHOD_LOG_DEBUG = "logDebug";
    private static final String METHOD_LOG_ERROR = "logError";
    private static final String METHOD_LOG_FATAL = "logFatal";
    private static final String METHOD_LOG_WARN = "logWarn";
    private static final String METHOD_LOG_TRACE = "logTrace";
    private static final String METHOD_TRIGGER_SYNC = "triggerSync";

    public Logging() {
    }

    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // Starts as accepted; only a null or unrecognized action turns it false, and then nothing
        // is scheduled.
        boolean isValidMethod = true;
        
        if(action != null) {
            if (action.equals(METHOD_CONFIGURE)) {
                // Runs off the calling thread, so the result cannot be returned here and must go
                // through the callback context.
                cordova.getThreadPool().execute(new Runnable() {
                    public void run() {
                        // A fresh parser and listener are built for every call, tying each result
                        // to the callback of the request that caused it.
                        LoggingParser loggingParser = new LoggingParser(cordova.getActivity(), new ParserListener(callbackContext));
                        loggingParser.configure(args);
                    }
                });
            } else if(action.equals(METHOD_LOG_INFO)) {
                cordova.getThreadPool().execute(new Runnable() {
                    public void run() {
                        LoggingParser loggingParser = new LoggingParser(cordova.getActivity(), new ParserListener(callbackContext));
                        // The raw argument array is handed on unparsed; the action alone picks the
                        // level, so "logInfo" logs at Level.INFO.
                        loggingParser.log(args, Level.INFO);
                    }
                });
            } else if(action.equals(METHOD_LOG_DEBUG)) {
                cordova.getThreadPool().execute(new Runnable() {
                    public void run() {
                        LoggingParser loggingParser = new LoggingParser(cordova.getActivity(), new ParserListener(callbackContext));
                        loggingParser.log(args, Level.DEBUG);
                    }
                });
            } else if(action.equals(METHOD_LOG_ERROR)) {
                cordova.getThreadPool().execute(new Runnable() {
                    public void run() {
                        LoggingParser loggingParser = new LoggingParser(cordova.getActivity(), new ParserListener(callbackContext));
                        loggingParser.log(args, Level.ERROR);
                    }
                });
            } else if(action.equals(METHOD_LOG_FATAL)) {
                cordova.getThreadPool().execute(new Runnable() {
                    public void run() {
                        LoggingParser loggingParser = new LoggingParser(cordova.getActivity(), new ParserListener(callbackContext));
                        loggingParser.log(args, Level.FATAL);
                    }
                });
            } else if(action.equals(METHOD_LOG_WARN)) {
                cordova.getThreadPool().execute(new Runnable() {
                    public void run() {
                        LoggingParser loggingParser = new LoggingParser(cordova.getActivity(), new ParserListener(callbackContext));
                        loggingParser.log(args, Level.WARN);
                    }
                });
            } else if(action.equals(METHOD_LOG_TRACE)) {
                cordova.getThreadPool().execute(new Runnable() {
                    public void run() {
                        LoggingParser loggingParser = new LoggingParser(cordova.getActivity(), new ParserListener(callbackContext));
                        loggingParser.log(args, Level.TRACE);
                    }
                });
            } else if(action.equals(METHOD_TRIGGER_SYNC)) {
                cordova.getThreadPool().execute(new Runnable() {
                    public void run() {
                        LoggingParser loggingParser = new LoggingParser(cordova.getActivity(), new ParserListener(callbackContext));
                        // Sync takes no arguments, so args is not passed.
                        loggingParser.triggerSync();
                    }
                });
            } else {
                isValidMethod = false;
            }
        } else {
            isValidMethod = false;
        }
        
        // True means only that the action was known and queued, not that the work succeeded.
        return isValidMethod;
    }
    
    /**
     * Turns parser outcomes into Cordova results: an error message becomes an ERROR result and a
     * success message becomes an OK result.
     */
    private class ParserListener implements LoggingParserListener {
        private CallbackContext callbackContext;

        ParserListener(CallbackContext callbackContext) {
            this.callbackContext = callbackContext;
        }

        @Override
        public void errorCallback(JSONObject errorMessage) {
            // With no callback context, the error is silently dropped.
            if (callbackContext != null) {
                PluginResult result = new PluginResult(PluginResult.Status.ERROR, errorMessage);
                callbackContext.sendPluginResult(result);
            }
        }

        @Override
        public void successCallback(JSONObject successMessage) {
            // Starts as a bare OK, so a null success message still reports success, with no
            // payload.
            PluginResult result = new PluginResult(PluginResult.Status.OK);

            if(successMessage != null) {
                result = new PluginResult(PluginResult.Status.OK, successMessage);
            }
            callbackContext.sendPluginResult(result);
        }
    }
}
