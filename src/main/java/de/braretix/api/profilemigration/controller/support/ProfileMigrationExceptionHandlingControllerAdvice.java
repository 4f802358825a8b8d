/*
 * Turns exceptions thrown by the matching controllers into HTTP answers: each handler logs the
 * exception at debug level with its stack trace, then createErrorResponse wraps the exception
 * message in an ErrorResponse with the chosen status. Permission denied gives 403, not logged in
 * 401, a missing SCIM resource 404, and invalid arguments, SCIM user validation and invalid tenant
 * failures 400.
 */
package de.braretix.api.profilemigration.controller.support;

import com.ellebex.toro.common.shared.model.NotLoggedInException;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;

import de.braretix.api.profilemigration.exception.IllegalArgumentApiException;
import de.braretix.api.profilemigration.exception.SCIMInvalidTenantException;
import de.braretix.api.profilemigration.exception.SCIMResourceNotFoundException;
import de.braretix.api.profilemigration.exception.SCIMUserValidationException;
import de.braretix.api.profilemigration.model.ErrorResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

/**
 * Covers the controllers of the profile migration API (import, SCIM configuration, the import
 * service's SCIM gateway) and answers their exceptions with an ErrorResponse carrying the message.
 */
@ControllerAdvice(basePackages = {"de.braretix.api.profilemigration", "de.braretix.profile.migration.api"})
public class ProfileMigrationExceptionHandlingControllerAdvice {

    private static final Logger LOG = LoggerFactory.getLogger(ProfileMigrationExceptionHandlingControllerAdvice.class);

    // Spring picks the handler by the type of the thrown exception, so the order of the methods
    // here does not decide which one runs.
    @ExceptionHandler(value = PermissionDeniedException.class)
    public ResponseEntity<ErrorResponse> handlePermissionDeniedException(final PermissionDeniedException e) {
        LOG.debug("permission denied", e);
        return createErrorResponse(e, HttpStatus.FORBIDDEN);
    }

    @ExceptionHandler(value = NotLoggedInException.class)
    public ResponseEntity<ErrorResponse> handleNotLoggedInException(final NotLoggedInException e) {
        LOG.debug("unauthorized", e);
        return createErrorResponse(e, HttpStatus.UNAUTHORIZED);
    }

    @ExceptionHandler(value = SCIMResourceNotFoundException.class)
    public ResponseEntity<ErrorResponse> handleResourceNotFoundException(final SCIMResourceNotFoundException e) {
        LOG.debug("resource not found", e);
        return createErrorResponse(e, HttpStatus.NOT_FOUND);
    }

    // One handler serves four types, so its parameter must be a common supertype; RuntimeException
    // lets all of them reach the same 400 answer.
    @ExceptionHandler(value = {IllegalArgumentApiException.class, IllegalArgumentException.class,
            SCIMUserValidationException.class, SCIMInvalidTenantException.class})
    public ResponseEntity<ErrorResponse> handleInvalidRequest(final RuntimeException e) {
        LOG.debug("invalid request", e);
        return createErrorResponse(e, HttpStatus.BAD_REQUEST);
    }

    // The body holds only the message, never the stack trace; an exception built without a message
    // gives a null message, which is passed on as is.
    private static ResponseEntity<ErrorResponse> createErrorResponse(final Throwable t, final HttpStatus status) {
        return new ResponseEntity<>(new ErrorResponse(t.getMessage()), status);
    }
}
