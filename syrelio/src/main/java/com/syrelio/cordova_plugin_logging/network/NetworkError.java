package com.syrelio.cordova_plugin_logging.network;

/**
 * A failed request: the HTTP status or one of NetworkCommunicator's exception codes, and its
 * message.
 */
public class NetworkError {

    private int code;
    private String message;

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "NetworkError{code=" + code + ", message=" + message + "}";
    }
}
