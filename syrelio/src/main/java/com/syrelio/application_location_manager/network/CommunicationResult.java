/*
 * Mutable holder for the outcome of a network call. It stores a success-or-error flag and an error
 * code, type and message, plus untyped metadata and success payload. Constructors fill only the
 * error fields. Everything else is set afterwards through setters.
 */
package com.syrelio.application_location_manager.network;

public class CommunicationResult {

    public static final String SUCCESS = "SUCCESS";
    public static final String ERROR = "ERROR";

    /**
     * Meant to hold SUCCESS or ERROR. No constructor sets it, so it reads null until
     * setSuccessOrError is called.
     */
    private String isSuccessOrError;
    private int errorCode;
    private String errorMessage;
    private Object metaData;
    private Object successMsg;

    public static final int OTHER_ERRORS = 0;
    public static final int HTTP_ERRORS = 1;
    public static final int WEB_SERVICES_ERRORS = 2;

    /**
     * The three-argument and no-argument constructors leave this at OTHER_ERRORS. Only the
     * four-argument constructor or the setter changes it.
     */
    private int errorType = OTHER_ERRORS;

    public CommunicationResult() {
    }

    public CommunicationResult(int errorCode, String errorMessage, Object metaData) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.metaData = metaData;
    }

    public CommunicationResult(int errorCode, String errorMessage, Object metaData, int errorType) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.metaData = metaData;
        this.errorType = errorType;
    }


    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public Object getMetaData() {
        return metaData;
    }

    public void setMetaData(Object metaData) {
        this.metaData = metaData;
    }

    public Object getSuccessMsg() {
        return successMsg;
    }

    public void setSuccessMsg(Object successMsg) {
        this.successMsg = successMsg;
    }

    /**
     * Despite the "is" prefix this returns the stored string, which may be null, rather than a
     * boolean.
     */
    public String isSuccessOrError() {
        return isSuccessOrError;
    }

    public void setSuccessOrError(String successOrError) {
        isSuccessOrError = successOrError;
    }

    public int getErrorType() {
        return errorType;
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }

}
