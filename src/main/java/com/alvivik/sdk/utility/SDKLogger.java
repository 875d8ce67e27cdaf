package com.alvivik.sdk.utility;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The SDK's logger, over java.util.logging, named after the class that logs.
 */
public class SDKLogger {

    private final Logger logger;

    public SDKLogger(Class<?> owner) {
        logger = Logger.getLogger(owner.getName());
    }

    public boolean isDebugEnabled() {
        return logger.isLoggable(Level.FINE);
    }

    public void debug(String message) {
        logger.fine(message);
    }

    public void debug(String message, Throwable cause) {
        logger.log(Level.FINE, message, cause);
    }

    public void info(String message) {
        logger.info(message);
    }

    public void warn(String message, Throwable cause) {
        logger.log(Level.WARNING, message, cause);
    }

    public void error(String message) {
        logger.severe(message);
    }

    public void error(String message, Throwable cause) {
        logger.log(Level.SEVERE, message, cause);
    }
}
