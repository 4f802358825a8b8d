/*
 * Turns exceptions thrown by the REST controllers into uniform error responses: each handler picks
 * an error code, a log level and a client message for one exception type, then calls one of the
 * respondError overloads. Those overloads all end in the static four-argument one, which logs the
 * exception with its stack trace at the chosen level and wraps the error in a Response with status
 * ERROR. The HTTP status is taken from the error code. An optional detail object is written to a
 * JSON string through the injected mapper, which, with the logger, is the only state the handlers
 * share.
 */
package de.braretix.api.connect.common;

import com.ellebex.toro.account.shared.model.WrongPasswordException;
import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.ellebex.toro.common.shared.model.NotLoggedInException;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;

import de.braretix.api.connect.common.exception.CommonException;
import de.braretix.api.connect.common.exception.FileUploadException;
import de.braretix.api.connect.common.exception.IllegalArgumentApiException;
import de.braretix.api.connect.common.exception.InconsistentStateException;
import de.braretix.api.connect.common.exception.NoSuchElementApiException;
import de.braretix.api.connect.common.exception.RequestParameterMissingException;
import de.braretix.api.connect.common.exception.RequestParameterProcessingException;
import de.braretix.api.connect.common.exception.ResourceNotVisibleException;
import de.braretix.api.connect.common.exception.UnsupportedApiOperationException;
import de.braretix.api.connect.common.exception.ValidationException;
import de.braretix.api.connect.common.model.ErrorCode;
import de.braretix.api.connect.common.model.ErrorWithFieldAndReasons;
import de.braretix.api.connect.common.model.Response;
import de.braretix.api.connect.common.model.ResponseStatus;
import de.braretix.onx.common.shared.model.NewEmailValidationException;
import de.braretix.onx.common.shared.model.NewPasswordValidationException;
import de.braretix.onx.container.shared.model.IdParseException;
import de.braretix.onx.container.shared.model.ValueEmptyException;
import de.braretix.onx.container.shared.model.ValueTooLargeException;

import jakarta.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.TypeMismatchException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.LockedException;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.multipart.MultipartException;

import tools.jackson.core.JacksonException;
import tools.jackson.databind.json.JsonMapper;

/**
 * Applies only to controllers under de.braretix.api.connect and to those of the older generation
 * under de.braretix.connect.api, which throw the same exceptions. Spring picks the handler whose
 * exception type is nearest to the thrown one, so the Exception fallback below only receives what
 * no specific handler claims.
 */
@SuppressWarnings("nls")
@ControllerAdvice(basePackages = {"de.braretix.api.connect", "de.braretix.connect.api"})
public class CommonExceptionHandler {
    // One logger serves every handler; its level methods are bound into the LogLevel constants
    // below.
    private static final Logger LOG = LoggerFactory.getLogger(CommonExceptionHandler.class);

    // Method references to the logger's (String, Throwable) methods, so a handler chooses severity
    // by passing one of these, and the stack trace is logged at that same level.
    private static final LogLevel DEBUG = LOG::debug;
    private static final LogLevel INFO = LOG::info;
    private static final LogLevel WARN = LOG::warn;
    private static final LogLevel ERROR = LOG::error;

    // Used only to write detail objects to a string; the handlers themselves keep no per-request
    // state.
    private final JsonMapper _jsonMapper;

    @Autowired
    public CommonExceptionHandler(final JsonMapper jsonMapper) {
        _jsonMapper = jsonMapper;
    }

    /**
     * Has no detail object, so null is passed on and the error carries no detail.
     */
    private ResponseEntity<Response> respondError(final LogLevel level, final Throwable e, final ErrorCode errorCode,
            final @Nullable String msg) {
        return respondError(level, e, errorCode, msg, null);
    }

