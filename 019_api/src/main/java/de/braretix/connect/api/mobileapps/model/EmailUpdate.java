/*
 * Carries a requested new email address plus the current password, built by Jackson from the JSON
 * keys "email" and "password"; the password itself is kept by the PasswordProtected base.
 */
package de.braretix.connect.api.mobileapps.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class EmailUpdate extends PasswordProtected {

    private final String _email;

    public EmailUpdate(@JsonProperty("email") final String email, @JsonProperty("password") final String password) {
        super(password);
        _email = email;
    }

    @Nonnull
    public String getEmail() {
        return _email;
    }

}
