/*
 * Unchecked exception for an API lookup that finds no matching element; it carries either no
 * detail or a plain message.
 */
package de.braretix.connect.api.common.exception;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class NoSuchElementApiException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public NoSuchElementApiException() {
        super();
    }

    public NoSuchElementApiException(final String msg) {
        super(msg);
    }
}