    // The fully qualified Error names the API model type and avoids a clash with java.lang.Error.
    private ResponseEntity<Response> respondError(final LogLevel level, final Throwable e, final ErrorCode errorCode,
            final @Nullable String msg, final @Nullable Object obj) {
        return respondError(level, e,
                new de.braretix.api.connect.common.model.Error(errorCode, msg, getObjectAsString(obj)));
    }

    // Returns null both for a null detail and when the mapper fails, so a detail that cannot be
    // written removes only the detail and never the error response. For example, a String detail
    // such as a filename becomes a quoted JSON string literal.
    private @Nullable String getObjectAsString(final @Nullable Object obj) {
        if (obj == null) {
            return null;
        }
        try {
            return _jsonMapper.writeValueAsString(obj);
        } catch (final JacksonException exception) {
            // Kept at debug level because the response is still sent, just without a detail.
            LOG.debug("Could not transfer Object to String.", exception);
            return null;
        }
    }

    // Passes no extra log text, so the log line carries only the fixed prefix and the stack trace.
    private static ResponseEntity<Response> respondError(final LogLevel level, final Throwable e,
            final de.braretix.api.connect.common.model.Error error) {
        return respondError(level, null, e, error);
    }

    private static ResponseEntity<Response> respondError(final LogLevel level, final @Nullable String msg, final Throwable e,
            final de.braretix.api.connect.common.model.Error error) {
        // The log text is the fixed prefix plus the optional msg; for example, msg "Wrong ID
        // passed..." gives "REST-API call throws exception Wrong ID passed...".
        StringBuilder msgBuilder = new StringBuilder("REST-API call throws exception");
        // A null or blank msg adds nothing, so the prefix never gets a trailing space.
        if (!StringUtils.isBlank(msg)) {
            msgBuilder.append(" ").append(msg);
        }

        level.log(msgBuilder.toString(), e);

        // The mapping from error code to HTTP status lives in ErrorCode, so adding or changing a
        // code changes the status every handler using it returns.
        return new ResponseEntity<>(new Response(ResponseStatus.ERROR, error), error.getCode().getHttpStatusCode());
    }

    // Spring raises this when a request value cannot be converted to the parameter type; its
    // message is sent to the client as is.
    @ExceptionHandler(TypeMismatchException.class)
    public ResponseEntity<Response> handleFilterIdParseException(final TypeMismatchException e) {
        return respondError(DEBUG, e, ErrorCode.INVALID_DATA, e.getMessage());
    }

    @ExceptionHandler(PermissionDeniedException.class)
    public ResponseEntity<Response> handlePermissionDeniedException(final PermissionDeniedException e) {
        return respondError(DEBUG, e, ErrorCode.FORBIDDEN, "The user has no permission to execute this action");
    }

    @ExceptionHandler(HttpMessageNotReadableException.class)
    public ResponseEntity<Response> handleHttpMessageNotReadableException(final HttpMessageNotReadableException e) {
        // The detail is the message of the deepest cause, such as the JSON parser's own error,
        // written out as a JSON string.
        return respondError(DEBUG, e, ErrorCode.INVALID_DATA, "Your request contained invalid data",
                e.getMostSpecificCause().getMessage());
    }

    @ExceptionHandler(IdParseException.class)
    public ResponseEntity<Response> handleIdParseException(final HttpServletRequest req, final IdParseException e) {
        // The request URI appears only in the log. The client gets "Wrong ID" with the exception
        // message as its detail.
        final String msg = "Wrong ID passed. URL, stack trace in next log message: " + req.getRequestURI();
        return respondError(DEBUG, msg, e,
                new de.braretix.api.connect.common.model.Error(ErrorCode.INVALID_DATA, "Wrong ID", e.getMessage()));
    }

    @ExceptionHandler(NotLoggedInException.class)
    public ResponseEntity<Response> handleNotLoggedInException(final NotLoggedInException e) {
        return respondError(DEBUG, e, ErrorCode.UNAUTHORIZED, "The user is not logged in");
    }

