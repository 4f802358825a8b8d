/*
 * Holds two device permission flags and a TOTP device count, all fixed in the constructor and read
 * back through getters.
 */
package de.braretix.profile.api.model;

public class MFASettings {

  private final boolean _mayDeleteDevices;
  private final boolean _maySetupDevices;
  private final int _totpDeviceCount;
  /**
   * The count is stored as given; a negative value is not rejected.
   */
  public MFASettings(final boolean mayDeleteDevices, final boolean maySetupDevices, final int totpDeviceCount) {
    _mayDeleteDevices = mayDeleteDevices;
    _maySetupDevices = maySetupDevices;
    _totpDeviceCount = totpDeviceCount;
  }
  public boolean isMayDeleteDevices() {
    return _mayDeleteDevices;
  }
  public boolean isMaySetupDevices() {
    return _maySetupDevices;
  }
  public int getTotpDeviceCount() {
    return _totpDeviceCount;
  }
}
