/*
 * Checks whether Google Play services can be used on the device. The public check either returns
 * true or throws a PlayServiceException. That exception carries the status code from
 * GoogleApiAvailability and a readable message chosen by a private lookup. Any exception or error
 * raised during the check is logged before it is rethrown.
 */
package com.syrelio.application_location_manager.fused_location_components.utils;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.syrelio.application_location_manager.fused_location_components.exceptions.PlayServiceException;
import com.syrelio.logging.AppLogging;

/**
 * Utils class to check google play services available in device.
 */

public class Utilities {

    /**
     * Static, shared by both methods, and taken once when the class is initialised.
     */
    private static AppLogging appLogging = AppLogging.getInstance();

    /**
     * Maps a numeric status code to a fixed English sentence. Codes 4 and 17 share one message,
     * and any code not listed, such as 12, gets the generic default text.
     */
    private static String getProperErrorMessage(int errorId){
        String msg;
        switch (errorId) {
            case 1: {
                msg = "Google Play Services is missing on this device.";
                break;
            }

            case 2: {
                msg = "The installed version of Google Play Services is out of date.";
                break;
            }

            case 3: {
                msg = "The installed version of Google Play Services has been disabled on this device.";
                break;
            }

            case 9: {
                msg = "The version of the Google Play Services installed on this device is not authentic.";
                break;
            }

            case 16: {
                msg = "One of the API components you attempted to connect to is not available.";
                break;
            }

            case 18: {
                msg = "Google Play Services is currently being updated on this device.";
                break;
            }

            case 1500: {
                msg = "The Drive API requires external storage (such as an SD card), but no external storage is mounted.";
                break;
            }
            case 10: {
                msg = "The application is misconfigured.";
                break;
            }
            case 5:{
                msg="The client attempted to connect to the service with an invalid account name specified.";
                break;
            }
            case 11: {
                msg = "The application is not licensed to the user.";
                break;
            }
            case 4:{
                msg="The client attempted to connect to the service but the user is not signed in.";
                break;
            }
            case 17:{
                msg="The client attempted to connect to the service but the user is not signed in.";
                break;
            }
            case 7:{
                msg="A network error occurred.";
                break;
            }
            case 6:{
                msg="Completing the connection requires some form of resolution.";
                break;
            }
            case 8:{
                msg="An internal error occurred.";
                break;
            }
            // Code 0 has a message here, but isGooglePlayServicesAvailable never calls the lookup
            // for the success code.
            case 0:{
                msg="The connection was successful.";
                break;
            }
            case 14:{
                msg="The timeout was exceeded while waiting for the connection to complete.";
                break;
            }
            case 15:{
                msg="An interrupt occurred while waiting for the connection complete.";
                break;
            }
            case 13:{
                msg="The connection was canceled.";
                break;
            }
            default:{
                msg="Some error occurred.";
                break;
            }

        }
        return msg;
    }

    /**
     * Never returns false: a success code sets the flag to true, and every other code throws. For
     * example, a result of 2 produces a PlayServiceException with the out-of-date message and
     * errorCode 2, which the catch below logs and then rethrows.
     */
    public static boolean isGooglePlayServicesAvailable(Context context)throws Exception,Error {
        boolean isAvailable = false;
        try {
            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context);
            switch (resultCode) {
                case ConnectionResult.SUCCESS:
                    isAvailable = true;
                    break;
                default:
                    String responseMsg=getProperErrorMessage(resultCode);
                    // Thrown inside the try, so the catch below logs it before it reaches the
                    // caller.
                    throw new PlayServiceException(responseMsg,resultCode);
            }
        } catch (Exception e) {
            appLogging.log(Utilities.class, e);
            // Rethrows the same object, so callers can still catch PlayServiceException and read
            // its error code.
            throw e;
        }catch (Error e){
            // Errors from the Play services library, such as a missing class, are logged and then
            // passed up unchanged.
            appLogging.log(Utilities.class, e);
            throw e;
        }
        return isAvailable;

    }
}
