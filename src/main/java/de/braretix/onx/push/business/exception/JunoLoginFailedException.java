package de.braretix.onx.push.business.exception;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Business exception to indicate problems with juno login (e.g. juno license expiration or invalid license))
 */
@ParametersAreNonnullByDefault
public class JunoLoginFailedException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Possible errors
     */
    public enum ErrorCode {
        LICENSE_EXPIRED,
        LICENSE_NOT_FOUND,
        LICENSE_NOT_READABLE,
        LICENSE_INVALID,
        /**
         * Catch-all for login failures that match none of the license codes above.
         */
        UNEXPECTED_JUNO_EXCEPTION
    }

    private final ErrorCode _errorCode;

    /**
     * Creates the exception
     * @param errorCode the related errorcode
     */
    public JunoLoginFailedException(ErrorCode errorCode) {
        // No cause is attached here; use the two-argument constructor when wrapping another
        // exception.
        _errorCode = errorCode;
    }

    /**
     * Creates the exception
     * @param errorCode the related errorcode
     * @param cause the cause
     */
    public JunoLoginFailedException(ErrorCode errorCode, Throwable cause) {
        super(cause);
        _errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return _errorCode;
    }
}
