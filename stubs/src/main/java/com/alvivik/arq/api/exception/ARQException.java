/* Stand-in for the maker's ARQ API (not available here): the checked exception of that API. */
package com.alvivik.arq.api.exception;

/**
 * Reported by the ARQ result API, for instance by a visitor.
 */
public class ARQException extends Exception {

    private static final long serialVersionUID = 1L;

    public ARQException(String message) {
        super(message);
    }

    public ARQException(String message, Throwable cause) {
        super(message, cause);
    }

    public ARQException(Throwable cause) {
        super(cause);
    }
}
