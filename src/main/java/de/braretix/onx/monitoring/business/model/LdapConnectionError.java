/*
 * Carries the server URLs and the exception message of one failed LDAP context check; the LDAP
 * indicator attaches a list of these as health details.
 */
package de.braretix.onx.monitoring.business.model;

import java.util.Arrays;

import org.jspecify.annotations.Nullable;

public class LdapConnectionError {

    private final String[] _urls;
    private final @Nullable String _message;

    public LdapConnectionError( final String[] urls, final @Nullable String message ) {
        this._urls = urls;
        this._message = message;
    }

    public String[] getUrls() {
        return this._urls;
    }

    public @Nullable String getMessage() {
        return this._message;
    }

    @Override
    public String toString() {
        return "LdapConnectionException{"
               + "urls=" + Arrays.toString( this._urls )
               + ", message=" + this._message
               + ", }";
    }
}
