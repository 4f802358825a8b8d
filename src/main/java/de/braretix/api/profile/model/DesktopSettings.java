/*
 * Immutable single-flag holder for the logged-in state in the desktop part of AccountSettings.
 */
package de.braretix.api.profile.model;

public class DesktopSettings
{
    private final boolean _isLoggedIn;

    public DesktopSettings(final boolean isLoggedIn)
    {
        _isLoggedIn = isLoggedIn;
    }

    public boolean isLoggedIn()
    {
        return _isLoggedIn;
    }
}
