/*
 * Mutable holder for a new password. It accepts and returns null and applies no validation.
 */
package de.braretix.connect.api.account.model;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

public class SetNewPasswordModel
{

    private String _password;

    @CheckForNull
    public String getPassword()
    {
        return _password;
    }

    public void setPassword(@Nullable final String password)
    {
        _password = password;
    }
}
