package de.braretix.api.scim.controller;

import com.unboundid.scim2.common.exceptions.ScimException;
import com.unboundid.scim2.common.messages.ErrorResponse;

import de.braretix.api.scim.auth.ScimUnauthorizedException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.http.HttpStatus;
import org.springframework.http.HttpStatusCode;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * Maps exceptions thrown by the SCIM controllers to SCIM error responses.
 *
 * <p>Error bodies are built via the SCIM UnboundID library's {@link ErrorResponse}.
 */
@RestControllerAdvice(basePackages = {"de.braretix.api.scim"})
@Order(Ordered.HIGHEST_PRECEDENCE)
public class ScimExceptionHandler {

    private static final Logger LOG = LoggerFactory.getLogger(ScimExceptionHandler.class);

    /**
     * Maps SCIM exceptions to responses with the status and error body carried by the
     * {@link ScimException}.
     */
    @ExceptionHandler(ScimException.class)
    public ResponseEntity<ErrorResponse> handleScimException(final ScimException exception) {
        // The status is taken from the SCIM error itself, so the HTTP status and the status field
        // in the body always agree.
        final HttpStatusCode statusCode = HttpStatusCode.valueOf(exception.getScimError().getStatus());
        LOG.warn("SCIM request failed with {}: {}", statusCode, exception.getMessage());
        return scimError(statusCode, exception.getScimError());
    }

    /**
     * Maps unauthorized requests to a 401 response.
     */
    @ExceptionHandler(ScimUnauthorizedException.class)
    public ResponseEntity<ErrorResponse> handleUnauthorized(final ScimUnauthorizedException exception) {
        LOG.warn("Unauthorized SCIM request: {}", exception.getMessage());
        return scimError(HttpStatus.UNAUTHORIZED, error(HttpStatus.UNAUTHORIZED, "Unauthorized"));
    }

    /**
     * Maps unreadable request bodies (malformed JSON, bad enum values, ...) to a 400 response,
     * using the most specific cause's message as detail.
     */
    @ExceptionHandler(HttpMessageNotReadableException.class)
    public ResponseEntity<ErrorResponse> handleUnreadableBody(final HttpMessageNotReadableException exception) {
        // The most specific cause is the innermost cause, or the exception itself if it has none,
        // so the parser's own message becomes the detail.
        final String message = exception.getMostSpecificCause().getMessage();
        LOG.warn("Bad SCIM request: {}", message);
        return scimError(HttpStatus.BAD_REQUEST, error(HttpStatus.BAD_REQUEST, message));
    }

    /**
     * Maps bad SCIM inputs to a 400 response.
     */
    @ExceptionHandler(IllegalArgumentException.class)
    public ResponseEntity<ErrorResponse> handleIllegalArgument(final IllegalArgumentException exception) {
        LOG.warn("Bad SCIM request: {}", exception.getMessage());
        return scimError(HttpStatus.BAD_REQUEST, error(HttpStatus.BAD_REQUEST, exception.getMessage()));
    }

    // Callers pass the same status here and to scimError, which keeps the body's status equal to
    // the response status.
    private static ErrorResponse error(final HttpStatus status, final String detail) {
        final ErrorResponse error = new ErrorResponse(status.value());
        error.setDetail(detail);
        return error;
    }

    /**
     * Wraps an error response in a {@link ResponseEntity} with the given status and the SCIM content type.
     */
    private static ResponseEntity<ErrorResponse> scimError(final HttpStatusCode status, final ErrorResponse body) {
        // Every error response gets the SCIM media type, matching what the SCIM controllers
        // declare they produce.
        return ResponseEntity.status(status)
            .contentType(MediaType.parseMediaType("application/scim+json"))
            .body(body);
    }
}
