/*
 * Immutable single-flag holder for the logged-in state in the mobile part of AccountSettings.
 */
package de.braretix.api.profile.model;

public class MobileSettings
{
    private final boolean _isLoggedIn;

    public MobileSettings(final boolean isLoggedIn)
    {
        _isLoggedIn = isLoggedIn;
    }

    public boolean isLoggedIn()
    {
        return _isLoggedIn;
    }
}
