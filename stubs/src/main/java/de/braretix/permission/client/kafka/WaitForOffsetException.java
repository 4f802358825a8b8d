// Stand-in for the maker's permission client library (not served by any registry): waiting for the
// permission service to consume sent records failed or timed out.
package de.braretix.permission.client.kafka;

public class WaitForOffsetException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public WaitForOffsetException(final String message) {
        super(message);
    }

    public WaitForOffsetException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
