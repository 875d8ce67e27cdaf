/*
 * Wraps a java.util.logging Logger named after the owning class and maps four levels onto it:
 * debug to FINE, info to INFO, warn to WARNING and error to SEVERE. Every call passes the class
 * name as the source class and null as the source method, so records need no caller lookup.
 */
package com.alvivik.sdk.utility;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The SDK's logger, over java.util.logging, named after the class that logs.
 */
public class SDKLogger {

    private final Logger logger;

    private final String owner;

    public SDKLogger(Class<?> owner) {
        this.owner = owner.getName();
        logger = Logger.getLogger(this.owner);
    }

    /**
     * Lets callers skip building debug text when FINE is off.
     */
    public boolean isDebugEnabled() {
        return logger.isLoggable(Level.FINE);
    }

    public void debug(String message) {
        logger.logp(Level.FINE, owner, null, message);
    }

    public void debug(String message, Throwable cause) {
        logger.logp(Level.FINE, owner, null, message, cause);
    }

    public void info(String message) {
        logger.logp(Level.INFO, owner, null, message);
    }

    public void warn(String message, Throwable cause) {
        logger.logp(Level.WARNING, owner, null, message, cause);
    }

    public void error(String message) {
        logger.logp(Level.SEVERE, owner, null, message);
    }

    public void error(String message, Throwable cause) {
        logger.logp(Level.SEVERE, owner, null, message, cause);
    }
}
