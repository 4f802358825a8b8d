/*
 * Immutable holder of email notification options. It has a visibility flag, enable flags for
 * unread chat-message and unread-notification emails, and a cron string for each kind, all stored
 * as given without parsing or validation.
 */
package de.braretix.api.profile.model;

public class EmailNotificationSettings
{

    private final boolean _isEmailSettingVisible;
    private final boolean _isUnreadChatMessagesEmailEnabled;
    private final boolean _isUnreadNotificationEmailEnabled;
    private final String _unreadNotificationEmailCron;
    private final String _unreadChatMessagesEmailCron;

    /**
     * The parameter order differs between the pairs: the chat flag comes before the notification
     * flag, but the notification cron comes before the chat cron. Positional calls must follow
     * this exact order, or same-typed values get swapped without any error.
     */
    public EmailNotificationSettings(final boolean isEmailSettingVisible,
        final boolean isUnreadChatMessagesEmailEnabled,
        final boolean isUnreadNotificationEmailEnabled,
        final String unreadNotificationEmailCron,
        final String unreadChatMessagesEmailCron)
    {
        _isEmailSettingVisible = isEmailSettingVisible;
        _isUnreadChatMessagesEmailEnabled = isUnreadChatMessagesEmailEnabled;
        _isUnreadNotificationEmailEnabled = isUnreadNotificationEmailEnabled;
        _unreadNotificationEmailCron = unreadNotificationEmailCron;
        _unreadChatMessagesEmailCron = unreadChatMessagesEmailCron;
    }

    public boolean isEmailSettingVisible()
    {
        return _isEmailSettingVisible;
    }

    public boolean isUnreadChatMessagesEmailEnabled()
    {
        return _isUnreadChatMessagesEmailEnabled;
    }

    public boolean isUnreadNotificationEmailEnabled()
    {
        return _isUnreadNotificationEmailEnabled;
    }

    public String getUnreadNotificationEmailCron()
    {
        return _unreadNotificationEmailCron;
    }

    public String getUnreadChatMessagesEmailCron()
    {
        return _unreadChatMessagesEmailCron;
    }

}
