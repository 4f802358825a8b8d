package de.braretix.api.profile.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Body of the password change. The old password is only checked when callers change their own
 * password and may be left out otherwise.
 */
public class UpdatePassword
{

    private final String _newPassword;

    private final String _oldPassword;

    @JsonCreator
    public UpdatePassword(@JsonProperty(value = "newPassword", required = true) final String newPassword,
                          @JsonProperty("oldPassword") final String oldPassword)
    {
        _newPassword = newPassword;
        _oldPassword = oldPassword;
    }

    public String getNewPassword()
    {
        return _newPassword;
    }

    public String getOldPassword()
    {
        return _oldPassword;
    }

}
