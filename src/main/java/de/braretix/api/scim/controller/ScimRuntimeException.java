package de.braretix.api.scim.controller;

/**
 * Unchecked wrapper for checked SCIM exceptions, e.g. where they are thrown inside lambdas.
 */
public class ScimRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor. Just wrapping the cause.
     */
    public ScimRuntimeException(final Throwable cause) {
      // The cause is kept so the checked exception can be unwrapped later.
      super(cause);
    }
}
