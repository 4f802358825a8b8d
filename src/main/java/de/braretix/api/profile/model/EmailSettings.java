/*
 * Immutable holder for the account's email address string, stored without validation.
 */
package de.braretix.api.profile.model;

public class EmailSettings
{

    private final String _email;

    public EmailSettings(final String email)
    {
        _email = email;
    }

    public String getEmail()
    {
        return _email;
    }

}
