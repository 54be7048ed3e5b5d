/*
 * Checked exception for Google Play services availability failures; it can carry an integer status
 * code next to the message, set through the (String, int) constructor or the setter.
 */
package com.syrelio.application_location_manager.fused_location_components.exceptions;

public class PlayServiceException extends Exception {


    /**
     * Stays 0 unless the (String, int) constructor or setErrorCode sets it, so a 0 does not prove
     * a code was supplied.
     */
    private int errorCode;

    public PlayServiceException() {
    }

    public PlayServiceException(String message) {
        super(message);
    }

    public PlayServiceException(String message, int errorCode) {
        super(message);
        setErrorCode(errorCode);
    }

    public PlayServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    public PlayServiceException(Throwable cause) {
        super(cause);
    }


    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
