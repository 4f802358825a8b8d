/*
 * Turns exceptions thrown by handlers in the API package tree into JSON error responses with a
 * matching HTTP status. Each handler logs the exception at error level, then calls
 * createJustMobileError, which wraps the exception's class name and message in a JustMobileError.
 * When several handlers fit, Spring picks the one declared for the closest superclass of the
 * thrown exception. So the Throwable handler only receives exceptions that no other handler
 * covers.
 */
package de.braretix.mobile.api.common;

import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.ellebex.toro.common.shared.model.NotLoggedInException;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.ellebex.toro.common.shared.model.ValidationException;

import de.braretix.mobile.api.common.model.JustMobileError;
import de.braretix.mobile.api.people.model.ProfileValidationException;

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

@ControllerAdvice(basePackages = "de.braretix.mobile.api")
public class JustMobileExceptionHandlingControllerAdvice {
    private static final Logger LOG = LoggerFactory.getLogger(JustMobileExceptionHandlingControllerAdvice.class);
    
    private final JsonMapper _jsonMapper;
    
    @Autowired
    public JustMobileExceptionHandlingControllerAdvice(final JsonMapper jsonMapper) {
        _jsonMapper = jsonMapper;
    }
    
    /**
     * BadCredentialsException is a subclass of AuthenticationException, yet it ends here with 403
     * rather than in handleUnauthorized, because its own listing here is the closer match; any
     * other AuthenticationException gets 401.
     */
    @ExceptionHandler({ PermissionDeniedException.class, NotLoggedInException.class, BadCredentialsException.class })
    public ResponseEntity<JustMobileError> handleForbidden(final Throwable t) {
        LOG.error("Permission denied", t);
        return createJustMobileError(t, HttpStatus.FORBIDDEN);
    }
    
    @ExceptionHandler(AuthenticationException.class)
    public ResponseEntity<JustMobileError> handleUnauthorized(final AuthenticationException t) {
        LOG.error("Authentication denied", t);
        return createJustMobileError(t, HttpStatus.UNAUTHORIZED);
    }
    
    @ExceptionHandler(HttpMessageNotReadableException.class)
    public ResponseEntity<JustMobileError> handleHttpMessageNotReadable(final Throwable t) {
        LOG.error("Invalid HTTP message", t);
        return createJustMobileError(t, HttpStatus.BAD_REQUEST);
    }
    
    /**
     * ProfileValidationException extends Exception directly, so it matches none of these types; it
     * has its own handler below, which also answers 400.
     */
    @ExceptionHandler({ ServiceException.class, IllegalStateException.class, ValidationException.class })
    public ResponseEntity<JustMobileError> handleServiceExceptions(final Throwable t) {
        LOG.error("Exception in service call", t);
        return createJustMobileError(t, HttpStatus.BAD_REQUEST);
    }
    
    @ExceptionHandler(ProfileValidationException.class)
    public ResponseEntity<JustMobileError> handleProfileValidationError(final Throwable t) {
        LOG.error("Profile validation error", t);
        return createJustMobileError(t, HttpStatus.BAD_REQUEST);
    }
    
    @ExceptionHandler(InvalidIdServiceException.class)
    public ResponseEntity<JustMobileError> handleNotFound(final InvalidIdServiceException t) {
        LOG.error("Resource not found", t);
        return createJustMobileError(t, HttpStatus.NOT_FOUND);
    }
    
    /**
     * Last resort for anything not matched above, including errors and other unchecked exceptions,
     * answered with 500.
     */
    @ExceptionHandler(Throwable.class)
    public ResponseEntity<JustMobileError> handleInternalServerError(final Throwable t) {
        LOG.error("Some unexpected error happened: ", t);
        return createJustMobileError(t, HttpStatus.INTERNAL_SERVER_ERROR);
    }
    
    private ResponseEntity<JustMobileError> createJustMobileError(
            final Throwable t, final HttpStatusCode status) {
        // For example, an IllegalStateException with message "closed" yields the message
        // "IllegalStateException: closed", and a null message gives "IllegalStateException: null"
        // through string concatenation. The mapper is passed along so the error can also serialize
        // itself when read as a resource.
        final JustMobileError error = new JustMobileError(_jsonMapper, t.getClass().getSimpleName() + ": " + t.getMessage());
        return new ResponseEntity<>(error, status);
    }
}
