/*
 * Routes client log calls to java.util.logging loggers named after a source object, at four
 * levels. Each call resolves its logger anew through logger(), which looks the name up with
 * Logger.getLogger.
 */
package com.ellebex.toro.util.client;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nullable;

/**
 * Client side logging through java.util.logging (which GWT emulates). The source names the
 * logger: a class by its name, a string as it is, any other object by its class name.
 */
public final class LoggingUtil {

    private static final String DEFAULT_LOGGER = "toro";

    private LoggingUtil() {
    }

    private static Logger logger(@Nullable final Object source) {
        final String name;
        // A null source logs under the shared default name instead of failing.
        if (source == null) {
            name = DEFAULT_LOGGER;
        } else if (source instanceof Class<?>) {
            name = ((Class<?>) source).getName();
        } else if (source instanceof String) {
            name = (String) source;
        } else {
            name = source.getClass().getName();
        }
        return Logger.getLogger(name);
    }

    /**
     * The levels are: debug FINE, log INFO, warn WARNING, and both error variants SEVERE.
     */
    public static void debug(@Nullable final Object source, @Nullable final String message) {
        logger(source).log(Level.FINE, message);
    }

    public static void log(@Nullable final Object source, @Nullable final String message) {
        logger(source).log(Level.INFO, message);
    }

    public static void warn(@Nullable final Object source, @Nullable final String message) {
        logger(source).log(Level.WARNING, message);
    }

    public static void error(@Nullable final Object source, @Nullable final String message) {
        logger(source).log(Level.SEVERE, message);
    }

    public static void error(@Nullable final Object source, @Nullable final String message,
            @Nullable final Throwable cause) {
        logger(source).log(Level.SEVERE, message, cause);
    }
}
