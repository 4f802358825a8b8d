/*
 * Immutable snapshot of multi-factor settings: whether devices may be deleted or set up, plus a
 * TOTP device count.
 */
package de.braretix.api.profile.model;

public class MFASettings
{
    private final boolean _mayDeleteDevices;
    private final boolean _maySetupDevices;

    /**
     * Stored as given with no range check, so a negative value from a caller is kept.
     */
    private final int _totpDeviceCount;

    public MFASettings(final boolean mayDeleteDevices, final boolean maySetupDevices, final int totpDeviceCount)
    {
        _mayDeleteDevices = mayDeleteDevices;
        _maySetupDevices = maySetupDevices;
        _totpDeviceCount = totpDeviceCount;
    }

    public boolean isMayDeleteDevices()
    {
        return _mayDeleteDevices;
    }

    public boolean isMaySetupDevices()
    {
        return _maySetupDevices;
    }

    public int getTotpDeviceCount()
    {
        return _totpDeviceCount;
    }

}
