package de.braretix.connect.api.common.model;

import javax.annotation.Nonnull;

import org.springframework.http.HttpStatus;

/**
 * Pairs an application error number with the HTTP status returned for it. Numbers are grouped in
 * tens by category, as the comments below note, but the status is set per constant. For example,
 * MISSING_PARAMETER (180) is BAD_REQUEST while VALUE_TOO_LARGE (190) is NOT_ACCEPTABLE, so the
 * status cannot be derived from the number.
 */
public enum ErrorCode
{
    /**
     * Access token invalid or missing
     * 
     * {@link HttpStatus#UNAUTHORIZED} (x10x) Authorization problems
     */
    UNAUTHORIZED(100, HttpStatus.UNAUTHORIZED),

    /**
     * Access token expired
     */
    TOKEN_EXPIRED(101, HttpStatus.UNAUTHORIZED),

    /**
     * {@link HttpStatus#FORBIDDEN} (x11x) User problems
     */
    FORBIDDEN(110, HttpStatus.FORBIDDEN),

    /**
     * User account is inactive.
     */
    ACCOUNT_INACTIVE(111, HttpStatus.FORBIDDEN),

    /**
     * User account is blocked.
     */
    ACCOUNT_BLOCKED(112, HttpStatus.FORBIDDEN),

    /**
     * User account is already activated or inexistent.
     */
    ACCOUNT_ACTIVATED_OR_INEXISTENT(113, HttpStatus.FORBIDDEN),

    /**
     * User account is inexistent.
     */
    ACCOUNT_INEXISTENT(114, HttpStatus.FORBIDDEN),

    /**
     * {@link HttpStatus#NOT_FOUND} (x12x) Problems with requested resources
     */
    NOT_FOUND(120, HttpStatus.NOT_FOUND),

    /**
     * {@link HttpStatus#NOT_ACCEPTABLE} (x13x) Request data is invalid
     * 
     * Invalid input or state conflict: e.g. confirmation token expired
     */
    WRONG_FORMAT(130, HttpStatus.NOT_ACCEPTABLE),

    /**
     * The password doesn't fulfill security requirements.
     */
    PASSWORD_INSECURE(131, HttpStatus.NOT_ACCEPTABLE),

    /**
     * E.g. A token for the session was expired.
     */
    EXPIRED(131, HttpStatus.NOT_ACCEPTABLE),

    /**
     * {@link HttpStatus#TOO_MANY_REQUESTS} (x14x) Too many requests
     * 
     * E.g. Rate limit exceeded, ...
     */
    TOO_MANY_REQUESTS(140, HttpStatus.TOO_MANY_REQUESTS),

    /**
     * {@link HttpStatus#INTERNAL_SERVER_ERROR} (x15x) Server error
     */
    INTERNAL_SERVER_ERROR(150, HttpStatus.INTERNAL_SERVER_ERROR),

    /**
     * {@link HttpStatus#SERVICE_UNAVAILABLE} (x16x) Third-party service error
     * 
     * E.g. unsupported by third-party provider, service unavailable, ...
     */
    SERVICE_UNAVAILABLE(160, HttpStatus.SERVICE_UNAVAILABLE),

    /**
     * {@link HttpStatus#UNPROCESSABLE_ENTITY} (x17x)
     * 
     * Syntactically correct but semantically erroneous requests
     */
    UNPROCESSABLE_ENTITY(170, HttpStatus.UNPROCESSABLE_ENTITY),

    /**
     * A parameter was required but missing.
     */
    MISSING_PARAMETER(180, HttpStatus.BAD_REQUEST),

    /**
     * The value is too large.
     */
    VALUE_TOO_LARGE(190, HttpStatus.NOT_ACCEPTABLE),

    /**
     * The value is empty.
     */
    VALUE_EMPTY(191, HttpStatus.NOT_ACCEPTABLE),

    /**
     * {@link HttpStatus#NOT_IMPLEMENTED} (x20x)
     * 
     * Functionality was not implemented (yet)
     */
    NOT_IMPLEMENTED(200, HttpStatus.NOT_IMPLEMENTED),

    /**
     * {@link HttpStatus#INTERNAL_SERVER_ERROR} (x21x)
     * 
     * File upload failed
     */
    FILE_UPLOAD_FAILED(210, HttpStatus.INTERNAL_SERVER_ERROR),

    INVALID_DATA(220, HttpStatus.BAD_REQUEST),

    /**
     * {@link HttpStatus#BAD_REQUEST} (x23x) Configuration errors
     * 
     * E.g. Service might be fully operational but is not properly configured
     */
    SERVICE_EXCEPTION(230, HttpStatus.BAD_REQUEST),

    /**
     * {@link HttpStatus#CONFLICT} (x24x)
     * 
     * Conflict
     */
    CONFLICT(240, HttpStatus.CONFLICT),

    /**
     * The containerEntity has children.
     * 
     * Some methods can't be called on those Entities.
     */
    ENTITY_HAS_CHILDREN(241, HttpStatus.CONFLICT),

    /**
     * {@link HttpStatus#INTERNAL_SERVER_ERROR} (x25x)
     * 
     * MultipartException
     */
    MULTIPART_EXCEPTION(250, HttpStatus.INTERNAL_SERVER_ERROR),

    /**
     * {@link HttpStatus#LOCKED} (x26x)
     * 
     * Locked
     */
    LOCKED(260, HttpStatus.LOCKED);

    /**
     * Independent of the HTTP status: several constants share one status, e.g. 110 to 114 all map
     * to FORBIDDEN, and 150 and 210 both map to INTERNAL_SERVER_ERROR.
     */
    private final int _code;

    private final HttpStatus _httpStatusCode;

    /**
     * The status must be non-null; getHttpStatusCode promises a non-null result and nothing here
     * substitutes a default.
     */
    ErrorCode(final int code, @Nonnull final HttpStatus httpStatusCode)
    {
        _code = code;
        _httpStatusCode = httpStatusCode;
    }

    /**
     * Gets the value of {@code code}.
     * 
     * @return the {@code code}
     */
    public int getCode()
    {
        return _code;
    }

    /**
     * Gets the value of {@code httpStatusCode}.
     * 
     * @return the {@code httpStatusCode}
     */
    @Nonnull
    public HttpStatus getHttpStatusCode()
    {
        return _httpStatusCode;
    }
}
