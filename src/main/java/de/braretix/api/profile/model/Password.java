/*
 * Single-value request body that Jackson reads from a "password" property marked required; the
 * value is stored and returned unchanged.
 */
package de.braretix.api.profile.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class Password
{

    private final String _password;

    @JsonCreator
    public Password( @JsonProperty(value = "password", required = true) final String password )
    {
        super();
        _password = password;
    }

    public String getPassword()
    {
        return _password;
    }

}
