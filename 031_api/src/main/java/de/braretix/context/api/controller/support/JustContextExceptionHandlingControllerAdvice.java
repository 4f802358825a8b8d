/*
 * Turns exceptions thrown by controllers under de.braretix.context into HTTP error responses. Each
 * handler logs the exception at its own level and passes it, with a status, to
 * createJustContextError, which wraps a one-line message in a JustContextError body. Spring picks
 * the handler whose declared exception type is closest to the thrown one, so the Throwable handler
 * only serves what the four specific handlers do not match.
 */
package de.braretix.context.api.controller.support;

import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.ellebex.toro.common.shared.model.NotLoggedInException;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;

import de.braretix.context.api.model.JustContextError;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

/**
 * Covers every controller under de.braretix.context, a wider scope than the id editors.
 */
@ControllerAdvice(basePackages = "de.braretix.context")
public class JustContextExceptionHandlingControllerAdvice {

  private static final Logger LOG =
      LoggerFactory.getLogger(JustContextExceptionHandlingControllerAdvice.class);

  /**
   * Access and login failures are logged only at debug level, unlike the other handlers, and
   * answered with 403 and 401 respectively.
   */
  @ExceptionHandler({ PermissionDeniedException.class })
  public ResponseEntity<JustContextError> handlePermissionDeniedException(final PermissionDeniedException e) {
    LOG.debug("permission denied", e);
    return createJustContextError(e, HttpStatus.FORBIDDEN);
  }

  @ExceptionHandler({ NotLoggedInException.class })
  public ResponseEntity<JustContextError> handleNotLoggedInException(final NotLoggedInException e) {
    LOG.debug("unauthorized", e);
    return createJustContextError(e, HttpStatus.UNAUTHORIZED);
  }

  /**
   * A request body that cannot be read or converted is answered with 400 Bad Request and logged as
   * an error.
   */
  @ExceptionHandler({ HttpMessageNotReadableException.class })
  public ResponseEntity<JustContextError> handleHttpMessageNotReadableException(final HttpMessageNotReadableException e) {
    LOG.error("invalid http message", e);
    return createJustContextError(e, HttpStatus.BAD_REQUEST);
  }

  /**
   * An invalid id is answered with 404 Not Found rather than 400, as if the addressed object did
   * not exist.
   */
  @ExceptionHandler({ InvalidIdServiceException.class })
  public ResponseEntity<JustContextError> handleInvalidIdServiceException(final InvalidIdServiceException e) {
    LOG.error("invalid ID", e);
    return createJustContextError(e, HttpStatus.NOT_FOUND);
  }

  // The default catch-all case, if uncaught by others
  @ExceptionHandler({ Throwable.class })
  public ResponseEntity<JustContextError> handleThrowable(final Throwable t) {
    LOG.error("some unexpected error happened: ", t);
    return createJustContextError(t, HttpStatus.INTERNAL_SERVER_ERROR);
  }

  private ResponseEntity<JustContextError> createJustContextError(final Throwable t, final HttpStatus status) {

    // The body message is the exception's simple class name, a colon and its message; for example,
    // a PermissionDeniedException with message "no access" becomes "PermissionDeniedException: no
    // access", and a null message appears as the text null.
    return new ResponseEntity( new JustContextError(t.getClass().getSimpleName() + ": " + t.getMessage()), status);
  }
}
