/*
 * Immutable request body of two on/off flags that Jackson fills from JSON; the getters only hand
 * them back.
 */
package de.braretix.api.profile.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Body of the email notification switches: mails about unread notifications and about unread chat
 * messages.
 */
public class UpdateEmailNotificationSettings
{

    /**
     * Primitive, so a built object always holds a definite true or false.
     */
    private final boolean _unreadNotificationEmailEnabled;

    private final boolean _unreadChatMessagesEmailEnabled;

    /**
     * Both keys are required, so Jackson rejects a body that omits either one instead of
     * defaulting it to false.
     */
    @JsonCreator
    public UpdateEmailNotificationSettings(
            @JsonProperty(value = "unreadNotificationEmailEnabled", required = true) final boolean unreadNotificationEmailEnabled,
            @JsonProperty(value = "unreadChatMessagesEmailEnabled", required = true) final boolean unreadChatMessagesEmailEnabled)
    {
        _unreadNotificationEmailEnabled = unreadNotificationEmailEnabled;
        _unreadChatMessagesEmailEnabled = unreadChatMessagesEmailEnabled;
    }

    public boolean isUnreadNotificationEmailEnabled()
    {
        return _unreadNotificationEmailEnabled;
    }

    public boolean isUnreadChatMessagesEmailEnabled()
    {
        return _unreadChatMessagesEmailEnabled;
    }

}
