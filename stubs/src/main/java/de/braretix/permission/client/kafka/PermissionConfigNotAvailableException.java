// Stand-in for the maker's permission client library (not served by any registry): a permission
// config could not be read.
package de.braretix.permission.client.kafka;

public class PermissionConfigNotAvailableException extends Exception {

    private static final long serialVersionUID = 1L;

    public PermissionConfigNotAvailableException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
