/*
 * Turns exceptions thrown under the profile API package into JSON error bodies with matching HTTP
 * statuses. Auth failures, lookup failures and unreadable bodies get a GENERAL ErrorResponse whose
 * message is the status reason phrase. Validation exceptions carry their detailed errors, and a
 * wrong password gets its own type. Spring picks the handler whose declared exception is closest
 * in the thrown type's hierarchy, so the Throwable handler only catches what no other handler
 * matches, whatever the method order.
 */
package de.braretix.api.profile.controller.support;

import com.ellebex.toro.account.shared.model.WrongPasswordException;
import com.ellebex.toro.common.shared.model.NotLoggedInException;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.Multimaps;

import de.braretix.api.profile.exception.ResourceNotFoundException;
import de.braretix.api.profile.model.ErrorResponse;
import de.braretix.api.profile.model.ErrorResponseType;
import de.braretix.api.profile.model.NewEmailOrPasswordErrorResponse;
import de.braretix.api.profile.model.ValidationErrorMessage;
import de.braretix.api.profile.model.ValidationErrorResponse;
import de.braretix.onx.common.shared.model.NewEmailValidationException;
import de.braretix.onx.common.shared.model.NewPasswordValidationException;
import de.braretix.onx.profile.model.ProfileValidationErrorMessage;
import de.braretix.onx.profile.model.ProfileValidationException;
import de.braretix.onx.util.shared.NullPermeableFunction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

@ControllerAdvice(basePackages = "de.braretix.api.profile")
public class ProfileExceptionHandlingControllerAdvice
{
    private static final Logger LOG = LoggerFactory.getLogger(ProfileExceptionHandlingControllerAdvice.class);

    @ExceptionHandler(PermissionDeniedException.class)
    public ResponseEntity<ErrorResponse> handlePermissionDeniedException(final PermissionDeniedException e)
    {
        // Logged at debug level with the stack trace. The body never includes the exception's
        // message, only the generic 403 reason phrase.
        LOG.debug("permission denied", e);
        return createGeneralErrorResponseForException(HttpStatus.FORBIDDEN);
    }

    @ExceptionHandler(NotLoggedInException.class)
    public ResponseEntity<ErrorResponse> handleNotLoggedInException(final NotLoggedInException e)
    {
        LOG.debug("unauthorized", e);
        return createGeneralErrorResponseForException(HttpStatus.UNAUTHORIZED);
    }

    @ExceptionHandler(ResourceNotFoundException.class)
    public ResponseEntity<ErrorResponse> handleResourceNotFoundException(final ResourceNotFoundException e)
    {
        LOG.debug("resource not found", e);
        return createGeneralErrorResponseForException(HttpStatus.NOT_FOUND);
    }

    @ExceptionHandler(HttpMessageNotReadableException.class)
    public ResponseEntity<ErrorResponse> handleHttpMessageNotReadableException(final HttpMessageNotReadableException e)
    {
        LOG.debug("invalid http message", e);
        return createGeneralErrorResponseForException(HttpStatus.BAD_REQUEST);
    }

    @ExceptionHandler(ProfileValidationException.class)
    public ResponseEntity<ValidationErrorResponse> handleProfileValidationException(final ProfileValidationException e)
    {
        // Only a summary line is logged; the individual errors go into the response body.
        LOG.debug("Profile validation errors occurred");
        // transformValues returns a lazy view that converts each ProfileValidationErrorMessage on
        // access. copyOf materializes that view once into an immutable multimap, keeping every key
        // and the order of its values.
        final ImmutableListMultimap<String, ValidationErrorMessage> validationErrors =
            ImmutableListMultimap.copyOf(
                Multimaps.transformValues(
                    e.getValidationErrors(),
                    new NullPermeableFunction<ProfileValidationErrorMessage, ValidationErrorMessage>()
                    {
                        @Override
                        protected ValidationErrorMessage applySafe(final ProfileValidationErrorMessage m)
                        {
                            // Flattens the nested code object to its string code and keeps the
                            // message and data as they are.
                            return new ValidationErrorMessage(m.getCode().getCode(), m.getMessage(), m.getData());
                        }
                    }));
        return new ResponseEntity<ValidationErrorResponse>(new ValidationErrorResponse(validationErrors),
            HttpStatus.BAD_REQUEST);
    }
    
    @ExceptionHandler(NewEmailValidationException.class)
    public ResponseEntity<NewEmailOrPasswordErrorResponse> handleNewEmailValidationException(
                final NewEmailValidationException e )
    {
        LOG.debug( "New email validation errors occurred" );
        // Email and password validation failures share one response type. It carries the
        // exception's reasons under the VALIDATION type with status 400.
        return new ResponseEntity<>( new NewEmailOrPasswordErrorResponse( e.getReasons() ), HttpStatus.BAD_REQUEST );
    }
    
    @ExceptionHandler(NewPasswordValidationException.class)
    public ResponseEntity<NewEmailOrPasswordErrorResponse> handleNewPasswordValidationException(
                final NewPasswordValidationException e )
    {
        LOG.debug( "New password validation errors occurred" );
        return new ResponseEntity<>( new NewEmailOrPasswordErrorResponse( e.getReasons() ), HttpStatus.BAD_REQUEST );
    }
    
    @ExceptionHandler( WrongPasswordException.class )
    public ResponseEntity<ErrorResponse> handleWrongPasswordException()
    {
        // This handler takes no parameter. The response is always the fixed WRONG_PASSWORD body
        // with status 400, and nothing is taken from the exception.
        LOG.debug( "Wrong password was entered" );
        return new ResponseEntity<>( new ErrorResponse( ErrorResponseType.WRONG_PASSWORD, "Wrong password was entered" ), HttpStatus.BAD_REQUEST );
    }

    @ExceptionHandler(Throwable.class)
    public ResponseEntity<ErrorResponse> handleThrowable(final Throwable t)
    {
        // This is the catch-all for anything no other handler matches, and it logs at error level
        // with the full trace. The client only sees the generic 500 reason phrase, so the log is
        // the place to find the cause.
        LOG.error("some unexpected error happened: ", t);
        return createGeneralErrorResponseForException(HttpStatus.INTERNAL_SERVER_ERROR);
    }

    @ExceptionHandler( MethodArgumentNotValidException.class )
    public ResponseEntity<ErrorResponse> handleValidationError( final Throwable t )
    {
        LOG.error( "Could not Validate Request Inputs: ", t );
        return createGeneralErrorResponseForException(HttpStatus.BAD_REQUEST);
    }

    /**
     * Builds the shared GENERAL body. For example, HttpStatus.NOT_FOUND yields type GENERAL,
     * message "Not Found" and status 404.
     */
    private ResponseEntity<ErrorResponse> createGeneralErrorResponseForException(final HttpStatus status)
    {
        final ErrorResponse errorResponse = new ErrorResponse(ErrorResponseType.GENERAL, status.getReasonPhrase());
        return new ResponseEntity<ErrorResponse>(errorResponse, status);
    }

}
