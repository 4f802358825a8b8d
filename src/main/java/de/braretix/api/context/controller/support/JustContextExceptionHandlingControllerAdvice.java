/*
 * Maps exceptions thrown by any controller under de.braretix.api.context to HTTP responses whose
 * body is a JustContextError. Each handler logs the exception and delegates to one shared builder
 * with a fixed status. Permission and login failures are logged at debug level, while unreadable
 * bodies, invalid ids and everything else are logged at error level.
 */
package de.braretix.api.context.controller.support;

import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.ellebex.toro.common.shared.model.NotLoggedInException;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;

import de.braretix.api.context.model.JustContextError;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

/**
 * Covers every controller under de.braretix.api.context and turns exceptions into a
 * JustContextError body.
 */
@ControllerAdvice(basePackages = "de.braretix.api.context")
public class JustContextExceptionHandlingControllerAdvice {

    /**
     * This logger is shared by all handlers, so every log line from them is attributed to this
     * class.
     */
    private static final Logger LOG = LoggerFactory.getLogger(JustContextExceptionHandlingControllerAdvice.class);

    @ExceptionHandler(value = PermissionDeniedException.class)
    public ResponseEntity<JustContextError> handlePermissionDeniedException(final PermissionDeniedException e) {
        LOG.debug("permission denied", e);
        return createJustContextError(e, HttpStatus.FORBIDDEN);
    }

    @ExceptionHandler(value = NotLoggedInException.class)
    public ResponseEntity<JustContextError> handleNotLoggedInException(final NotLoggedInException e) {
        LOG.debug("unauthorized", e);
        return createJustContextError(e, HttpStatus.UNAUTHORIZED);
    }

    @ExceptionHandler(value = HttpMessageNotReadableException.class)
    public ResponseEntity<JustContextError> handleHttpMessageNotReadableException(final HttpMessageNotReadableException e) {
        LOG.error("invalid http message", e);
        return createJustContextError(e, HttpStatus.BAD_REQUEST);
    }

    /**
     * An invalid id is reported as not found (404) rather than as a bad request.
     */
    @ExceptionHandler(value = InvalidIdServiceException.class)
    public ResponseEntity<JustContextError> handleInvalidIdServiceException(final InvalidIdServiceException e) {
        LOG.error("invalid ID", e);
        return createJustContextError(e, HttpStatus.NOT_FOUND);
    }

    /**
     * Spring prefers the handler whose declared exception type is the closest match, so this
     * catch-all runs only when none of the four handlers above applies.
     */
    @ExceptionHandler(value = Throwable.class)
    public ResponseEntity<JustContextError> handleThrowable(final Throwable t) {
        LOG.error("some unexpected error happened: ", t);
        return createJustContextError(t, HttpStatus.INTERNAL_SERVER_ERROR);
    }

    private ResponseEntity<JustContextError> createJustContextError(final Throwable t, final HttpStatus status) {
        // The body text is the simple class name, a colon and the message. For example, a
        // PermissionDeniedException with message "no access" becomes "PermissionDeniedException:
        // no access". A null message is concatenated as the text "null".
        return new ResponseEntity<>(new JustContextError(t.getClass().getSimpleName() + ": " + t.getMessage()), status);
    }

}
