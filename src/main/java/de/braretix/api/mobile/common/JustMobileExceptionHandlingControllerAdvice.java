/*
 * Each handler assigns an HTTP status to a group of exception types and delegates to
 * createJustMobileError, which wraps the exception's simple class name and message in a
 * JustMobileError body. Spring chooses the handler whose declared type is nearest the thrown
 * exception in its class hierarchy. As a result, the Throwable handler catches only what no
 * narrower handler matches.
 */
package de.braretix.api.mobile.common;

import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.ellebex.toro.common.shared.model.NotLoggedInException;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.ellebex.toro.common.shared.model.ValidationException;

import de.braretix.api.mobile.common.model.JustMobileError;
import de.braretix.api.mobile.people.model.ProfileValidationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.HttpStatusCode;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.AuthenticationException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

import tools.jackson.databind.json.JsonMapper;

/**
 * Turns exceptions from controllers under the mobile package, and under the older generation's
 * de.braretix.mobile.api, into JustMobileError bodies with a matching HTTP status. Every case is logged at error level, including client errors.
 */
@ControllerAdvice(basePackages = {"de.braretix.api.mobile", "de.braretix.mobile.api"})
public class JustMobileExceptionHandlingControllerAdvice {

    private static final Logger LOG = LoggerFactory.getLogger(JustMobileExceptionHandlingControllerAdvice.class);
    // Passed to each JustMobileError so the body can turn itself into JSON when it is read as a
    // resource.
    private final JsonMapper _jsonMapper;

    @Autowired
    public JustMobileExceptionHandlingControllerAdvice(JsonMapper jsonMapper) {
        _jsonMapper = jsonMapper;
    }

    // BadCredentialsException is also an AuthenticationException, but listing it here makes this
    // the nearer match, so it gets 403 instead of the 401 below. NotLoggedInException likewise
    // maps to 403.
    @ExceptionHandler({PermissionDeniedException.class, NotLoggedInException.class, BadCredentialsException.class})
    public ResponseEntity<JustMobileError> handleForbidden(Throwable t) {
        LOG.error("Permission denied", t);
        return createJustMobileError(t, HttpStatus.FORBIDDEN);
    }

    // Catches the AuthenticationException subtypes that are not listed in handleForbidden.
    @ExceptionHandler(AuthenticationException.class)
    public ResponseEntity<JustMobileError> handleUnauthorized(AuthenticationException t) {
        LOG.error("Authentication denied", t);
        return createJustMobileError(t, HttpStatus.UNAUTHORIZED);
    }

    @ExceptionHandler(HttpMessageNotReadableException.class)
    public ResponseEntity<JustMobileError> handleHttpMessageNotReadable(Throwable t) {
        LOG.error("Invalid HTTP message", t);
        return createJustMobileError(t, HttpStatus.BAD_REQUEST);
    }

    // IllegalStateException is treated as a client error here, so it produces 400 instead of
    // falling through to the 500 handler.
    @ExceptionHandler({ServiceException.class, IllegalStateException.class, ValidationException.class})
    public ResponseEntity<JustMobileError> handleServiceExceptions(Throwable t) {
        LOG.error("Exception in service call", t);
        return createJustMobileError(t, HttpStatus.BAD_REQUEST);
    }

    @ExceptionHandler(ProfileValidationException.class)
    public ResponseEntity<JustMobileError> handleProfileValidationError(Throwable t) {
        LOG.error("Profile validation error", t);
        return createJustMobileError(t, HttpStatus.BAD_REQUEST);
    }

    // Only invalid IDs map to 404; no other handler here returns that status.
    @ExceptionHandler(InvalidIdServiceException.class)
    public ResponseEntity<JustMobileError> handleNotFound(InvalidIdServiceException t) {
        LOG.error("Resource not found", t);
        return createJustMobileError(t, HttpStatus.NOT_FOUND);
    }

    // Catch-all for anything not matched above, including Errors, since the declared type is
    // Throwable.
    @ExceptionHandler(Throwable.class)
    public ResponseEntity<JustMobileError> handleInternalServerError(Throwable t) {
        LOG.error("Some unexpected error happened: ", t);
        return createJustMobileError(t, HttpStatus.INTERNAL_SERVER_ERROR);
    }

    // The message is the simple class name, a colon and the exception message. For example,
    // ValidationException("bad name") gives "ValidationException: bad name". A null message yields
    // "ValidationException: null" through string concatenation.
    private ResponseEntity<JustMobileError> createJustMobileError(Throwable t, HttpStatusCode status) {
        JustMobileError error = new JustMobileError(_jsonMapper, t.getClass().getSimpleName() + ": " + t.getMessage());
        return new ResponseEntity<>(error, status);
    }
}
