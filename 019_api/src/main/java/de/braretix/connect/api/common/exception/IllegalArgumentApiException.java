package de.braretix.connect.api.common.exception;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Exception raised when an illegal argument was passed to an API method.
 */
@ParametersAreNonnullByDefault
public class IllegalArgumentApiException extends RuntimeException {

    /**
     * Unchecked, so API methods can throw it without declaring it.
     */
    private static final long serialVersionUID = 1L;

    public IllegalArgumentApiException(final String msg) {
        super(msg);
    }

    /**
     * With this form getMessage() is the cause's toString, as for any Throwable.
     */
    public IllegalArgumentApiException(final Throwable e) {
        super(e);
    }

    public IllegalArgumentApiException() {
        super();
    }
}
