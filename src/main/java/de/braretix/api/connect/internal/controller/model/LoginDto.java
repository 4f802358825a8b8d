/*
 * Immutable login request body holding a username and password read from JSON.
 */
package de.braretix.api.connect.internal.controller.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class LoginDto {

    private final String _username;
    private final String _password;

    /**
     * Both properties are marked required, so Jackson rejects a body missing either one when
     * creating through this constructor.
     */
    @JsonCreator
    public LoginDto(@JsonProperty(value = "username", required = true) final String username,
                    @JsonProperty(value = "password", required = true) final String password) {
        this._username = username;
        this._password = password;
    }

    @Nonnull
    public String getPassword() {
        return _password;
    }

    @Nonnull
    public String getUsername() {
        return _username;
    }

    /**
     * Only the username is printed, keeping the password out of logs and debug output.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass())
                .add("username", _username)
                .toString();
    }
}
