/*
 * Unchecked wrapper for an HTTP error returned by the API gateway, keeping the original exception
 * as its cause.
 */
package de.braretix.connect.api.mobileapps.common.model;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.http.HttpStatusCode;
import org.springframework.web.client.HttpStatusCodeException;

@ParametersAreNonnullByDefault
public class ApiGatewayException extends RuntimeException {

    private final HttpStatusCode _statusCode;

    public ApiGatewayException(final HttpStatusCodeException cause) {
        super(cause);
        // The status code is copied at construction so callers can read it without unwrapping the
        // cause.
        this._statusCode = cause.getStatusCode();
    }

    @Nonnull
    public HttpStatusCode getStatusCode() {
        return _statusCode;
    }
}
