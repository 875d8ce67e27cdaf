package com.alvivik.sdk.connections;

/**
 * Thrown when a PDP connection cannot be made, set up or used.
 */
public class PDPConnectionException extends Exception {

    private static final long serialVersionUID = 1L;

    public PDPConnectionException(String message) {
        super(message);
    }

    public PDPConnectionException(String message, Throwable cause) {
        super(message, cause);
    }

    public PDPConnectionException(Throwable cause) {
        super(cause);
    }
}
