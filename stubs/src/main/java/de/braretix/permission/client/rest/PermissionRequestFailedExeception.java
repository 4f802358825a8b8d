// Stand-in for the maker's permission client library (not served by any registry): thrown when a
// request to the permission service fails. The misspelt name is the one the callers use.
package de.braretix.permission.client.rest;

public class PermissionRequestFailedExeception extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public PermissionRequestFailedExeception(final String message, final Throwable cause) {
        super(message, cause);
    }
}
