/*
 * Immutable aggregate that groups five settings objects (email notifications, email address,
 * mobile, desktop and MFA) into one account-settings value. Each part is stored exactly as passed
 * and returned by its getter. There are no null checks, so any part may be null.
 */
package de.braretix.api.profile.model;

public class AccountSettings
{

    private final EmailNotificationSettings _emailNotificationSettings;
    private final EmailSettings _emailSettings;
    private final MobileSettings _mobileSettings;
    private final DesktopSettings _desktopSettings;
    private final MFASettings _mfaSettings;

    /**
     * Storing the parts by reference is enough, because every part class shown has only final
     * fields and no setters.
     */
    public AccountSettings(
        final EmailNotificationSettings emailNotificationSettings,
        final EmailSettings emailSettings,
        final MobileSettings mobileSettings,
        final DesktopSettings desktopSettings,
        final MFASettings mfaSettings)
    {
        _emailNotificationSettings = emailNotificationSettings;
        _emailSettings = emailSettings;
        _mobileSettings = mobileSettings;
        _desktopSettings = desktopSettings;
        _mfaSettings = mfaSettings;
    }

    public EmailNotificationSettings getEmailNotificationSettings()
    {
        return _emailNotificationSettings;
    }

    public EmailSettings getEmailSettings()
    {
        return _emailSettings;
    }

    public MobileSettings getMobileSettings()
    {
        return _mobileSettings;
    }

    public DesktopSettings getDesktopSettings()
    {
        return _desktopSettings;
    }

    public MFASettings getMfaSettings()
    {
        return _mfaSettings;
    }

}