    // The two types share one handler, so its parameter is the common type Exception.
    @ExceptionHandler({ NoSuchElementApiException.class, InvalidIdServiceException.class })
    public ResponseEntity<Response> handleNoSuchElement(final Exception e) {
        return respondError(DEBUG, e, ErrorCode.NOT_FOUND, "Object not found");
    }

    // Logged at WARN, unlike most client errors here, which use DEBUG.
    @ExceptionHandler(RequestParameterProcessingException.class)
    public ResponseEntity<Response> handleRequestParameterProcessingException(final RequestParameterProcessingException e) {
        return respondError(WARN, e, ErrorCode.UNPROCESSABLE_ENTITY, "Entity unprocessable");
    }

    @ExceptionHandler(RequestParameterMissingException.class)
    public ResponseEntity<Response> handleRequestParameterMissingException(final RequestParameterMissingException e) {
        return respondError(DEBUG, e, ErrorCode.MISSING_PARAMETER, "Missing parameter");
    }

    @ExceptionHandler(ValueTooLargeException.class)
    public ResponseEntity<Response> handleValueTooLargeException(final ValueTooLargeException e) {
        return respondError(DEBUG, e, ErrorCode.VALUE_TOO_LARGE, "Value too large");
    }

    @ExceptionHandler(ValueEmptyException.class)
    public ResponseEntity<Response> handleValueEmptyException(final ValueEmptyException e) {
        return respondError(DEBUG, e, ErrorCode.VALUE_EMPTY, "Value null or empty");
    }

    @ExceptionHandler(UnsupportedApiOperationException.class)
    public ResponseEntity<Response> handleUnsupportedApiOperationException(final UnsupportedApiOperationException e) {
        // Also logged at WARN, so calls to unimplemented actions show up in the log at default
        // levels.
        return respondError(WARN, e, ErrorCode.NOT_IMPLEMENTED, "The requested action is not implemented.");
    }

    @ExceptionHandler(FileUploadException.class)
    public ResponseEntity<Response> handleFileUploadException(final FileUploadException e) {
        // The filename goes into both the message and the detail. A null filename reads "null" in
        // the message and, through getObjectAsString, leaves no detail. Logged at ERROR.
        return respondError(ERROR, e, ErrorCode.FILE_UPLOAD_FAILED, "Failed to upload file " + "" + e.getFilename(), e.getFilename());
    }

    @ExceptionHandler(ResourceNotVisibleException.class)
    public ResponseEntity<Response> handleResourceNotVisibleException(final ResourceNotVisibleException e) {
        return respondError(DEBUG, e, ErrorCode.FORBIDDEN, "The user has no permission to view this resource");
    }

    @ExceptionHandler(ValidationException.class)
    public ResponseEntity<Response> handleValidationException(final ValidationException e) {
        // The exception's collected errors are written to JSON as the detail, so their structure
        // decides what the client sees.
        return respondError(DEBUG, e, ErrorCode.INVALID_DATA, "Invalid data", e.getErrors());
    }

    @ExceptionHandler(NewEmailValidationException.class)
    public ResponseEntity<Response> handleNewEmailValidationException(final NewEmailValidationException e) {
        // An ErrorWithFieldAndReasons goes straight to the three-argument overload, which means it
        // is an Error subtype. The field and reasons therefore reach the client in addition to the
        // message.
        return respondError(DEBUG, e, new ErrorWithFieldAndReasons(ErrorCode.VALIDATION_ERROR, e.getMessage(), e.getField(), e.getReasons()));
    }

    @ExceptionHandler(NewPasswordValidationException.class)
    public ResponseEntity<Response> handleNewPasswordValidationException(final NewPasswordValidationException e) {
        return respondError(DEBUG, e, new ErrorWithFieldAndReasons(ErrorCode.VALIDATION_ERROR, e.getMessage(), e.getField(), e.getReasons()));
    }

