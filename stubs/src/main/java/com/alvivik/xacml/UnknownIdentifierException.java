/* Stand-in for the maker's XACML library (not available here): a checked exception of that library. */
package com.alvivik.xacml;

public class UnknownIdentifierException extends Exception {

    private static final long serialVersionUID = 1L;

    public UnknownIdentifierException(String message) {
        super(message);
    }

    public UnknownIdentifierException(String message, Throwable cause) {
        super(message, cause);
    }

    public UnknownIdentifierException(Throwable cause) {
        super(cause);
    }
}
