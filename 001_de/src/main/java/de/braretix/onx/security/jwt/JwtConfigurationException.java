/*
 * Unchecked exception wrapping a cause, declared by the JWT creation methods.
 */
package de.braretix.onx.security.jwt;

public class JwtConfigurationException extends RuntimeException {

    public JwtConfigurationException(Exception e) {
        super(e);
    }

}
