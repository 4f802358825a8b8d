package de.braretix.onx.security.jwt;

/**
 * Thrown when JWT processing failed.
 */
public class JwtConfigurationException extends RuntimeException {

    /**
     * Initialize the exception.
     * 
     * @param e
     *            exception that triggered the construction of the
     *            {@link JwtConfigurationException}
     */
    public JwtConfigurationException(final Exception e) {
        // Keeps the cause, and the message becomes the cause's toString.
        super(e);
    }
}