    @ExceptionHandler(WrongPasswordException.class)
    public ResponseEntity<Response> handleWrongPasswordException(final WrongPasswordException e) {
        // The exception message is sent as the detail, next to the fixed text.
        return respondError(DEBUG, e, ErrorCode.WRONG_PASSWORD, "The provided password is invalid.", e.getMessage());
    }

    @ExceptionHandler(InconsistentStateException.class)
    public ResponseEntity<Response> handleInconsistentStateException(final InconsistentStateException e) {
        return respondError(DEBUG, e, ErrorCode.CONFLICT, "Impossible or inconsistent state for this resource");
    }

    // The exception carries a complete Error that is used unchanged, so its own code decides the
    // HTTP status. Any subtype without a nearer handler in this class ends up here.
    @ExceptionHandler(CommonException.class)
    public ResponseEntity<Response> handleResourceNotVisibleException(final CommonException e) {
        return respondError(DEBUG, e, e.getError());
    }

    @ExceptionHandler(MissingServletRequestParameterException.class)
    public ResponseEntity<Response> handleMissingServletRequestParameterException(final MissingServletRequestParameterException e) {
        // Spring's message names the missing parameter and is passed to the client.
        return respondError(DEBUG, e, ErrorCode.MISSING_PARAMETER, e.getMessage());
    }

    @ExceptionHandler(MultipartException.class)
    public ResponseEntity<Response> handleMultipartException(final MultipartException e) {
        return respondError(DEBUG, e, ErrorCode.MULTIPART_EXCEPTION, e.getMessage());
    }

    // A plain IllegalArgumentException raised anywhere inside these controllers is answered as
    // invalid data, with its message sent back to the client.
    @ExceptionHandler({ IllegalArgumentApiException.class, IllegalArgumentException.class })
    public ResponseEntity<Response> handleIllegalArgumentApiException(final Exception e) {
        return respondError(DEBUG, e, ErrorCode.INVALID_DATA, e.getMessage());
    }

    @ExceptionHandler(UsernameNotFoundException.class)
    public ResponseEntity<Response> handleUsernameNotFound(final UsernameNotFoundException e) {
        // Logged at ERROR yet answered as not found, with the Spring Security message as the
        // client text.
        return respondError(ERROR, e, ErrorCode.NOT_FOUND, e.getMessage());
    }

    /**
     * A locked account (the login manager's lock check) is refused like wrong credentials.
     */
    @ExceptionHandler({ BadCredentialsException.class, LockedException.class })
    public ResponseEntity<Response> handleBadCredentialsException(final AuthenticationException e) {
        // Both types share the AuthenticationException parameter and return UNAUTHORIZED with the
        // exception's own message.
        return respondError(DEBUG, e, ErrorCode.UNAUTHORIZED, e.getMessage());
    }

    /**
     * Fallback for all exceptions
     * 
     * Note: Exceptions with {@link org.springframework.web.bind.annotation.ResponseStatus} annotation will be rethrown
     * to let Spring handle them.
     */
    @ExceptionHandler({ Exception.class })
    public ResponseEntity<Response> handleException(final Exception e) throws Exception {
        // findAnnotation also searches superclasses, so an exception whose parent carries the
        // annotation is rethrown as well.
        if (AnnotationUtils.findAnnotation(e.getClass(), org.springframework.web.bind.annotation.ResponseStatus.class)
                != null) {
            throw e;
        }
        // The client message is empty, so nothing about the failure reaches the client; the stack
        // trace is logged at ERROR.
        return respondError(ERROR, e, ErrorCode.INTERNAL_SERVER_ERROR, ""); //$NON-NLS-1$
    }

    // Lets handlers pass severity as a value; the shape matches the logger's (message, throwable)
    // methods that the constants above bind.
    @FunctionalInterface
    private interface LogLevel {

        void log(String msg, Throwable e);

    }
}
