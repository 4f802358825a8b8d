package de.braretix.api.profile.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import jakarta.validation.constraints.Email;
import jakarta.validation.constraints.NotBlank;

/**
 * Body of the email change. The password is the caller's current one; it is only checked when
 * callers change their own address and may be left out otherwise.
 */
public class UpdateEmailAddress
{

    @NotBlank
    @Email
    private final String _newEmailAddress;

    private final String _password;

    @JsonCreator
    public UpdateEmailAddress(@JsonProperty(value = "newEmailAddress", required = true) final String newEmailAddress,
                              @JsonProperty("password") final String password)
    {
        _newEmailAddress = newEmailAddress;
        _password = password;
    }

    public String getNewEmailAddress()
    {
        return _newEmailAddress;
    }

    public String getPassword()
    {
        return _password;
    }

}
