/*
 * Describes the handling for one response code: the code itself, a canDelete flag, an error
 * message and a requestNo number. The code is kept as a String, not an int. Comparing it against a
 * numeric HTTP status such as 404 therefore needs a conversion or a string comparison by the
 * reader.
 */
package com.syrelio.cordova_plugin_background_sync.model;

/**
 * The model or POJO class holding the various HTTP response codes and its associated actions to be taken in Background Sync Plugin
 */

public class ResponseCodeAction {

    private String code;
    private boolean canDelete;
    private String errorMessage;
    private int requestNo;

    public String getCode() {
        return code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getRequestNo() {
        return requestNo;
    }

    /**
     * The boolean getter takes the bean "is" prefix plus the field name, giving isCanDelete rather
     * than getCanDelete.
     */
    public boolean isCanDelete() {
        return canDelete;
    }

    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setRequestNo(int requestNo) {
        this.requestNo = requestNo;
    }

    @Override
    public String toString() {
        return "ResponseCodeAction{" +
                "code='" + code + '\'' +
                ", canDelete=" + canDelete +
                ", errorMessage='" + errorMessage + '\'' +
                ", requestNo=" + requestNo +
                '}';
    }
}
