/*
 * Cordova plugin that maps three JavaScript action names onto DateTimeSettings. The two queries
 * send back a JSON object such as {"value": true} on success, or the exception message as an
 * error; the settings action reports only a failure to find the settings screen.
 */
package com.syrelio.cordova_plugin_date_time_settings_check;

import android.content.ActivityNotFoundException;
import android.provider.Settings;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DateTimeSettingsCheck extends CordovaPlugin {

    private static final String METHOD_IS_DATE_TIME_AUTO = "isDateTimeAuto";
    private static final String METHOD_IS_TIME_ZONE_AUTO = "isTimeZoneAuto";
    private static final String METHOD_DISPLAY_DATE_TIME_SETTINGS = "displayDateTimeSettings";

    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {

        if (action != null) {

            if (action.equals(METHOD_IS_DATE_TIME_AUTO)) {

                isDateTimeAuto(callbackContext);

                return true;
            } else if (action.equals(METHOD_IS_TIME_ZONE_AUTO)) {

                isTimeZoneAuto(callbackContext);

                return true;
            } else if (action.equals(METHOD_DISPLAY_DATE_TIME_SETTINGS)) {

                displayDateTimeSettings(callbackContext);

                return true;
            }
        }

        return false;
    }

    /**
     * Runs synchronously on the calling thread, using the Cordova activity as the context for the
     * settings read.
     */
    private void isDateTimeAuto(CallbackContext callbackContext) {
        try {

            JSONObject jsonObject = new JSONObject();
            boolean autoDateTimeEnabled = DateTimeSettings.isDateTimeSettingsAuto(this.cordova.getActivity());
            jsonObject.put("value", autoDateTimeEnabled);

            callbackContext.success(jsonObject);
        } catch (Settings.SettingNotFoundException | NullPointerException | JSONException e) {
            callbackContext.error(e.getMessage());
        }
    }

    private void isTimeZoneAuto(CallbackContext callbackContext) {
        try {

            JSONObject jsonObject = new JSONObject();
            boolean autoTimeZoneEnabled = DateTimeSettings.isTimeZoneSettingsAuto(this.cordova.getActivity());
            jsonObject.put("value", autoTimeZoneEnabled);

            callbackContext.success(jsonObject);
        } catch (Settings.SettingNotFoundException | NullPointerException | JSONException e) {
            callbackContext.error(e.getMessage());
        }
    }

    private void displayDateTimeSettings(CallbackContext callbackContext) {
        try {

            // The settings screen is launched from the Cordova activity; ActivityNotFoundException
            // is raised when no activity on the device handles the date settings intent.
            DateTimeSettings.displayDateTimeSettings(this.cordova.getActivity());
        } catch (ActivityNotFoundException e) {
            callbackContext.error(e.getMessage());
        }
    }
}
