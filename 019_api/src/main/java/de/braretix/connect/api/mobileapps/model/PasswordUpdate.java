/*
 * Request body for changing a password, built by Jackson from the JSON keys "newPassword" and
 * "password"; the current password goes to the PasswordProtected base, the new one stays here.
 */
package de.braretix.connect.api.mobileapps.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class PasswordUpdate extends PasswordProtected {

    private final String _newPassword;

    public PasswordUpdate(@JsonProperty("newPassword") final String newPassword,
            @JsonProperty("password") final String password) {
        super(password);
        _newPassword = newPassword;
    }

    @Nonnull
    public String getNewPassword() {
        return _newPassword;
    }
}
