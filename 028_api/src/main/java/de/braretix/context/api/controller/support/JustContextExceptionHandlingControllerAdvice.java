/*
 * Turns exceptions thrown by the context controllers into HTTP responses. Each handler maps one
 * exception type to a status, and all but the DeepL handler log the exception and build their body
 * through createJustContextError. Spring picks the most specific matching handler, so the
 * Throwable handler only receives what no other handler matches.
 */
package de.braretix.context.api.controller.support;

import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.ellebex.toro.common.shared.model.NotLoggedInException;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;

import de.braretix.context.api.model.JustContextError;
import de.braretix.onx.translation.business.impl.DeepLException;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

/**
 * Applies only to controllers under de.braretix.context; other packages keep their own error
 * handling.
 */
@ControllerAdvice(basePackages = "de.braretix.context")
@ParametersAreNonnullByDefault
public class JustContextExceptionHandlingControllerAdvice {

    private static final Logger LOG = LoggerFactory.getLogger(JustContextExceptionHandlingControllerAdvice.class);

    @ExceptionHandler(PermissionDeniedException.class)
    @Nonnull
    public ResponseEntity<JustContextError> handlePermissionDeniedException(final PermissionDeniedException e) {
        // These two cases log at debug, the others at error, so they do not show up when only
        // error level is enabled.
        LOG.debug("permission denied", e);
        return createJustContextError(e, HttpStatus.FORBIDDEN);
    }

    @ExceptionHandler(NotLoggedInException.class)
    @Nonnull
    public ResponseEntity<JustContextError> handleNotLoggedInException(final NotLoggedInException e) {
        LOG.debug("unauthorized", e);
        return createJustContextError(e, HttpStatus.UNAUTHORIZED);
    }

    @ExceptionHandler(HttpMessageNotReadableException.class)
    @Nonnull
    public ResponseEntity<JustContextError> handleHttpMessageNotReadableException(final HttpMessageNotReadableException e) {
        LOG.error("invalid http message", e);
        return createJustContextError(e, HttpStatus.BAD_REQUEST);
    }

    @ExceptionHandler(InvalidIdServiceException.class)
    @Nonnull
    public ResponseEntity<JustContextError> handleInvalidIdServiceException(final InvalidIdServiceException e) {
        // An invalid ID is answered with 404, not 400.
        LOG.error("invalid ID", e);
        return createJustContextError(e, HttpStatus.NOT_FOUND);
    }

    @ExceptionHandler(Throwable.class)
    @Nonnull
    public ResponseEntity<JustContextError> handleThrowable(final Throwable t) {
        LOG.error("some unexpected error happened: ", t);
        return createJustContextError(t, HttpStatus.INTERNAL_SERVER_ERROR);
    }

    @Nonnull
    private ResponseEntity<JustContextError> createJustContextError(final Throwable t, final HttpStatus status) {
        // The body joins the simple class name and the message. For example, a
        // NotLoggedInException with message "no session" gives "NotLoggedInException: no session",
        // and a null message is appended as the text "null".
        return new ResponseEntity<>(new JustContextError(t.getClass().getSimpleName() + ": " + t.getMessage()), status);
    }

    /**
     * Unlike the others, this returns a plain String instead of a JustContextError and logs
     * nothing. The error code's enum name is wrapped in double quotes so the body reads as a JSON
     * string literal.
     */
    @ExceptionHandler(DeepLException.class)
    @Nonnull
    public ResponseEntity<String> handleDeepLException(final DeepLException e) {
        return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body("\"" + e.getErrorCode().name() + "\"");
    }
}
