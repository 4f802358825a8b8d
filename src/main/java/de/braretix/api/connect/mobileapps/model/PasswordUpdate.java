/*
 * Request body pairing a new password with the password held by the base class, which Jackson
 * builds from the JSON fields newPassword and password.
 */
package de.braretix.api.connect.mobileapps.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PasswordUpdate extends PasswordProtected {

    private final String _newPassword;

    public PasswordUpdate(
            @JsonProperty("newPassword") final String newPassword,
            @JsonProperty("password") final String password) {
        super(password);
        _newPassword = newPassword;
    }


    public String getNewPassword() {
        return _newPassword;
    }
}
