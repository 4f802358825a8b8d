// Stand-in for the maker's JWT filter library (not served by any registry): thrown when the key
// for signing, encrypting or verifying a JWT is missing or unreadable.
package de.braretix.jwtfilter.keys;

public class JwtKeyLoadingException extends Exception {

    private static final long serialVersionUID = 1L;

    public JwtKeyLoadingException(final String message) {
        super(message);
    }

    public JwtKeyLoadingException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
