package de.braretix.connect.api.common.exception;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;

/**
 * Exception to be thrown when an API method fails to validate its parameters.
 * The errors are grouped by field name.
 */
public class ValidationException extends Exception {

    /**
     * Checked exception, so callers must handle or declare it.
     */
    private static final long   serialVersionUID = 1L;

    /**
     * Maps each field name to the set of messages for that field.
     */
    private final ImmutableMap<String, ImmutableSet<String>> _errors;

    /**
     * No messages and an empty error map.
     */
    public ValidationException() {
        this(ImmutableMap.of());
    }

    public ValidationException(@Nonnull final ImmutableMap<String, ImmutableSet<String>> errors) {
        this._errors = errors;
    }

    @Nonnull
    public ImmutableMap<String, ImmutableSet<String>> getErrors() {
        return this._errors;
    }
}
