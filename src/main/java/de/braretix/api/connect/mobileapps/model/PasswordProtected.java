/*
 * Base that stores a password; its package-private constructor confines subclasses to this
 * package.
 */
package de.braretix.api.connect.mobileapps.model;

public abstract class PasswordProtected {

    private final String _password;

    PasswordProtected(final String password) {
        _password = password;
    }


    public String getPassword() {
        return _password;
    }
}
