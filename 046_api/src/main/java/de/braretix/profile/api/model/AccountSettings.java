/*
 * Groups the email notification, email, mobile and MFA settings of one account. All four are
 * passed to the constructor once and returned as stored by the getters.
 */
package de.braretix.profile.api.model;

public class AccountSettings {
  private final EmailNotificationSettings _emailNotificationSettings;
  private final EmailSettings _emailSettings;
  private final MobileSettings _mobileSettings;
  private final MFASettings _mfaSettings;

  /**
   * No argument is null-checked, so any getter returns null if the caller passed null here.
   */
  public AccountSettings(final EmailNotificationSettings emailNotificationSettings,
      final EmailSettings emailSettings,
      final MobileSettings mobileSettings,
      final MFASettings mfaSettings) {
    _emailNotificationSettings = emailNotificationSettings;
    _emailSettings = emailSettings;
    _mobileSettings = mobileSettings;
    _mfaSettings = mfaSettings;
  }

  public EmailNotificationSettings getEmailNotificationSettings() {
    return _emailNotificationSettings;
  }

  public EmailSettings getEmailSettings() {
    return _emailSettings;
  }

  public MobileSettings getMobileSettings() {
    return _mobileSettings;
  }

  public MFASettings getMfaSettings() {
    return _mfaSettings;
  }

}
