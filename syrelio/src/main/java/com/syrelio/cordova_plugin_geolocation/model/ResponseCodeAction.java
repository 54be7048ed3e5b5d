/*
 * Pairs a response code, kept as a String, with a canDelete flag, a message and a request number;
 * Configuration holds an array of these. Values are stored as given with no checks, and requestNo
 * defaults to 0.
 */
package com.syrelio.cordova_plugin_geolocation.model;

public class ResponseCodeAction {

    private String code;
    private boolean canDelete;
    private String message;
    private int requestNo;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public int getRequestNo() {
        return requestNo;
    }

    public boolean isCanDelete() {
        return canDelete;
    }

    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRequestNo(int requestNo) {
        this.requestNo = requestNo;
    }

    /**
     * Code and message are wrapped in quotes, so a null one prints as 'null'.
     */
    @Override
    public String toString() {
        return "ResponseCodeAction{" +
                "code='" + code + '\'' +
                ", canDelete=" + canDelete +
                ", message='" + message + '\'' +
                ", requestNo=" + requestNo +
                '}';
    }
}
