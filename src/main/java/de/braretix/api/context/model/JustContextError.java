/*
 * Holds one optional error message that Jackson reads and writes under the JSON key "message"; the
 * object cannot change after it is built.
 */
package de.braretix.api.context.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

/**
 * Body of every error answer of the context API: {"message": "..."}.
 */
@NullMarked
public class JustContextError {

    private final @Nullable String _message;

    /**
     * Jackson builds the object through this constructor; a missing or JSON null message gives a
     * null field, which the getter returns unchanged.
     */
    @JsonCreator
    public JustContextError(@JsonProperty("message") final @Nullable String message) {
        _message = message;
    }

    @JsonProperty("message")
    public @Nullable String getMessage() {
        return _message;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass())
                .add("message", _message)
                .toString();
    }
}
