// Stand-in for the maker's push notification client library (not served by any registry): the
// body of the push gateway's error answers.
package de.braretix.pushnotification.client.model.error;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import org.jspecify.annotations.Nullable;

/**
 * JSON: {@code {"code": "LICENSE_EXPIRED", "message": "..."}}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ErrorResponse {

    private final @Nullable ErrorCode _code;

    private final @Nullable String _message;

    @JsonCreator
    public ErrorResponse(@JsonProperty("code") final @Nullable ErrorCode code,
            @JsonProperty("message") final @Nullable String message) {
        _code = code;
        _message = message;
    }

    @JsonProperty("code")
    public @Nullable ErrorCode getCode() {
        return _code;
    }

    @JsonProperty("message")
    public @Nullable String getMessage() {
        return _message;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("code", _code).add("message", _message).toString();
    }
}
