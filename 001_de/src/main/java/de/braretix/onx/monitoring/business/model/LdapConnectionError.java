/*
 * Holds the LDAP URLs and an optional message that describe a failed connection. The URLs array is
 * kept exactly as passed in.
 */
package de.braretix.onx.monitoring.business.model;

import java.util.Arrays;

import org.jspecify.annotations.Nullable;

public class LdapConnectionError {
    private final String[] _urls;

    private final @Nullable String _message;

    public LdapConnectionError(final String[] urls, final @Nullable String message) {
        _urls = urls;
        _message = message;
    }

    public String[] getUrls() {
        return _urls;
    }

    public @Nullable String getMessage() {
        return _message;
    }

    @Override
    public String toString() {
        // The urls are printed with Arrays.toString, and a null message prints as "null".
        return "LdapConnectionException{" + "urls=" + Arrays.toString(_urls) + ", message=" + _message + ", }";
    }
}
