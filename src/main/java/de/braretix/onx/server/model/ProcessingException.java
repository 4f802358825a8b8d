/*
 * An unchecked exception built from either a cause or a message, so methods can throw it without
 * declaring it.
 */
package de.braretix.onx.server.model;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ProcessingException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ProcessingException(final Throwable cause) {
        super(cause);
    }

    public ProcessingException(final String message) {
        super(message);
    }
}
