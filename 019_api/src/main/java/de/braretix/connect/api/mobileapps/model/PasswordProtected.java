/*
 * Abstract base that stores the current password for request bodies that must confirm it; the
 * constructor is package-private, so only classes in this package can extend it.
 */
package de.braretix.connect.api.mobileapps.model;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public abstract class PasswordProtected {

    private final String _password;

    PasswordProtected(final String password) {
        _password = password;
    }

    @Nonnull
    public String getPassword() {
        return _password;
    }

}
