package de.braretix.onx.mail.business.model;

import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;

/**
 * The overall unread count is a separate value from the per-chat counts.
 */
@MailTemplatePath("chatmail/chatmail.ftl")
public interface ChatListMailModel extends DefaultMetroMailModel, CanceableMailModel {

    @Nonnull
    String getButtonUrl();

    @Nonnull
    String getChatAppName();

    long getUnreadMessageCount();

    @Nonnull
    ImmutableList<ChatMailModel> getChatMailModels();

    /**
     * One entry per chat listed in the mail.
     */
    interface ChatMailModel {

        @Nonnull
        String getTitle();

        @Nonnull
        String getChatUrl();

        long getUnreadMessageCount();
    }
}
